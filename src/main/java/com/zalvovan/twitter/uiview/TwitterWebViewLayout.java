/*
 * Builds the in-dialog browser around a WebView supplied from outside. It finds each view of the
 * dialog layout by resource name through Utils.getViewId, and for each one it either logs a
 * warning and skips it or attaches click handlers that drive the WebView's navigation. A non-null
 * dialog makes the constructor run initLayout, which calls the setup steps in a fixed order. The
 * WebView and the full-screen view are moved out of any current parent into this dialog's frames.
 * The getters hand the found views to other code, and any of them can return null. The refresh and
 * stop handlers share state: each one hides its own button and shows the other.
 */
package com.zalvovan.twitter.uiview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.util.Utils;

public class TwitterWebViewLayout {

    private static final String TAG = TwitterWebViewLayout.class.getName();

    /**
     * Used to get the application context for every view lookup and to start the external browser
     * intent.
     */
    private Activity activity;
    /**
     * Read only when the network error text is loaded; if it is null, the error text stays as the
     * layout defines it.
     */
    private Context resourceContext;
    /**
     * When null, initLayout is never run, so every view field below stays null and only the
     * supplied WebView and full-screen view are returned by the getters.
     */
    private TwitterDialog dialog;

    /**
     * Supplied by the caller and moved into this dialog's container by initWebView, detaching it
     * from any earlier parent.
     */
    private WebView webView;
    private FrameLayout fullScreenView;

    /**
     * Each view field stays null until its lookup succeeds, so handlers and callers check for null
     * before using it.
     */
    private Button floatingBackButton;
    private Button closeButton;
    private LinearLayout titlebarLayout;
    private TextView titleTextView;
    private FrameLayout webViewView;
    private ProgressBar progressBar;
    private LinearLayout controllerLayout;
    private ImageButton backPressedButton;
    private ImageButton forwardButton;
    private ImageButton refreshButton;
    private ImageButton stopButton;
    private ImageButton shareButton;
    private ImageButton browserButton;
    private View errorView;

    public TwitterWebViewLayout(Activity activity, Context context,
                                TwitterDialog dialog, WebView webView, FrameLayout fullScreenView) {
        this.activity = activity;
        this.resourceContext = context;
        this.dialog = dialog;
        this.webView = webView;
        this.fullScreenView = fullScreenView;

        // initLayout dereferences dialog without a check, so it is only called here when a dialog
        // is present.
        if (this.dialog != null) {
            initLayout();
        }
    }

    /**
     * The error view is set up before the WebView is inserted, and later steps assume the dialog's
     * content is already inflated so findViewById can resolve the names. Callers invoking this
     * directly must supply a non-null dialog.
     */
    public void initLayout() {
        initCloseButton();
        initTitleBar();
        initStroke();
        initErrorView();
        initWebView();
        initFloatingBack();
        initController();
        initProgressBar();
    }

