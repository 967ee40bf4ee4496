// Billing stand-in (the billing library is not rebuilt): writes a Purchase as JSON, one key per getter.
package net.zalvovan.m.billing.raven.impl;

import net.zalvovan.m.billing.raven.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject.put with a null value removes that key, so any getter that returns null leaves its
 * key out of the object.
 */
public class PurchaseImpl {
    public static JSONObject getJSONObject(Purchase purchase) throws JSONException {
        return new JSONObject()
                .put("transactionId", purchase.getTransactionId())
                .put("storeType", purchase.getStoreType())
                .put("applicationId", purchase.getApplicationId())
                .put("productId", purchase.getProductId())
                .put("transactionIdOnMarket", purchase.getTransactionIdOnMarket())
                .put("currencyCodeOnMarket", purchase.getCurrencyCodeOnMarket())
                .put("amountMicrosOnMarket", purchase.getAmountMicrosOnMarket())
                .put("ipaddr", purchase.getIpaddr())
                .put("purchaseData", purchase.getPurchaseData())
                .put("signature", purchase.getSignature())
                .put("receipt", purchase.getReceipt())
                .put("promoFlag", purchase.getPromoFlag())
                .put("adid", purchase.getAdid())
                .put("sdkVersion", purchase.getSdkVersion())
                .put("platformId", purchase.getPlatformId())
                .put("nmDeviceKey", purchase.getNMDeviceKey());
    }
}
