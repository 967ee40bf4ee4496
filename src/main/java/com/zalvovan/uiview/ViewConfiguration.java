package com.zalvovan.uiview;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A view's options, shared by every view's configuration. Its JSON form (toJSONObject) is the
 * template the Unity bridges hand out, and Builder.setJSONObject reads it back.
 */
public class ViewConfiguration {
    private static final String KEY_IMMERSIVE_MODE = "immersiveMode";

    /**
     * The system bars while the view shows: USE hides them, NOT_USE keeps them, NONE mirrors the
     * activity. In JSON 0 NONE, 1 USE, 2 NOT_USE.
     */
    public enum ImmersiveMode {
        NONE, USE, NOT_USE
    }

    private final ImmersiveMode immersiveMode;

    protected ViewConfiguration(Builder<?> builder) {
        this.immersiveMode = builder.immersiveMode;
    }

    public ImmersiveMode getImmersiveMode() {
        return immersiveMode;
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

    public abstract static class Builder<B extends Builder<B>> {
        private ImmersiveMode immersiveMode = ImmersiveMode.NONE;

        /**
         * null and missing keys keep the defaults; an immersive mode value other than 0, 1 or 2
         * gives NONE.
         */
        @SuppressWarnings("unchecked")
        public B setJSONObject(JSONObject object) {
            if (null != object && object.has(KEY_IMMERSIVE_MODE)) {
                int value = object.optInt(KEY_IMMERSIVE_MODE, -1);
                ImmersiveMode[] modes = ImmersiveMode.values();
                immersiveMode = (value >= 0 && value < modes.length) ? modes[value] : ImmersiveMode.NONE;
            }
            return (B) this;
        }
    }
}
