package com.zalvovan.twitter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalvovan.Result;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.util.Utils;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.concurrent.atomic.AtomicReference;

import standin.TwitterServer;
import testsupport.TestPlatform;

/**
 * Routes https://api.twitter.com to a TwitterServer on loopback and plays the user on the sign-in
 * dialog. The URL handler factory is set once per JVM and finds the current port in a system
 * property, as every test class's sandbox shares java.net.URL.
 */
final class TwitterStandIn {
    private static final String PORT = "standin.twitter.port";

    private TwitterStandIn() {
    }

    static TwitterServer start(Activity activity) throws IOException {
        TwitterServer server = new TwitterServer(TwitterImpl.getInstance().getConsumerKey(activity),
                TwitterImpl.getInstance().getConsumerSecret(activity));
        server.start();
        synchronized (URL.class) {
            if (System.getProperty(PORT) == null) {
                URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL url) throws IOException {
                        if (!"api.twitter.com".equals(url.getHost())) {
                            throw new IOException("only api.twitter.com is routed in tests: " + url);
                        }
                        return new URL("http", "127.0.0.1", Integer.parseInt(System.getProperty(PORT)),
                                url.getFile()).openConnection();
                    }
                } : null);
            }
            System.setProperty(PORT, String.valueOf(server.getPort()));
        }
        return server;
    }

    /**
     * Follows the authorize URL the latest dialog loaded (with cancel: the user turns the app
     * down) and hands the callback it redirects to to the dialog's WebViewClient.
     */
    static void answerDialog(boolean cancel) throws IOException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup frame = dialog.findViewById(Utils.getViewId(dialog.getContext(), "nm_twitter_webview_webview"));
        WebView webView = (WebView) frame.getChildAt(0);
        String url = shadowOf(webView).getLastLoadedUrl() + (cancel ? "&cancel=1" : "");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        String callback = connection.getHeaderField("Location");
        connection.disconnect();
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callback);
    }

    /** Starts the channel's sign-in and waits until its dialog shows. */
    static AtomicReference<Result> openDialog(IChannel channel) {
        AtomicReference<Result> result = new AtomicReference<>();
        channel.signIn((connectResult, options) -> result.set(connectResult));
        assertTrue("no sign-in dialog", TestPlatform.waitFor(
                () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        return result;
    }

    /** Signs the channel in through the dialog, the user approving; returns the channel's result. */
    static Result signIn(IChannel channel) throws IOException {
        AtomicReference<Result> result = openDialog(channel);
        answerDialog(false);
        assertTrue("sign-in did not answer", TestPlatform.waitFor(() -> result.get() != null));
        return result.get();
    }
}
