/*
 * A ViewConfiguration subtype that adds no options of its own; its Builder inherits setJSONObject
 * and the NONE immersive default.
 */
package com.zalvovan.uiview;

/**
 * The game guide view's options (see ViewConfiguration).
 */
public class GameGuideViewConfiguration extends ViewConfiguration {
    /**
     * Private, so instances come only from Builder.build.
     */
    private GameGuideViewConfiguration(Builder builder) {
        super(builder);
    }

    public static class Builder extends ViewConfiguration.Builder<Builder> {
        public GameGuideViewConfiguration build() {
            return new GameGuideViewConfiguration(this);
        }
    }
}
