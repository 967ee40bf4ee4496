/*
 * Checks the Twitter channel's profile and value lookups through two routes: the Java listener
 * API, and the NMGTwitterUnity bridge, whose replies arrive as JSON messages collected by
 * TestPlatform. Each test starts from a fixed game code, a launched activity, a game server and a
 * Twitter server bound to that activity. tearDown stops both servers. Tests that need a signed-in
 * user go through signInTwitter, which relies on setUp having run and returns the Twitter user id
 * that later assertions compare against.
 */
package com.zalvovan.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalvovan.Configuration;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.Twitter;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.unity.NMGTwitterUnity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.GameServer;
import standin.TwitterServer;
import testsupport.TestPlatform;
import testsupport.TwitterStandIn;

@RunWith(RobolectricTestRunner.class)
public class TwitterProfileTest {
    private Activity activity;
    private GameServer game;
    private TwitterServer twitter;

    @Before
    public void setUp() throws Exception {
        Configuration.setGameCode("game01");
        activity = TestPlatform.launch();
        game = TestPlatform.startServer();
        // The Twitter server is started with the activity, so the launch above must come first.
        twitter = TwitterStandIn.start(activity);
    }

    @After
    public void tearDown() {
        // The servers are stopped in the reverse of their start order, Twitter before the game
        // server.
        twitter.stop();
        TestPlatform.stopServer();
    }

    private String signInTwitter() throws Exception {
        TestPlatform.signIn(activity, game);
        // Clears any stored Twitter session value so that the channel sign-in below starts fresh
        // instead of reusing one left by an earlier test.
        TwitterDataManager.clearSessionValue(activity);
        // Registers the account the Twitter server will sign in as; the returned id is what the
        // profile and getValues replies must echo back.
        String userId = twitter.addUser("game_fan", "Game Fan");
        // Signs in through the channel registered as "Twitter" and stops the test here if that
        // fails, so no later assertion runs on a half-signed-in state.
        assertTrue(TwitterStandIn.signIn(ChannelManager.getInstance().getChannel("Twitter")).isSuccess());
        return userId;
    }

    @Test
    public void requestMyProfileBeforeSignInAsksForIt() {
        // A session exists, but neither the game sign-in nor the Twitter sign-in has happened.
        Session.createSession(activity);
        final AtomicReference<Result> answer = new AtomicReference<>();
        final AtomicReference<Twitter.TwitterProfile> profile = new AtomicReference<>();

        // The assertions read the answer right after this call with no waiting, so the listener
        // must have run before requestMyProfile returns.
        Twitter.requestMyProfile(new Twitter.RequestMyProfileListener() {
            @Override
            public void onReceived(Result result, Twitter.TwitterProfile twitterProfile) {
                answer.set(result);
                profile.set(twitterProfile);
            }
        });

        // These are the code, detail code and message the listener receives when there is no
        // Twitter sign-in.
        assertEquals(196609, answer.get().getCode());
        assertEquals(-903001, answer.get().getDetailCode());
        assertEquals("Do sign in first.", answer.get().getMessage());
        // The profile passed to the listener is not null, since this line would throw otherwise,
        // but it carries no Twitter ID.
        assertNull(profile.get().getTwitterID());
    }

    @Test
    public void requestMyProfileSendsEveryFieldToUnity() throws Exception {
        String userId = signInTwitter();

        // Handler number 7 tags the reply so that message(7) can pick it out of everything Unity
        // received.
        NMGTwitterUnity.nmg_twitter_requestMyProfile(7);

        // The bridge replies asynchronously, so the test polls until a message for handler 7
        // appears before reading it.
        assertTrue(TestPlatform.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return message(7) != null;
            }
        }));
        JSONObject message = message(7);
        assertEquals(0, message.getJSONObject("result").getInt("code"));
        JSONObject profile = message.getJSONObject("twitterProfile");
        assertEquals(SessionImpl.getInstance().getPlayerID(), profile.getString("playerId"));
        assertEquals(userId, profile.getString("twitterId"));
        assertEquals("Game Fan", profile.getString("nickname"));
        assertEquals("game_fan", profile.getString("formattedScreenName"));
        // The image URL combines the server's public URL, the user id and a fixed normal.png path,
        // e.g. PUBLIC_URL + "/profile_images/" + userId + "/normal.png".
        assertEquals(TwitterServer.PUBLIC_URL + "/profile_images/" + userId + "/normal.png",
                profile.getString("profileImageURL"));
    }

    /** The first message Unity received for handlerNum, or null. */
    private static JSONObject message(int handlerNum) {
        // optInt reads a message with no handlerNum as 0, so asking for handler 0 would also match
        // such messages.
        for (JSONObject message : TestPlatform.nmgMessages()) {
            if (message.optInt("handlerNum") == handlerNum) {
                return message;
            }
        }
        return null;
    }

    @Test
    public void getValuesAnswersConsumerKeyStoredValueOrNotFound() throws Exception {
        String userId = signInTwitter();

        // Three keys go in as a single JSON array, and the reply is one JSON object keyed by the
        // same names.
        JSONObject values = new JSONObject(NMGTwitterUnity.nmg_twitter_getValues("[\"consumerKey\",\"userId\",\"email\"]"));

        assertEquals("local-consumer-key", values.getString("consumerKey"));
        assertEquals(userId, values.getString("userId"));
        // A key with no stored value is answered with the text NotFound instead of being left out,
        // which is why the reply holds exactly 3 entries.
        assertEquals("NotFound", values.getString("email"));
        assertEquals(3, values.length());
    }
}
