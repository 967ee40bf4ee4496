// Billing stand-in (the billing library is not rebuilt): the outcome of one IAP request; response 0 is success.
package net.zalvovan.m.billing.raven.refer;

public class IAPResult {
    private final int response;
    private final String message;

    IAPResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0;
    }
}
