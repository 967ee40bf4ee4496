package com.zalvovan.uiview.v2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The promotion view's options. Its JSON form (toJSONObject) is the template the Unity bridge hands
 * out, and Builder.setJSONObject reads it back.
 */
public class PromotionViewConfiguration {
    private static final String KEY_IMMERSIVE_MODE = "immersiveMode";

    /**
     * The system bars while the view shows: USE hides them, NOT_USE keeps them, NONE mirrors the
     * activity. In JSON 0 NONE, 1 USE, 2 NOT_USE.
     */
    public enum ImmersiveMode {
        NONE, USE, NOT_USE
    }

    private final ImmersiveMode immersiveMode;

    private PromotionViewConfiguration(Builder builder) {
        this.immersiveMode = builder.immersiveMode;
    }

    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_IMMERSIVE_MODE, immersiveMode.ordinal());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public static class Builder {
        private ImmersiveMode immersiveMode = ImmersiveMode.NONE;

        /**
         * null and missing keys keep the defaults; an immersive mode value other than 0, 1 or 2
         * gives NONE.
         */
        public Builder setJSONObject(JSONObject object) {
            if (null != object && object.has(KEY_IMMERSIVE_MODE)) {
                int value = object.optInt(KEY_IMMERSIVE_MODE, -1);
                ImmersiveMode[] modes = ImmersiveMode.values();
                immersiveMode = (value >= 0 && value < modes.length) ? modes[value] : ImmersiveMode.NONE;
            }
            return this;
        }

        public PromotionViewConfiguration build() {
            return new PromotionViewConfiguration(this);
        }
    }
}
