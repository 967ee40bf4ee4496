package com.zalvovan.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.zalvovan.Configuration;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.util.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.GameServer;
import standin.TwitterServer;
import testsupport.TestPlatform;
import testsupport.TwitterStandIn;

@RunWith(RobolectricTestRunner.class)
public class TwitterImplTest {
    private Activity activity;
    private GameServer game;
    private TwitterServer twitter;
    private IChannel channel;

    @Before
    public void setUp() throws Exception {
        // The game code is set before anything else because the new-version log is expected to
        // carry game01.
        Configuration.setGameCode("game01");
        activity = TestPlatform.launch();
        game = TestPlatform.startServer();
        TestPlatform.signIn(activity, game);
        // Clearing stored Twitter session values means each test starts with no Twitter tokens.
        TwitterDataManager.clearSessionValue(activity);
        twitter = TwitterStandIn.start(activity);
        channel = ChannelManager.getInstance().getChannel("Twitter");
    }

    @After
    public void tearDown() {
        twitter.stop();
        TestPlatform.stopServer();
    }

    @Test
    public void signInThroughDialogStoresTokensLinksPlayerAndLogsNewVersion() throws Exception {
        // Logging switched on plus a null stored version make the sign-in below send a version log
        // to the game server.
        Configuration.setUseLog(true);
        TwitterDataManager.setVersion(activity, null);
        String userId = twitter.addUser("game_fan", "Game Fan");

        Result result = TwitterStandIn.signIn(channel);

        assertTrue(result.toString(), result.isSuccess());
        String token = TwitterDataManager.getSessionValue(activity, "authToken");
        // Both the auth token and its secret must be non-empty after a successful sign-in.
        assertTrue(!token.isEmpty() && !TwitterDataManager.getSessionValue(activity, "authTokenSecret").isEmpty());
        assertEquals(userId, TwitterDataManager.getSessionValue(activity, "userId"));
        // The Twitter user id becomes the connected channel ID, and the auth token becomes the
        // channel token.
        assertEquals(userId, ChannelDataManager.getConnectedChannelID(activity, "Twitter"));
        assertEquals(token, ChannelDataManager.getChannelToken(activity, "Twitter"));
        // Asks the auth server which player owns this Twitter id; it must be the signed-in player,
        // so the link exists on the server and not only on the device.
        InputStream in = new URL(SessionImpl.getInstance().getUrl("authUrl")
                + "/channel/player?channelName=Twitter&channelID=" + userId).openStream();
        try {
            JSONObject lookup = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertEquals(SessionImpl.getInstance().getPlayerID(), lookup.getString("playerID"));
        } finally {
            in.close();
        }
        // The version log reaches the game server asynchronously, so the test polls its logs until
        // it shows up.
        assertTrue(TestPlatform.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return newVersionLog() != null;
            }
        }));
        Map<String, String> log = newVersionLog();
        // subCode 1, with desc naming the kit, its VERSION and the game code.
        assertEquals("1", log.get("subCode"));
        JSONObject desc = new JSONObject(log.get("desc"));
        assertEquals("Twitter", desc.getString("kitName"));
        assertEquals(TwitterImpl.VERSION, desc.getString("version"));
        assertEquals("game01", desc.getString("gameCode"));
    }

    /** The first log with code 6 (a new kit version) the game server took, or null. */
    private Map<String, String> newVersionLog() {
        // Each log the game server received is a map of its fields, searched in the order logs()
        // returns them.
        for (Map<String, String> log : game.logs()) {
            if ("6".equals(log.get("code"))) {
                return log;
            }
        }
        return null;
    }

    /** A listener that keeps the channel's answer in result. */
    private static Session.ChannelSignInListener keep(final AtomicReference<Result> result) {
        return new Session.ChannelSignInListener() {
            @Override
            public void onChannelSignIn(Result answer, String channelName) {
                result.set(answer);
            }
        };
    }

    /**
     * The connect-listener counterpart of keep; the connect options are ignored.
     */
    private static Session.ConnectToChannelListener keepConnect(final AtomicReference<Result> result) {
        return new Session.ConnectToChannelListener() {
            @Override
            public void onConnect(Result answer, List connectOptions) {
                result.set(answer);
            }
        };
    }

    @Test
    public void closeButtonAndDeniedCallbackAreUserCancels() throws Exception {
        twitter.addUser("game_fan", "Game Fan");

        AtomicReference<Result> closed = TwitterStandIn.openDialog(channel);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicking the web view's close button cancels the sign-in with code 131073 and detail
        // -901104.
        dialog.findViewById(Utils.getViewId(activity, "nm_twitter_webview_close")).performClick();
        assertTrue(TestPlatform.waitFor(TestPlatform.isSet(closed)));
        assertEquals(131073, closed.get().getCode());
        assertEquals(-901104, closed.get().getDetailCode());

        AtomicReference<Result> denied = TwitterStandIn.openDialog(channel);
        // answerDialog(true) denies access, giving the same code with detail -901106; the dialog
        // closes and no token is stored.
        TwitterStandIn.answerDialog(true);
        assertTrue(TestPlatform.waitFor(TestPlatform.isSet(denied)));
        assertEquals(131073, denied.get().getCode());
        assertEquals(-901106, denied.get().getDetailCode());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", TwitterDataManager.getSessionValue(activity, "authToken"));
    }

    @Test
    public void autoSignInChecksStoredTokensAndNeedsAnId() throws Exception {
        String userId = twitter.addUser("game_fan", "Game Fan");
        assertTrue(TwitterStandIn.signIn(channel).isSuccess());

        AtomicReference<Result> auto = new AtomicReference<>();
        // With tokens stored by the sign-in above, autoSignIn succeeds without any dialog answer
        // and records id_str.
        channel.autoSignIn(keep(auto));
        assertTrue(TestPlatform.waitFor(TestPlatform.isSet(auto)));
        assertTrue(auto.get().toString(), auto.get().isSuccess());
        assertEquals(userId, TwitterDataManager.getSessionValue(activity, "id_str"));

        twitter.setWithoutIds(true);
        AtomicReference<Result> noId = new AtomicReference<>();
        channel.autoSignIn(keep(noId));
        assertTrue(TestPlatform.waitFor(TestPlatform.isSet(noId)));
        assertEquals(65537, noId.get().getCode());
        assertEquals(-902102, noId.get().getDetailCode());
    }

    @Test
    public void signOutClearsChannelAndTwitterValues() throws Exception {
        twitter.addUser("game_fan", "Game Fan");
        assertTrue(TwitterStandIn.signIn(channel).isSuccess());

        final AtomicReference<Result> out = new AtomicReference<>();
        Session.getInstance().disconnectFromChannel("Twitter", new Session.DisconnectFromChannelListener() {
            @Override
            public void onDisconnect(Result result) {
                out.set(result);
            }
        });

        assertTrue(TestPlatform.waitFor(TestPlatform.isSet(out)));
        assertTrue(out.get().isSuccess());
        // Channel values are removed entirely (null), Twitter session values are reset to empty
        // strings, and the stored kit version survives the sign-out.
        assertNull(ChannelDataManager.getConnectedChannelID(activity, "Twitter"));
        assertNull(ChannelDataManager.getChannelToken(activity, "Twitter"));
        assertEquals("", TwitterDataManager.getSessionValue(activity, "authToken"));
        assertEquals("", TwitterDataManager.getSessionValue(activity, "userId"));
        assertEquals(TwitterImpl.VERSION, TwitterDataManager.getVersion(activity));
    }

    @Test
    public void setChannelLinksOrReportsTheServersError() throws Exception {
        twitter.addUser("game_fan", "Game Fan");
        assertTrue(TwitterStandIn.signIn(channel).isSuccess());
        String playerID = SessionImpl.getInstance().getPlayerID();

        AtomicReference<Result> linked = new AtomicReference<>();
        // Links the player using the real game token; the same call with a token the server
        // rejects gives 65538 and the auth server's error text as the message.
        channel.setChannel(playerID, playerID, SessionImpl.getInstance().getGameToken(), keepConnect(linked));
        assertTrue(TestPlatform.waitFor(TestPlatform.isSet(linked)));
        assertTrue(linked.get().toString(), linked.get().isSuccess());

        AtomicReference<Result> refused = new AtomicReference<>();
        channel.setChannel(playerID, playerID, "not-a-game-token", keepConnect(refused));
        assertTrue(TestPlatform.waitFor(TestPlatform.isSet(refused)));
        assertEquals(65538, refused.get().getCode());
        assertEquals("Zalvovan Auth Server errorCode : 2, resultCode : 401, resultMessage : invalid gameToken",
                refused.get().getMessage());
    }

    @Test
    public void requestTokenWithAnEmptyStoredTokenIsSigned() {
        final AtomicReference<Result> answer = new AtomicReference<>();
        new TwitterNetwork(TwitterImpl.getInstance().getConsumerKey(activity),
                TwitterImpl.getInstance().getConsumerSecret(activity), "", "").requestToken(
                new TwitterNetwork.TwitterNetworkCallback() {
                    @Override
                    public void onReceived(Result result, String response) {
                        answer.set(result);
                    }
                });
        assertTrue(TestPlatform.waitFor(TestPlatform.isSet(answer)));
        assertTrue(answer.get().toString(), answer.get().isSuccess());
    }

    @Test
    public void accessTokenWithoutScreenNameAnswersOnce() throws Exception {
        // A user with an empty screen name makes the access-token step return without one.
        twitter.addUser("", "Game Fan");
        final List<Result> answers = new ArrayList<>();
        channel.signIn(new Session.ConnectToChannelListener() {
            @Override
            public void onConnect(Result result, List connectOptions) {
                answers.add(result);
            }
        });
        assertTrue(TestPlatform.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return ShadowDialog.getLatestDialog() != null;
            }
        }));
        // false lets the user allow access, so the flow reaches the access token that has no
        // screen name.
        TwitterStandIn.answerDialog(false);
        assertTrue(TestPlatform.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return !answers.isEmpty();
            }
        }));
        // Checked once the first answer has arrived: exactly one result, with detail -901116,
        // reached the listener.
        assertEquals(1, answers.size());
        assertEquals(-901116, answers.get(0).getDetailCode());
    }

    @Test
    public void pageStartShowsProgressAndBackOnAnAlertAnswersThePage() {
        TwitterStandIn.openDialog(channel);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The WebView is the first child of the container found by id, not the container itself.
        WebView webView = (WebView) ((ViewGroup) dialog.findViewById(
                Utils.getViewId(activity, "nm_twitter_webview_webview"))).getChildAt(0);
        String url = shadowOf(webView).getLastLoadedUrl();
        // Calling onPageStarted by hand on the client the dialog installed shows the progress bar.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        assertEquals(View.VISIBLE, dialog.findViewById(
                Utils.getViewId(activity, "nm_twitter_webview_progressbar")).getVisibility());

        JsResult alert = new JsResult(null);
        // A JavaScript alert opens an alert dialog, and pressing back on it must cancel the
        // pending JsResult so the page is not left waiting.
        shadowOf(webView).getWebChromeClient().onJsAlert(webView, url, "Hello", alert);
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        // Running the main looper lets the cancel handling complete before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(alert).wasCancelled());
    }
}
