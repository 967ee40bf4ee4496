package com.zalvovan.uiview;

/**
 * The coupon view: its location and the configuration it is shown with next.
 */
public class Coupon {
    public static final int COUPON = 1;

    private static CouponViewConfiguration viewConfiguration = new CouponViewConfiguration.Builder().build();

    public static void setViewConfiguration(CouponViewConfiguration configuration) {
        viewConfiguration = configuration;
    }
}
