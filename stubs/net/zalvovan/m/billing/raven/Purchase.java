// Billing stand-in (the billing library is not rebuilt): a purchase as the store reports it.
package net.zalvovan.m.billing.raven;

public interface Purchase {
    long getTransactionId();

    String getStoreType();

    String getApplicationId();

    String getProductId();

    String getTransactionIdOnMarket();

    String getCurrencyCodeOnMarket();

    long getAmountMicrosOnMarket();

    String getIpaddr();

    String getPurchaseData();

    String getSignature();

    String getReceipt();

    String getPromoFlag();

    String getAdid();

    String getSdkVersion();

    String getPlatformId();

    String getNMDeviceKey();
}
