/*
 * Drives the navigation UI of a TwitterWebViewLayout from WebView page events and ends the Twitter
 * sign-in flow when the page redirects to the game's callback URL. isError is the shared state. It
 * is cleared when a load starts or a URL is about to be loaded, set by onReceivedError, and read
 * in onPageFinished to choose between the web content and the error view. A URL whose scheme is
 * "nm" plus the configured game code is always consumed here. For the nmwebview host and the
 * /twittercallback path, its OAuth query parameters are checked and a Result is reported to the
 * listener before the sign-in dialog is closed through TwitterImpl. Other schemes fall through to
 * the default WebViewClient handling.
 */
package com.zalvovan.twitter.uiview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.twitter.TwitterImpl;

public class TwitterWebViewClient extends WebViewClient {
    private static final String TAG = TwitterWebViewClient.class.getName();

    private ImageButton backButton;
    private ImageButton forwardButton;
    private ImageButton refreshButton;
    private ImageButton stopButton;
    private ProgressBar progressBar;
    private LinearLayout titlebarLayout;
    private TextView titleTextView;
    private Button floatingBackButton;
    private FrameLayout webViewFrame;
    /**
     * Shown in place of the web content when a load has failed; see setErrorView.
     */
    private View errorView;
    private TwitterImpl.TwitterWebViewListener twitterWebViewListener;

    /**
     * True from onReceivedError until the next onPageStarted or shouldOverrideUrlLoading. Because
     * onPageFinished reads it, an error must arrive before the load finishes to switch the screen
     * to the error view.
     */
    private boolean isError = false;

    public TwitterWebViewClient(Activity activity, TwitterWebViewLayout twitterWebViewLayout, TwitterImpl.TwitterWebViewListener listener) {
        if(twitterWebViewLayout != null) {
            backButton = twitterWebViewLayout.getBackPressedButton();
            forwardButton = twitterWebViewLayout.getForwardButton();
            refreshButton = twitterWebViewLayout.getRefreshButton();
            stopButton = twitterWebViewLayout.getStopButton();
            progressBar = twitterWebViewLayout.getProgressBar();
            titlebarLayout = twitterWebViewLayout.getTitlebarLayout();
            titleTextView = twitterWebViewLayout.getTitleTextView();
            webViewFrame = twitterWebViewLayout.getWebViewFrameLayout();
            errorView = twitterWebViewLayout.getErrorView();
            floatingBackButton = twitterWebViewLayout.getFloatingBackButton();
        }

        twitterWebViewListener = listener;
    }

