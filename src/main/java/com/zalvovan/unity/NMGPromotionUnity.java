/*
 * Lets Unity read the promotion location constants, set or fetch the promotion view configuration
 * as JSON text, and query a session setting. Each call delegates to Promotion,
 * PromotionViewConfiguration or SessionImpl.
 */
package com.zalvovan.unity;

import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.v2.Promotion;
import com.zalvovan.uiview.v2.PromotionViewConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class NMGPromotionUnity {
    /**
     * Zalvovan Promotion Unity Library Version
     */
    public static final String VERSION = "2.0.1.4000.1";

    private static final String TAG = NMGPromotionUnity.class.getSimpleName();

    /**
     * These getters only return Promotion constants, so the Unity side need not hard-code the
     * values.
     */
    public static int nmg_promotion_get_base() {
        return Promotion.PROMOTION_BASE;
    }

    public static int nmg_promotion_get_main() {
        return Promotion.MAIN;
    }

    public static int nmg_promotion_get_event() {
        return Promotion.EVENT;
    }

    public static int nmg_promotion_get_etc() {
        return Promotion.ETC;
    }

    public static int nmg_promotion_get_upper() {
        return Promotion.PROMOTION_UPPER;
    }

    public static void nmg_promotion_setViewConfiguration(String configuration) {
        Log.i(TAG, "nmg_promotion_setViewConfiguration  (configuration: " + configuration + ")");

        // If configuration is not valid JSON, the stack trace is printed and null is passed to
        // setJSONObject, and the built configuration is still applied.
        JSONObject viewConfigurationJSONObject = null;
        try {
            viewConfigurationJSONObject = new JSONObject(configuration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PromotionViewConfiguration viewConfiguration = new PromotionViewConfiguration.Builder()
                .setJSONObject(viewConfigurationJSONObject)
                .build();
        Promotion.setViewConfiguration(viewConfiguration);
    }

    public static String nmg_promotion_getDefaultValue() {
        // A builder with no settings yields the default configuration, which is returned
        // serialized as JSON text.
        PromotionViewConfiguration viewConfiguration = new PromotionViewConfiguration.Builder()
                .build();
        String result = viewConfiguration.toJSONObject().toString();
        Log.i(TAG, "nmg_promotion_getDefaultValue  (configuration: " + result + ")");
        return result;
    }

    public static boolean nmg_promotion_getGmc2Rotation() {
        String useRotationString = SessionImpl.getInstance().getUrl("promotionRotation");
        // Reports whether promotionRotation holds a case-insensitive "true" or "false", not which
        // one. "FALSE" gives true, while null, empty or "yes" gives false.
        return !TextUtils.isEmpty(useRotationString) && (useRotationString.equalsIgnoreCase("true") || useRotationString.equalsIgnoreCase("false"));
    }

    public static void nmg_promotion_setUseOrientation(boolean useOrientation){
        // Only logs the call and a deprecation warning; the flag is neither stored nor passed on.
        Log.i(TAG, "nmg_promotion_setUseOrientation (useOrientation: " + useOrientation + ")");
        Log.w(TAG, "nmg_promotion_setUseOrientation deprecated");
    }
}
