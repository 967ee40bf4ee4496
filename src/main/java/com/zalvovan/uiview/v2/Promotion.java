package com.zalvovan.uiview.v2;

/**
 * The promotion view: its locations, MAIN, EVENT and ETC lying between PROMOTION_BASE and
 * PROMOTION_UPPER, and the configuration it is shown with next.
 */
public class Promotion {
    public static final int PROMOTION_BASE = 100;
    public static final int MAIN = 101;
    public static final int EVENT = 102;
    public static final int ETC = 103;
    public static final int PROMOTION_UPPER = 104;

    private static PromotionViewConfiguration viewConfiguration = new PromotionViewConfiguration.Builder().build();

    public static void setViewConfiguration(PromotionViewConfiguration configuration) {
        viewConfiguration = configuration;
    }
}