    /**
     * Moves the client onto another layout's widgets, copying visibility and enabled state from
     * each old widget when both old and new exist. The title text is copied too, so the current
     * page title survives the swap. A widget missing from the new layout becomes null, and the
     * helpers below then skip it.
     */
    public void setLayout(TwitterWebViewLayout twitterWebViewLayout) {
        if(twitterWebViewLayout != null) {
            ImageButton tempBackButton = twitterWebViewLayout.getBackPressedButton();
            if(tempBackButton != null && backButton != null) {
                tempBackButton.setVisibility(backButton.getVisibility());
                tempBackButton.setEnabled(backButton.isEnabled());
            }
            this.backButton = tempBackButton;

            ImageButton tempForwardButton = twitterWebViewLayout.getForwardButton();
            if(tempForwardButton != null && forwardButton != null) {
                tempForwardButton.setVisibility(forwardButton.getVisibility());
                tempForwardButton.setEnabled(forwardButton.isEnabled());
            }
            this.forwardButton = tempForwardButton;

            ImageButton tempRefreshButton = twitterWebViewLayout.getRefreshButton();
            if(tempRefreshButton != null && refreshButton != null) {
                tempRefreshButton.setVisibility(refreshButton.getVisibility());
                tempRefreshButton.setEnabled(refreshButton.isEnabled());
            }
            this.refreshButton = tempRefreshButton;

            ImageButton tempStopButton = twitterWebViewLayout.getStopButton();
            if(tempStopButton != null && stopButton != null) {
                tempStopButton.setVisibility(stopButton.getVisibility());
                tempStopButton.setEnabled(stopButton.isEnabled());
            }
            this.stopButton = tempStopButton;

            ProgressBar tempProgressBar = twitterWebViewLayout.getProgressBar();
            if(tempProgressBar != null && progressBar != null) {
                tempProgressBar.setVisibility(progressBar.getVisibility());
                tempProgressBar.setEnabled(progressBar.isEnabled());
            }
            this.progressBar = tempProgressBar;

            LinearLayout tempTitleBarLayout = twitterWebViewLayout.getTitlebarLayout();
            if(tempTitleBarLayout != null && titlebarLayout != null) {
                tempTitleBarLayout.setVisibility(titlebarLayout.getVisibility());
                tempTitleBarLayout.setEnabled(titlebarLayout.isEnabled());
            }
            this.titlebarLayout = tempTitleBarLayout;

            TextView tempTitleTextView = twitterWebViewLayout.getTitleTextView();
            if(tempTitleTextView != null && titleTextView != null) {
                tempTitleTextView.setVisibility(titleTextView.getVisibility());
                tempTitleTextView.setEnabled(titleTextView.isEnabled());
                tempTitleTextView.setText(titleTextView.getText());
            }
            this.titleTextView = tempTitleTextView;

            Button tempFloatingBackButton = twitterWebViewLayout.getFloatingBackButton();
            if(tempFloatingBackButton != null && floatingBackButton != null) {
                tempFloatingBackButton.setVisibility(floatingBackButton.getVisibility());
                tempFloatingBackButton.setEnabled(floatingBackButton.isEnabled());
            }
            this.floatingBackButton = tempFloatingBackButton;

            FrameLayout tempWebViewFrame = twitterWebViewLayout.getWebViewFrameLayout();
            if(tempWebViewFrame != null && webViewFrame != null) {
                tempWebViewFrame.setVisibility(webViewFrame.getVisibility());
                tempWebViewFrame.setEnabled(webViewFrame.isEnabled());
            }
            this.webViewFrame = tempWebViewFrame;

            View tempErrorView = twitterWebViewLayout.getErrorView();
            if(tempErrorView != null && errorView != null) {
                tempErrorView.setVisibility(errorView.getVisibility());
                tempErrorView.setEnabled(errorView.isEnabled());
            }
            this.errorView = tempErrorView;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.v(TAG, "onPageStarted : " + url);

        isError = false;
        setProgressBar(View.VISIBLE);
        // The back button is refreshed at both start and finish of a load, because the history
        // gains its back entry when a navigation commits.
        setFloatingBack(view);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.v(TAG, "shouldOverrideUrlLoading : " + url);
        isError = false;
        // A true return keeps the WebView from loading the URL.
        return checkUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.v(TAG, "onPageFinished : " + url);

        // setProgressBar resets progress to 0 as it hides the bar, so the next load starts from an
        // empty bar.
        setProgressBar(View.GONE);
        setErrorView(view);
        setFloatingBack(view);

        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.w(TAG, "onReceivedError : " + failingUrl);

        isError = true;

        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    private boolean checkUrlLoading(WebView view, String url) {
        Log.v(TAG, "checkUrlLoading : " + url);
        boolean ret = false;

        if(TextUtils.isEmpty(url)) {
            Log.w(TAG, "url is null or empty.");
            return ret;
        }

        Uri uri = Uri.parse(url);
        if(uri == null) {
            Log.w(TAG, "Uri.parse(url) is null.");
            return ret;
        }

        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();

        Log.d(TAG, "scheme: " + scheme + ", host: " + host + ", path: " + path);

        if(TextUtils.isEmpty(scheme)) {
            Log.d(TAG, "scheme is null of empty.");
            return ret;
        }

        // The game's own scheme is always consumed here
        if(scheme.equalsIgnoreCase("nm" + ConfigurationImpl.getInstance().getGameCode())) {
            // From here on the result is true on every path, including a missing host or path or
            // an unknown path, so no URL in the game's scheme is ever loaded by the WebView.
            ret = true;

            if(TextUtils.isEmpty(host)) {
                Log.w(TAG, "host is null or empty");
                return ret;
            }

            if(host.equalsIgnoreCase("nmwebview")) {
                if(TextUtils.isEmpty(path)) {
                    Log.w(TAG, "path is null or empty");
                    return ret;
                }

                switch (path) {
                    case "/twittercallback":
                        // Starts as the success result and is replaced on each failure path. The
                        // listener always receives exactly one response before twitterDialogClose,
                        // and failures pass a null query.
                        Result result = new Result(0, "Success");
                        String error = uri.getQueryParameter("denied");
                        // A non-empty "denied" parameter is reported as a user cancel and is
                        // checked first, so it wins even when a token is also present.
                        if (!TextUtils.isEmpty(error)) {
                            Log.d(TAG, "user canceled - denied");
                            result = new Result(131073, -901106, "user canceled signIn");
                            twitterWebViewListener.onResponse(result, null);
                            TwitterImpl.getInstance().twitterDialogClose();
                            return ret;
                        }

                        String oauthToken = uri.getQueryParameter("oauth_token");
                        if (TextUtils.isEmpty(oauthToken)) {
                            Log.d(TAG, "oauthToken is null or empty");
                            result = new Result(65537, -901105, "oauth_token is empty " + uri.getQuery());
                            twitterWebViewListener.onResponse(result, null);
                            TwitterImpl.getInstance().twitterDialogClose();
                            return ret;
                        }

                        String oauthVerifier = uri.getQueryParameter("oauth_verifier");
                        if (TextUtils.isEmpty(oauthVerifier)) {
                            Log.d(TAG, "oauthVerifier is null or empty");

                            result = new Result(65537, -901113, "oauth_verifier is empty " + uri.getQuery());
                            twitterWebViewListener.onResponse(result, null);
                            TwitterImpl.getInstance().twitterDialogClose();
                            return ret;
                        }

                        // All checks passed; the listener gets the raw query string, e.g.
                        // "oauth_token=t&oauth_verifier=v", and extracts the values itself.
                        twitterWebViewListener.onResponse(result, uri.getQuery());
                        TwitterImpl.getInstance().twitterDialogClose();

                        break;

                    default:
                        Log.w(TAG, "undefined path.");
                        break;
                }
            }
        } else {
            // The base WebViewClient returns false here, so ordinary http or https links load
            // inside the WebView.
            ret = super.shouldOverrideUrlLoading(view, url);
        }

        return ret;
    }

    private void setProgressBar(int visibility) {
        if(progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setVisibility(visibility);
        }
    }

    /**
     * The floating back button is shown only when the WebView has a page to go back to; with no
     * history or no WebView it is hidden.
     */
    private void setFloatingBack(WebView view) {
        if(floatingBackButton != null) {
            if(view != null) {
                if(view.canGoBack()) {
                    floatingBackButton.setVisibility(Button.VISIBLE);
                } else {
                    floatingBackButton.setVisibility(Button.GONE);
                }
            } else {
                floatingBackButton.setVisibility(Button.GONE);
            }
        }
    }

    /**
     * Switches between the error screen and the normal screen according to isError. If any of the
     * four views is null, nothing is toggled at all, so the views keep their current state. On
     * error the frame, the WebView and the title are hidden, the error view is shown, and any
     * further loading is stopped. On success all of these are reversed.
     */
    private void setErrorView(WebView view) {
        if(webViewFrame == null) {
            Log.w(TAG, "webViewFrame is null");
            return ;
        }

        if(view == null) {
            Log.w(TAG, "webView is null");
            return ;
        }

        if(errorView == null) {
            Log.w(TAG, "errorView is null");
            return ;
        }

        if(titleTextView == null) {
            Log.w(TAG, "titleTextView is null");
            return ;
        }

        if(isError) {
            webViewFrame.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
            titleTextView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);

            view.stopLoading();
        } else {
            webViewFrame.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            titleTextView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        }
    }
}
