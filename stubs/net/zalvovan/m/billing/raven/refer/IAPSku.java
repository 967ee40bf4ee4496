// Billing stand-in (the billing library is not rebuilt): one item of the store's SKU list.
package net.zalvovan.m.billing.raven.refer;

public interface IAPSku {
    String getItemId();

    String getProductId();

    double getAmount();

    String getCurrencyCd();

    String getCurrencySymbol();

    String getDispAmount();

    String getDispName();

    String getDispNote();

    String getImgUrl();

    int getDsntRate();

    String getSource();
}
