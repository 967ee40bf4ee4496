/*
 * A ViewConfiguration subtype that adds no options of its own; its Builder inherits setJSONObject
 * and the NONE immersive default.
 */
package com.zalvovan.uiview;

/**
 * The common web view's options (see ViewConfiguration).
 */
public class CommonWebViewConfiguration extends ViewConfiguration {
    /**
     * Private, so instances come only from Builder.build.
     */
    private CommonWebViewConfiguration(Builder builder) {
        super(builder);
    }

    public static class Builder extends ViewConfiguration.Builder<Builder> {
        public CommonWebViewConfiguration build() {
            return new CommonWebViewConfiguration(this);
        }
    }
}
