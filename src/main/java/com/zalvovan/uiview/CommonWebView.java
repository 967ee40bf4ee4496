package com.zalvovan.uiview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.util.Utils;

/**
 * The common web view: a dialog over the current activity whose WebView loads the given URL, with
 * a back and a close button. It is built like TwitterDialog; its system bars follow the
 * configuration's immersive mode.
 */
public class CommonWebView extends Dialog {
    private static final String TAG = CommonWebView.class.getName();

    public static final int COMMON_WEBVIEW = 4;

    /** The flags that hide the system bars: USE adds them to the activity's, NOT_USE clears them. */
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private Activity activity;
    private String url;
    private UIView.UIViewListener listener;

    private WebView webView;
    private int systemUiVisibility;

    public static void show(String url, UIView.UIViewListener listener) {
        show(url, new CommonWebViewConfiguration.Builder().build(), listener);
    }

    /**
     * onOpened follows once the dialog shows. With no activity or an empty URL nothing is shown
     * and the listener gets onFailed. The listener may be null.
     */
    public static void show(String url, CommonWebViewConfiguration configuration, UIView.UIViewListener listener) {
        Activity activity = ActivityManager.getInstance().getActivity();
        if (null == activity || TextUtils.isEmpty(url)) {
            Log.w(TAG, "show failed (activity: " + activity + ", url: " + url + ")");
            if (null != listener)
                listener.onFailed();
            return;
        }

        new CommonWebView(activity, url, configuration.getImmersiveMode(), listener).show();
        if (null != listener)
            listener.onOpened();
    }

    /**
     * Window features must be requested before any content is set, which is why this runs here and
     * not in onCreate.
     */
    private CommonWebView(Activity activity, String url, CommonWebViewConfiguration.ImmersiveMode immersiveMode,
                          UIView.UIViewListener listener) {
        super(activity, Configuration.UIVIEW_DEFAULT_THEME);
        Window window = getWindow();
        if (null != window) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// Translucent
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        this.activity = activity;
        this.url = url;
        this.listener = listener;

        // The system bar state the dialog reapplies whenever it gains focus.
        systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        if (immersiveMode == CommonWebViewConfiguration.ImmersiveMode.USE)
            systemUiVisibility |= IMMERSIVE_FLAGS;
        else if (immersiveMode == CommonWebViewConfiguration.ImmersiveMode.NOT_USE)
            systemUiVisibility &= ~IMMERSIVE_FLAGS;

        Log.d(TAG, "CommonWebView params\nurl : " + url + "\nactivity : " + activity
                + "\nimmersiveMode : " + immersiveMode + "\nlistener : " + listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (null != window) {
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        }

        initViews();
        webView.loadUrl(url);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Window window = getWindow();
        if (null != window)
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_commonwebview"));

        webView = new WebView(activity);
        webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Fixing text zoom at 100 keeps page text independent of the system font scale.
        webSettings.setTextZoom(100);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Links open in this WebView rather than in a browser.
        webView.setWebViewClient(new WebViewClient());

        FrameLayout frame = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_commonwebview_frame"));
        frame.addView(webView);

        findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_commonwebview_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "User Click : backButton");
                onBackPressed();
            }
        });
        findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_commonwebview_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "User Click : closeButton");
                close();
            }
        });
    }

    /**
     * Back walks the WebView's history, and only then closes and notifies the listener.
     */
    @Override
    public void onBackPressed() {
        if (null != webView && webView.canGoBack())
            webView.goBack();
        else
            close();
    }

    @Override
    public void dismiss() {
        if (null != webView) {
            // Loading a blank page stops the current page before the WebView is released.
            webView.loadUrl("about:blank");
        }
        webView = null;
        super.dismiss();
    }

    /**
     * Unlike dismiss(), this notifies the listener before closing.
     */
    private void close() {
        if (null != listener)
            listener.onClosed();

        dismiss();
    }
}
