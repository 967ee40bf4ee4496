// Billing stand-in (the billing library is not rebuilt): a custom SKU, carrying one product of the stand-in's catalogue.
package net.zalvovan.m.billing.raven.refer;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPSkuCustom {
    private final JSONObject product;

    public IAPSkuCustom(JSONObject product) {
        this.product = product;
    }

    /** The product's fields, as a copy. */
    public static JSONObject getJSONObject(IAPSkuCustom sku) throws JSONException {
        return new JSONObject(sku.product.toString());
    }
}
