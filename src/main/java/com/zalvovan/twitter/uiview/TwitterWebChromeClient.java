/*
 * Bridges a WebView's browser-chrome events to the widgets of a TwitterWebViewLayout and to the
 * hosting Activity. JavaScript alert and confirm calls become native AlertDialogs whose buttons
 * settle the pending JsResult. Load progress and page titles go to the layout's progress bar and
 * title text. Full-screen custom views, such as video, are placed in the layout's full-screen
 * frame. Requests to open a new window get a throwaway WebView that stops every load as it begins.
 * setLayout can move the client onto a fresh layout and keep the widgets' visible state.
 */
package com.zalvovan.twitter.uiview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.twitter.TwitterImpl;

public class TwitterWebChromeClient extends WebChromeClient {

    private static final String TAG = TwitterWebChromeClient.class.getName();

    private static final int TITLE_MAX_LENGTH = 50;
    /**
     * Used to build dialogs and new WebViews; when null, or when the activity is finishing,
     * JavaScript dialogs are cancelled instead of shown.
     */
    private Activity activity;
    private ProgressBar progressBar;
    private FrameLayout fullScreenView;
    private TextView titleTextView;
    /**
     * The custom view now on screen, or null. onShowCustomView reads it to refuse a second view,
     * and onHideCustomView reads it to know there is something to remove.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private TwitterImpl.TwitterWebViewListener twitterWebViewListener;

    public TwitterWebChromeClient(Activity activity, TwitterWebViewLayout twitterWebViewLayout, TwitterImpl.TwitterWebViewListener listener) {
        this.activity = activity;

        if(twitterWebViewLayout != null) {
            this.progressBar = twitterWebViewLayout.getProgressBar();
            this.fullScreenView = twitterWebViewLayout.getFullScreenView();
            this.titleTextView = twitterWebViewLayout.getTitleTextView();
        }
        twitterWebViewListener = listener;
    }

    /**
     * Swaps in the widgets of another layout and copies visibility and enabled state from each old
     * widget onto its replacement, so a bar that was hidden stays hidden. The copy happens only
     * when both old and new widgets exist. A null widget from the new layout still replaces the
     * old one, and later callbacks then skip it.
     */
    public void setLayout(TwitterWebViewLayout twitterWebViewLayout) {
        if(twitterWebViewLayout != null) {
            ProgressBar tempProgressBar = twitterWebViewLayout.getProgressBar();
            if(tempProgressBar != null && progressBar != null) {
                tempProgressBar.setVisibility(progressBar.getVisibility());
                tempProgressBar.setEnabled(progressBar.isEnabled());
            }
            this.progressBar = tempProgressBar;

            TextView tempTitleTextView = twitterWebViewLayout.getTitleTextView();
            if(tempTitleTextView != null && titleTextView != null) {
                tempTitleTextView.setVisibility(titleTextView.getVisibility());
                tempTitleTextView.setEnabled(titleTextView.isEnabled());
            }
            this.titleTextView = tempTitleTextView;
        }
    }

    /**
     * Returning true tells the WebView the dialog is handled here. The JsResult must then be
     * confirmed or cancelled on every path, or the page's script stays blocked; that is why the
     * null and finishing branches cancel it at once.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        if (activity == null) {
            Log.w(TAG, "onJsAlert. activity is null");
            result.cancel();
        } else if (activity.isFinishing()) {
            Log.w(TAG, "onJsAlert. activity is finishing");
            result.cancel();
        } else {
            new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                .setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        })
                .create()
                .show();
        }

        return true;
    }

    /**
     * Same as onJsAlert, with an added Cancel button. The page's confirm() sees true only through
     * result.confirm(); Cancel and dismissal both call result.cancel(), so it sees false.
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        if (activity == null) {
            Log.w(TAG, "onJsConfirm. activity is null");
            result.cancel();
        } else if (activity.isFinishing()) {
            Log.w(TAG, "onJsConfirm. activity is finishing");
            result.cancel();
        } else {
            new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                .setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        })
                .create()
                .show();
        }

        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Only a visible bar is updated. TwitterWebViewClient shows the bar on page start and
        // hides it on page finish when both clients share one layout, so progress outside a load
        // is dropped.
        if(progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setProgress(newProgress);
        }
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        Log.d(TAG, "onShowCustomView");

        // While a custom view is already shown, a second request is refused at once by reporting
        // its view as hidden; the first view and callback stay in place.
        if (customView != null && callback != null) {
            callback.onCustomViewHidden();
        } else {
            if(fullScreenView != null) {
                fullScreenView.setVisibility(View.VISIBLE);
                fullScreenView.addView(view);
            }
            customView = view;
            customViewCallback = callback;
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        Log.d(TAG, "onHideCustomView");

        // Hiding the frame and removing the view before notifying the callback hands the view back
        // to the WebView already detached. Clearing customView lets the next onShowCustomView be
        // accepted.
        if (customView != null) {
            if(fullScreenView != null) {
                fullScreenView.setVisibility(View.GONE);
                fullScreenView.removeView(customView);
            }

            if(customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
            }

            customView = null;
        }
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        Log.v(TAG, "onCreateWindow");

        // The new WebView goes back to the requester through the WebViewTransport in resultMsg,
        // and sendToTarget completes the hand-off. Its client stops each load as it starts, so a
        // popup window is created but never shows a page. Returning true reports that a window was
        // supplied.
        WebView newWebView = new WebView(activity);
        newWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if(view != null) {
                    view.stopLoading();
                }
            }
        });

        if (resultMsg != null) {
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            if(transport != null) {
                transport.setWebView(newWebView);
            }

            resultMsg.sendToTarget();
        }

        return true;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        Log.v(TAG, "onReceivedTitle. title: " + title);

        if(titleTextView == null) {
            Log.w(TAG, "titleTextView is null");
            return;
        }

        // URLs and overly long titles are not shown
        String displayTitle = "";
        if(!TextUtils.isEmpty(title)) {
            if(!title.contains("://")) {
                if(title.length() <= TITLE_MAX_LENGTH) {
                    displayTitle = title;
                }
            }
        }

        titleTextView.setText(displayTitle);
    }
}
