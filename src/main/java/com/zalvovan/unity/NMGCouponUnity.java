/*
 * Lets the Unity layer read and set the coupon view's configuration as JSON strings. A caller can
 * fetch the defaults from nmg_coupon_getDefaultValue, edit them and pass them to
 * nmg_coupon_setViewConfiguration, which rebuilds a CouponViewConfiguration and hands it to
 * Coupon.
 */
package com.zalvovan.unity;

import com.zalvovan.Log;
import com.zalvovan.uiview.Coupon;
import com.zalvovan.uiview.CouponViewConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class NMGCouponUnity {
    private static final String TAG = NMGCouponUnity.class.getSimpleName();
    public static final String VERSION = "1.4.1.4000.1";

    /**
     * Returns Coupon.COUPON as this view's location code.
     */
    public static int nmg_coupon_get_location() {
        return Coupon.COUPON;
    }

    /**
     *
     * @param configuration  CouponViewConfiguration json string object(getDefaultValue 참고)
     */
    public static void nmg_coupon_setViewConfiguration(final String configuration) {
        Log.i(TAG, "nmg_coupon_setViewConfiguration  (configuration: " + configuration + ")");

        // Malformed JSON is logged and leaves object null, which goes to the builder unchanged.
        JSONObject object = null;
        try {
            object = new JSONObject(configuration);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CouponViewConfiguration couponViewConfiguration= new CouponViewConfiguration.Builder()
                .setJSONObject(object)
                .build();

        Coupon.setViewConfiguration(couponViewConfiguration);
    }

    /**
     * 쿠폰 호출시 필요한 CouponViewConfiguration 객체를 반환 (json String 형태)
     * @return CouponViewConfiguration json string object
     */
    public static String nmg_coupon_getDefaultValue() {
        // Built with no fields set, so the string holds only the builder's defaults.
        CouponViewConfiguration configuration = new CouponViewConfiguration.Builder().build();
        String result = configuration.toJSONObject().toString();
        Log.i(TAG, "nmg_coupon_getDefaultValue  (configuration: " + result + ")");
        return result;
    }

    /**
     * Maps an integer to ImmersiveMode: 0 gives NONE, 1 gives USE and 2 gives NOT_USE. Anything
     * else, e.g. 7 or -1, falls back to NONE, the same as the initial value.
     */
    private static CouponViewConfiguration.ImmersiveMode getImmersiveMode(final int value) {
        CouponViewConfiguration.ImmersiveMode mode = CouponViewConfiguration.ImmersiveMode.NONE;
        switch(value) {
            case 0 :
                mode = CouponViewConfiguration.ImmersiveMode.NONE;
                break;
            case 1 :
                mode = CouponViewConfiguration.ImmersiveMode.USE;
                break;
            case 2 :
                mode = CouponViewConfiguration.ImmersiveMode.NOT_USE;
                break;
            default:
                mode = CouponViewConfiguration.ImmersiveMode.NONE;
                break;
        }
        return mode;
    }
}
