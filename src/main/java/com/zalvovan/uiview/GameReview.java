package com.zalvovan.uiview;

/**
 * The review view: its location and the configuration it is shown with next.
 */
public class GameReview {
    public static final int GAME_REVIEW = 3;

    private static GameReviewViewConfiguration viewConfiguration = new GameReviewViewConfiguration.Builder().build();

    public static void setViewConfiguration(GameReviewViewConfiguration configuration) {
        viewConfiguration = configuration;
    }
}
