/*
 * Shows a given URL in a WebView inside a dialog and wires it to a TwitterWebViewLayout and to web
 * and chrome clients that report to the caller's listener. onCreate calls initViews, which sets
 * the resource locale before building the layout, because the layout takes the resource context
 * that step makes. changeViews later rebuilds the layout around the same WebView and full-screen
 * view and repoints both clients at it. Back presses close a full-screen view first, then step
 * back through history, then close the dialog. dismiss destroys the WebView.
 */
package com.zalvovan.twitter.uiview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalvovan.Log;
import com.zalvovan.twitter.TwitterImpl;
import com.zalvovan.util.Utils;

import java.util.Locale;

/**
 * 트위터 다이얼로그 클래스
 */
public class TwitterDialog extends Dialog {
    private static final String TAG = TwitterDialog.class.getName();

    private Activity activity;
    private String url;
    private TwitterImpl.TwitterWebViewListener twitterWebViewListener;

    private WebView webView;
    /**
     * Activity's system UI flags, taken at construction and copied onto this dialog's window
     * whenever it gains focus.
     */
    private int systemUiVisibility;

    /**
     * Black, initially hidden container handed to the layout; while it is visible, back hides the
     * chrome client's custom view instead of navigating.
     */
    private FrameLayout fullScreenView;
    private TwitterWebViewLayout webViewLayout;
    private TwitterWebViewClient webViewClient;
    private TwitterWebChromeClient webChromeClient;
    /**
     * Context for the layout's resources; it is set by modifyResourcesLocale and stays null if
     * that method returns early on its first call.
     */
    private Context resourceContext;

