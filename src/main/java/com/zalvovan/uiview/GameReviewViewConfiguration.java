/*
 * A ViewConfiguration subtype that adds no options of its own; its Builder inherits setJSONObject
 * and the NONE immersive default.
 */
package com.zalvovan.uiview;

/**
 * The review view's options (see ViewConfiguration).
 */
public class GameReviewViewConfiguration extends ViewConfiguration {
    /**
     * Private, so instances come only from Builder.build.
     */
    private GameReviewViewConfiguration(Builder builder) {
        super(builder);
    }

    public static class Builder extends ViewConfiguration.Builder<Builder> {
        public GameReviewViewConfiguration build() {
            return new GameReviewViewConfiguration(this);
        }
    }
}