    private void initCloseButton() {
        closeButton = (Button) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(),
                "nm_twitter_webview_close"));
        if (closeButton == null) {
            Log.w(TAG, "nm_twitter_webview_close is not found. nm_twitter_webview.xml is modified?");
        } else {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "User Click : closeButton");
                    // The only handler that ends the dialog; the other buttons act on the WebView
                    // alone.
                    dialog.close();
                }
            });
        }
    }

    /**
     * The title bar is made visible only when both the bar and its title text view are found;
     * otherwise its visibility is left as the layout sets it.
     */
    private void initTitleBar() {
        titlebarLayout = (LinearLayout) dialog
                .findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_twitter_webview_titlebar"));
        if (titlebarLayout == null) {
            Log.w(TAG,
                    "nm_twitter_webview_titlebar is not found. nm_twitter_webview.xml is modified?");
        } else {
            titleTextView = (TextView) dialog
                    .findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_twitter_webview_title"));
            if (titleTextView == null) {
                Log.w(TAG,
                        "nm_twitter_webview_title is not found. nm_twitter_webview.xml is modified?");
            } else {
                titlebarLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initStroke() {
        View titleStrokeView = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(),
                "nm_twitter_webview_title_stroke_view"));
        if (titleStrokeView == null) {
            Log.w(TAG,
                    "nm_twitter_webview_stroke_view is not found. nm_twitter_webview.xml is modified?");
        } else {
            // The alpha byte 0xD9 is 217, and 217 / 255 is about 0.85, which gives the 85%
            // opacity.
            int titlebarStrokeColor = Color.parseColor("#d9000000"); // 85% black
            titleStrokeView.setBackgroundColor(titlebarStrokeColor);
            View dimmedView = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(),
                    "nm_twitter_webview_dimmed_stroke_view"));
            if (dimmedView == null) {
                Log.w(TAG,
                        "nm_twitter_webview_dimmed_stroke_view is not found. nm_twitter_webview.xml is modified?");
            } else {
                // The width is derived from 6 dp through Utils.dpToPixel using the dialog's
                // context.
                int strokeWidth = Utils.dpToPixel(6.0f, dialog.getContext());
                // The cast requires the dimmed view's background to be a GradientDrawable, such as
                // a shape drawable; a null background is skipped, but any other drawable type
                // would throw ClassCastException.
                GradientDrawable gradientDrawable = (GradientDrawable) dimmedView.getBackground();
                if (gradientDrawable != null) {
                    int strokeColor = Color.parseColor("#d9000000"); // 85% black
                    gradientDrawable.setStroke(strokeWidth, strokeColor);
                }
            }
        }
    }

    /**
     * The button is shown only if the WebView already has back history when this runs. Otherwise
     * its visibility is not changed here and stays as the layout defines it.
     */
    private void initFloatingBack() {
        floatingBackButton = (Button) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(),
                "nm_twitter_webview_floating_back"));
        if (floatingBackButton == null) {
            Log.w(TAG, "floatingBackButton is not found. nm_twitter_webview.xml is modified?");
        } else {
            floatingBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "User Click : floatingBackButton");
                    // The history is checked again at click time because it may have changed since
                    // setup.
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                    }
                }
            });

            if (webView != null && webView.canGoBack()) {
                floatingBackButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The lookups are nested, so each button is searched for only when the one before it was
     * found. One missing button leaves every later button null without listeners, and the
     * controller is hidden only when the whole chain succeeds.
     */
    private void initController() {
        controllerLayout = (LinearLayout) dialog
                .findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_twitter_webview_controller"));
        if (controllerLayout == null) {
            Log.w(TAG,
                    "nm_twitter_webview_controller is not found. nm_twitter_webview.xml is modified?");
        } else {
            backPressedButton = (ImageButton) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(),
                    "nm_twitter_webview_backpressed"));
            if (backPressedButton == null) {
                Log.w(TAG,
                        "nm_twitter_webview_backpressed is not found. nm_twitter_webview.xml is modified?");
            } else {
                backPressedButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "User Click : backPressedButton");
                        // Does nothing when there is no back history, so repeated taps at the
                        // first page are harmless.
                        if (webView != null && webView.canGoBack()) {
                            webView.goBack();
                        }
                    }
                });

                forwardButton = (ImageButton) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(),
                        "nm_twitter_webview_forward"));
                if (forwardButton == null) {
                    Log.w(TAG,
                            "nm_twitter_webview_forward is not found. nm_twitter_webview.xml is modified?");
                } else {
                    forwardButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(TAG, "User Click : forwardButton");
                            // Checks forward history at click time, like the back handlers, so
                            // taps with nothing ahead do nothing.
                            if (webView != null && webView.canGoForward()) {
                                webView.goForward();
                            }
                        }
                    });

                    refreshButton = (ImageButton) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(),
                            "nm_twitter_webview_refresh"));
                    if (refreshButton == null) {
                        Log.w(TAG,
                                "nm_twitter_webview_refresh is not found. nm_twitter_webview.xml is modified?");
                    } else {
                        // The handler reads the stopButton field when clicked, not when it is
                        // created, so it sees the stop button assigned just below.
                        refreshButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.d(TAG, "User Click : refreshButton");
                                if (webView != null) {
                                    // Reload starts first, and then the buttons swap so that stop
                                    // is offered while the page loads. Each button is null-checked
                                    // because the stop lookup may have failed.
                                    webView.reload();
                                    if (refreshButton != null) {
                                        refreshButton.setVisibility(View.GONE);
                                    }
                                    if (stopButton != null) {
                                        stopButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });

                        // Found only after the refresh listener is attached. The two handlers
                        // depend on each other's fields, so both must be assigned before the first
                        // click.
                        stopButton = (ImageButton) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(),
                                "nm_twitter_webview_stop"));
                        if (stopButton == null) {
                            Log.w(TAG,
                                    "nm_twitter_webview_stop is not found. nm_twitter_webview.xml is modified?");
                        } else {
                            stopButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.d(TAG, "User Click : stopButton");
                                    if (webView != null) {
                                        // Mirrors the refresh handler: it halts loading and then
                                        // swaps the buttons back so that refresh is offered again.
                                        webView.stopLoading();
                                        if (stopButton != null) {
                                            stopButton.setVisibility(View.GONE);
                                        }
                                        if (refreshButton != null) {
                                            refreshButton.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            });

                            browserButton = (ImageButton) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(),
                                    "nm_twitter_webview_browser"));
                            if (browserButton == null) {
                                Log.w(TAG,
                                        "nm_twitter_webview_browser is not found. nm_twitter_webview.xml is modified?");
                            } else {
                                browserButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Log.d(TAG, "User Click : browserButton");
                                        if (webView != null) {
                                            // getUrl can be null or empty before any page has
                                            // loaded. TextUtils.isEmpty covers both cases, so no
                                            // intent is built then.
                                            String url = webView.getUrl();
                                            if (!TextUtils.isEmpty(url)) {
                                                try {
                                                    // ACTION_VIEW with the current page URL lets the
                                                    // system choose an app to open it outside the
                                                    // dialog.
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                    activity.startActivity(intent);
                                                } catch (ActivityNotFoundException ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                });
                                // Reached only when the controller and all five of its buttons
                                // were found; if any lookup failed, the controller keeps the
                                // visibility the layout gives it.
                                controllerLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }

    private void initProgressBar() {
        progressBar = (ProgressBar) dialog
                .findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_twitter_webview_progressbar"));
        if (progressBar == null) {
            Log.w(TAG,
                    "nm_twitter_webview_progressbar is not found. nm_twitter_webview.xml is modified?");
        } else {
            // Starts hidden; other code gets it through getProgressBar to show and update it while
            // pages load.
            progressBar.setVisibility(View.GONE);
        }
    }

    private void initErrorView() {
        errorView = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(),
                "nm_twitter_webview_error_layout"));

        if (errorView == null) {
            Log.w(TAG, "nm_twitter_webview_error_layout is not found. nm_twitter_webview.xml is modified?");
        } else {
            // The cast assumes the error layout is a ViewGroup. Its second child, at index 1, is
            // treated as the message, so at least two children are needed before the text is
            // replaced.
            if (((ViewGroup) errorView).getChildCount() >= 2) {
                View child = ((ViewGroup) errorView).getChildAt(1);
                if (child != null) {
                    // The text is replaced only when that child is a TextView, a resource context
                    // exists and the resolved string is non-empty; in every other case the
                    // layout's own text stays.
                    if (child instanceof TextView) {
                        if (resourceContext != null) {
                            try {
                                // Utils.getStringId resolves the string by name in
                                // resourceContext; if the resulting id is not found, getString
                                // throws Resources.NotFoundException, which is caught below.
                                String networkErrorMessage = resourceContext.getString(Utils.getStringId(resourceContext, "nm_uiview_network_error"));
                                if (!TextUtils.isEmpty(networkErrorMessage)) {
                                    ((TextView) child).setText(networkErrorMessage);
                                }
                            } catch (Resources.NotFoundException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }

            // Tapping the error view retries by reloading the current page. The handler only
            // reloads; hiding the error view is left to other code.
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v(TAG, "errorView click");
                    if (webView != null) {
                        webView.reload();
                    }
                }
            });
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webViewView = (FrameLayout) dialog
                .findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_twitter_webview_webview"));
        if (webViewView == null) {
            Log.w(TAG, "nm_twitter_webview_webview is not found. nm_twitter_webview.xml is modified?");
        } else {
            if (webView != null) {
                // A view can have only one parent, and addView throws IllegalStateException for a
                // child that is already attached, so the WebView is first removed from its old
                // parent. The cast assumes that parent is a FrameLayout.
                if (webView.getParent() != null) {
                    FrameLayout parent = (FrameLayout) webView.getParent();
                    parent.removeView(webView);
                }
                // Index 0 places the WebView first in the container, so it is drawn beneath any
                // siblings already in the layout.
                webViewView.addView(webView, 0);
            }

            // This frame is searched for only after the WebView container was found. If that
            // container is missing, the full-screen view is never attached.
            FrameLayout webViewFrame = (FrameLayout)dialog
                    .findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_twitter_webview_Frame"));
            if (webViewFrame == null) {
                Log.w(TAG, "nm_twitter_webview_Frame is not found. nm_twitter_webview.xml is modified?");
            } else {
                if (fullScreenView != null) {
                    if(fullScreenView.getParent() != null) {
                        FrameLayout parent = (FrameLayout) fullScreenView.getParent();
                        parent.removeView(fullScreenView);
                    }
                    // Added without an index, so it goes after the existing children and is drawn
                    // above them in this frame.
                    webViewFrame.addView(fullScreenView);
                }
            }
        }
    }

    /**
     * Returns the WebView passed to the constructor, whether or not it was attached to a
     * container.
     */
    public WebView getWebView() {
        return webView;
    }

    /**
     * Null when the dialog was null or the container name was not found.
     */
    public FrameLayout getWebViewFrameLayout() {
        return webViewView;
    }

    public FrameLayout getFullScreenView() {
        return fullScreenView;
    }

    /**
     * This getter and the ones below return null whenever the matching lookup failed or was
     * skipped because an earlier lookup in its chain failed.
     */
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public LinearLayout getControllerLayout() {
        return controllerLayout;
    }

    public ImageButton getBackPressedButton() {
        return backPressedButton;
    }

    public ImageButton getForwardButton() {
        return forwardButton;
    }

    public ImageButton getRefreshButton() {
        return refreshButton;
    }

    /**
     * Non-null only if the controller, back, forward and refresh lookups all succeeded first.
     */
    public ImageButton getStopButton() {
        return stopButton;
    }

    public Button getFloatingBackButton() {
        return floatingBackButton;
    }

    public LinearLayout getTitlebarLayout() {
        return titlebarLayout;
    }

    /**
     * Can be non-null even when the title bar stays hidden; it is null only when the bar or the
     * title itself was not found.
     */
    public TextView getTitleTextView() {
        return titleTextView;
    }

    /**
     * Other code uses this to show or hide the error state; its click handler reloads the WebView.
     */
    public View getErrorView() {
        return errorView;
    }
}
