// Billing stand-in (the billing library is not rebuilt): the store whose transactions the fraud check looks at.
package net.zalvovan.m.billing.raven.refer;

public class TransactionData {
    public TransactionData(String storeType) {
    }
}
