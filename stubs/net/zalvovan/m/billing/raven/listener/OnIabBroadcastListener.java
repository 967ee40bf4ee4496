// Billing stand-in (the billing library is not rebuilt): called when the store reports a promo purchase.
package net.zalvovan.m.billing.raven.listener;

public interface OnIabBroadcastListener {
    void receivedBroadcast();
}
