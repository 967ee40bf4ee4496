package com.zalvovan;

/**
 * The platform's web views (common web view, game guide, coupon, review, promotion) and the
 * listener through which a view reports its state.
 */
public class UIView {

    /**
     * A view's state changes: onOpened once it shows, onClosed when the user closes it, onFailed
     * when it cannot be shown, onRewarded when the page grants a reward.
     */
    public interface UIViewListener {
        void onOpened();

        void onClosed();

        void onFailed();

        void onRewarded();
    }
}
