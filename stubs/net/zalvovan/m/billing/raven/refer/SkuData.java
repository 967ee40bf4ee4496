// Billing stand-in (the billing library is not rebuilt): which store's SKUs to list; the stand-in lists none.
package net.zalvovan.m.billing.raven.refer;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuData {
    public SkuData(String storeType) {
    }

    /** Reads a SkuData from JSON text; text that does not parse as a JSON object is a JSONException. */
    public static SkuData getObject(String json) throws JSONException {
        return new SkuData(new JSONObject(json).optString("storeType"));
    }
}
