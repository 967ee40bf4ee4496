/*
 * A ViewConfiguration subtype in the v2 package that adds no options of its own; its Builder
 * inherits setJSONObject and the NONE immersive default.
 */
package com.zalvovan.uiview.v2;

import com.zalvovan.uiview.ViewConfiguration;

/**
 * The promotion view's options (see ViewConfiguration).
 */
public class PromotionViewConfiguration extends ViewConfiguration {
    /**
     * Private, so instances come only from Builder.build.
     */
    private PromotionViewConfiguration(Builder builder) {
        super(builder);
    }

    public static class Builder extends ViewConfiguration.Builder<Builder> {
        public PromotionViewConfiguration build() {
            return new PromotionViewConfiguration(this);
        }
    }
}
