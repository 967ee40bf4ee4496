// Billing stand-in (the billing library is not rebuilt): a custom SKU; the stand-in's carry no fields.
package net.zalvovan.m.billing.raven.refer;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPSkuCustom {
    public static JSONObject getJSONObject(IAPSkuCustom sku) throws JSONException {
        return new JSONObject();
    }
}
