// Billing stand-in (the billing library is not rebuilt): which items to consume, from the game server's answer.
package net.zalvovan.m.billing.raven.refer;

public class ConsumeData {
    public ConsumeData(boolean isPurchase, String serverResponse) {
    }
}
