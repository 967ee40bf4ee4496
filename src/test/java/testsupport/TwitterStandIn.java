package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.twitter.TwitterImpl;
import com.zalvovan.util.Utils;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.TwitterServer;

/**
 * Routes https://api.twitter.com to a TwitterServer on loopback and plays the user on the sign-in
 * dialog, for the Twitter tests and the example. The URL handler factory is set once per JVM and
 * finds the current port in a system property, as every test class's sandbox shares java.net.URL.
 */
public final class TwitterStandIn {
    private static final String PORT = "standin.twitter.port";

    private TwitterStandIn() {
    }

    /** A TwitterServer with the manifest's consumer key and secret, started and routed to. */
    public static TwitterServer start(Context context) throws IOException {
        TwitterServer server = new TwitterServer(TwitterImpl.getInstance().getConsumerKey(context),
                TwitterImpl.getInstance().getConsumerSecret(context));
        server.start();
        synchronized (URL.class) {
            if (System.getProperty(PORT) == null) {
                URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                    @Override
                    public URLStreamHandler createURLStreamHandler(String protocol) {
                        return "https".equals(protocol) ? new URLStreamHandler() {
                            @Override
                            protected URLConnection openConnection(URL url) throws IOException {
                                if (!"api.twitter.com".equals(url.getHost())) {
                                    throw new IOException("only api.twitter.com is routed here: " + url);
                                }
                                return new URL("http", "127.0.0.1", Integer.parseInt(System.getProperty(PORT)),
                                        url.getFile()).openConnection();
                            }
                        } : null;
                    }
                });
            }
            System.setProperty(PORT, String.valueOf(server.getPort()));
        }
        return server;
    }

    /**
     * Follows the authorize URL the showing sign-in dialog loaded (with refuse: the user turns the
     * app down) and hands the callback it redirects to to the dialog's WebViewClient.
     */
    public static void answerDialog(boolean refuse) throws IOException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new IllegalStateException("no sign-in page showing");
        }
        ViewGroup frame = dialog.findViewById(Utils.getViewId(dialog.getContext(), "nm_twitter_webview_webview"));
        WebView webView = (WebView) frame.getChildAt(0);
        String url = shadowOf(webView).getLastLoadedUrl() + (refuse ? "&cancel=1" : "");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        String callback = connection.getHeaderField("Location");
        connection.disconnect();
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callback);
    }

    /** Starts the channel's sign-in and waits until its dialog shows. */
    public static AtomicReference<Result> openDialog(IChannel channel) {
        final AtomicReference<Result> result = new AtomicReference<>();
        channel.signIn(new Session.ConnectToChannelListener() {
            @Override
            public void onConnect(Result connectResult, List connectOptions) {
                result.set(connectResult);
            }
        });
        assertTrue("no sign-in dialog", TestPlatform.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        }));
        return result;
    }

    /** Signs the channel in through the dialog, the user approving; returns the channel's result. */
    public static Result signIn(IChannel channel) throws IOException {
        AtomicReference<Result> result = openDialog(channel);
        answerDialog(false);
        assertTrue("sign-in did not answer", TestPlatform.waitFor(TestPlatform.isSet(result)));
        return result.get();
    }
}
