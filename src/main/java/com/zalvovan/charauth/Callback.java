/*
 * Receives the char-auth Response for a Request that carries this callback.
 */
package com.zalvovan.charauth;

public interface Callback {
    void onReceived(Response response);
}
