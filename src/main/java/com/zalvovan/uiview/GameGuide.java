package com.zalvovan.uiview;

import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;

/**
 * The game guide: the guide page from the GMC2 constants ("gameGuideUrl"), opened in the common
 * web view with the game guide's configuration.
 */
public class GameGuide {
    private static final String TAG = GameGuide.class.getName();

    public static final int GAME_GUIDE = 2;

    private static GameGuideViewConfiguration viewConfiguration = new GameGuideViewConfiguration.Builder().build();

    public static void setViewConfiguration(GameGuideViewConfiguration configuration) {
        viewConfiguration = configuration;
    }

    /**
     * An empty menu ID opens the guide's first page. Without the constants (before sign-in) the
     * URL is empty and the listener gets onFailed.
     */
    public static void show(String menuID, UIView.UIViewListener listener) {
        String url = SessionImpl.getInstance().getUrl("gameGuideUrl");
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(menuID))
            url = Uri.parse(url).buildUpon().appendQueryParameter("menuID", menuID).build().toString();
        Log.d(TAG, "show (menuID: " + menuID + ", url: " + url + ")");

        // Both configurations share one JSON form, so the common web view reads the guide's.
        CommonWebViewConfiguration configuration = new CommonWebViewConfiguration.Builder()
                .setJSONObject(viewConfiguration.toJSONObject())
                .build();
        CommonWebView.show(url, configuration, listener);
    }
}