    /**
     * requestFeature must run before any content is set, which holds here because setContentView
     * is only called later from onCreate.
     */
    public TwitterDialog(Activity activity, int theme, String url, TwitterImpl.TwitterWebViewListener twitterWebViewListener) {
        super(activity, theme);
        Window window = getWindow();
        if (null != window) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// Translucent
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        this.activity = activity;
        this.url = url;
        this.twitterWebViewListener = twitterWebViewListener;

        // The flags are read from the activity's decor view now, before the dialog window covers
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();

        String msg = "TwitterWebViewDialog params"
                + "\nurl : " + url
                + "\nactivity : " + activity
                + "\nshowViewListener : " + twitterWebViewListener;
        Log.d(TAG, msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hardware acceleration is enabled on the dialog window itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Window window = getWindow();
            if (null != window) {
                window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        }

        // initViews creates the WebView, so the null check below only guards against that step not
        // having run.
        initViews();

        if (null != webView)
            webView.loadUrl(url);
    }

    /**
     * Dialog has no lifecycle hooks like these, so the owner must forward its activity's resume
     * and pause here; after dismiss the WebView is null and both calls do nothing.
     */
    public void onResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (null != webView) {
                webView.onResume();
            }
        }
    }

    public void onPause() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (null != webView) {
                webView.onPause();
            }
        }
    }

    /**
     * Takes no Configuration; the owner calls it on a configuration change to re-inflate the
     * content while keeping the loaded page.
     */
    public void onConfigurationChanged() {
        changeViews();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Window window = getWindow();
        if (null != window) {
            // Reapplies the activity's saved flags so the dialog window uses the same system UI
            // visibility as the activity under it.
            View decorView = window.getDecorView();
            if (null != decorView)
                decorView.setSystemUiVisibility(systemUiVisibility);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        // The content layout is looked up by name through Utils at run time.
        setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_twitter_webview_dimmed"));

        webView = new WebView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // Multiple-window support is turned on only below Lollipop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            webSettings.setSupportMultipleWindows(true);
        else
            webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        String userAgent = webSettings.getUserAgentString() + " Twitter/2.0.1.4300.1";
        Log.i(TAG, "UserAgent: " + userAgent);
        webSettings.setUserAgentString(userAgent);
        webSettings.setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Fixes text zoom at 100 percent instead of following the system font size setting.
            webSettings.setTextZoom(100);
        }

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // 리소스 로케일을 디바이스 언어에 맞춤
        modifyResourcesLocale();

        fullScreenView = new FrameLayout(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fullScreenView.setLayoutParams(layoutParams);

        fullScreenView.setBackgroundColor(Color.BLACK);
        fullScreenView.setVisibility(View.GONE);

        // The layout and the listener are shared by both clients.
        webViewLayout = new TwitterWebViewLayout(activity, resourceContext, this, webView, fullScreenView);
        webViewClient = new TwitterWebViewClient(activity, webViewLayout, twitterWebViewListener);
        webChromeClient = new TwitterWebChromeClient(activity, webViewLayout, twitterWebViewListener);

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
    }

    /**
     * Reuses the existing WebView and full-screen view, so it needs initViews to have run; before
     * that the clients are null and the layout would get null views.
     */
    private void changeViews() {
        setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_twitter_webview_dimmed"));
        webViewLayout = new TwitterWebViewLayout(activity, resourceContext, this, webView, fullScreenView);
        if (null != webViewClient)
            webViewClient.setLayout(webViewLayout);

        if (null != webChromeClient)
            webChromeClient.setLayout(webViewLayout);
    }

    /**
     * Compares the default locale with the first locale in the application configuration. If they
     * differ, for example ko_KR against en_US, it writes the default into that configuration and
     * updates the base context's resources. It then sets resourceContext from the base context.
     */
    private void modifyResourcesLocale() {
        Locale defaultLocale = Locale.getDefault();
        if (null == defaultLocale) {
            Log.w(TAG, "Locale.getDefault() is null");
            return;
        }
        Configuration configuration = activity.getApplicationContext().getResources().getConfiguration();
        if (null == configuration) {
            Log.w(TAG, "android.content.res.Configuration is null");
            return;
        }
        Locale configLocale = null;
        // From N the configuration holds a LocaleList, and only its first entry is compared; older
        // versions use the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = configuration.getLocales();
            if (localeList.size() > 0)
                configLocale = localeList.get(0);
        } else {
            configLocale = configuration.locale;
        }
        String configLang = (null == configLocale) ? "" : configLocale.toString();
        Log.d(TAG, "Locale.getDefault(): " + defaultLocale.toString() + ", Configuration.locale: " + configLang);
        if (!defaultLocale.toString().equals(configLang)) {
            Log.d(TAG, "Set Default Locale.");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                configuration.setLocales(new LocaleList(defaultLocale));
            else
                configuration.locale = defaultLocale;
            activity.getBaseContext().getResources().updateConfiguration(
                    configuration, activity.getResources().getDisplayMetrics()
            );
        }

        resourceContext = activity.getBaseContext();
        // From N_MR1 a separate configuration context is created instead of using the updated base
        // context directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
            resourceContext = activity.getBaseContext().createConfigurationContext(configuration);
    }

    /**
     * Order matters: a visible full-screen view is closed first, then WebView history is used, and
     * only then is the dialog closed with the listener told.
     */
    @Override
    public void onBackPressed() {
        if (null != fullScreenView && fullScreenView.getVisibility() == View.VISIBLE) {
            if (null != webChromeClient) {
                webChromeClient.onHideCustomView();
            }
        } else if (null != webView && webView.canGoBack()) {
            webView.goBack();
        } else {
            close();
        }
    }

    /**
     * Loads a blank page before destroy, then nulls the views so later resume, pause and back
     * calls skip them; unlike close, it does not notify the listener.
     */
    @Override
    public void dismiss() {
        if (null != webView) {
            webView.loadUrl("about:blank");
            webView.destroy();
        }
        webView = null;
        fullScreenView = null;
        super.dismiss();
    }

    /**
     * Notifies the listener before dismissing, so listener code runs while the WebView still
     * exists.
     */
    public void close() {
        if (null != twitterWebViewListener)
            twitterWebViewListener.onClosed();

        dismiss();
    }

    public String getUrl() {
        return url;
    }
}
