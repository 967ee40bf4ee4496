// Billing stand-in (the billing library is not rebuilt): the game server's answer a purchase starts from.
package net.zalvovan.m.billing.raven.refer;

public class PurchaseData {
    public PurchaseData(String serverResponse) {
    }
}
