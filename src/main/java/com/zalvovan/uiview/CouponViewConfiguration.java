/*
 * A ViewConfiguration subtype with no options of its own; its Builder inherits setJSONObject and
 * the NONE immersive default.
 */
package com.zalvovan.uiview;

/**
 * The coupon view's options (see ViewConfiguration).
 */
public class CouponViewConfiguration extends ViewConfiguration {
    /**
     * Private, so instances come only from Builder.build.
     */
    private CouponViewConfiguration(Builder builder) {
        super(builder);
    }

    public static class Builder extends ViewConfiguration.Builder<Builder> {
        public CouponViewConfiguration build() {
            return new CouponViewConfiguration(this);
        }
    }
}
