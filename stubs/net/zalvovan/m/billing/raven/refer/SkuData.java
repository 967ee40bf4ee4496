// Billing stand-in (the billing library is not rebuilt): which store's SKUs to list, and for a custom list which of them.
package net.zalvovan.m.billing.raven.refer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkuData {
    final String storeType;
    /** The store product ids a custom list asks for. */
    final List<String> productIds = new ArrayList<String>();

    public SkuData(String storeType) {
        this.storeType = storeType;
    }

    /**
     * Reads a SkuData from JSON text, {"storeType": "GP", "productIds": ["gp_gems_60"]}; text that
     * does not parse as a JSON object is a JSONException.
     */
    public static SkuData getObject(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        SkuData skuData = new SkuData(object.optString("storeType"));
        JSONArray ids = object.optJSONArray("productIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            skuData.productIds.add(ids.getString(i));
        }
        return skuData;
    }
}
