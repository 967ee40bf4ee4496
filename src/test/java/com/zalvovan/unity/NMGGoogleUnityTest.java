/*
 * Exercises the Google bridge calls authenticate, requestMyProfile and requestFriends, reading
 * their JSON replies from Unity's messages by handler number. Each test starts a game server and
 * launches the activity. It also creates a session, turns the plus scope off and empties the test
 * account's friend list held by PlayersClient. Handler 0 calls sit next to numbered ones, and the
 * message counts prove that handler 0 sends nothing. Results depend on a game sign-in, a Google
 * account added through TestPlatform and, for friends, a link posted directly to the auth server.
 */
package com.zalvovan.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import standin.GameServer;
import testsupport.TestPlatform;

@RunWith(RobolectricTestRunner.class)
public class NMGGoogleUnityTest {
    private GameServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = TestPlatform.startServer();
        activity = TestPlatform.launch();
        Session.createSession(activity);
        // Reset here so that each test starts without the plus scope; only the friends tests turn
        // it on.
        NMGGoogleUnity.nmg_google_setAddPlusScope(false);
        // PlayersClient keeps this list across tests, so it is emptied before anything is added to
        // it.
        PlayersClient.friendsOf("me@example.com").clear();
    }

    @After
    public void tearDown() {
        TestPlatform.stopServer();
    }

    private void addGoogleAccount() {
        // The Google ID g-me, nickname Me and this image URL are what the profile assertions
        // expect back.
        TestPlatform.addGoogleAccount(activity, "me@example.com", "g-me", "Me", "http://127.0.0.1/me.png");
    }

    /** The result of the message sent for handlerNum, once it came. */
    private JSONObject message(final int handlerNum) throws JSONException {
        // Fails the test if no reply for handlerNum arrives within TestPlatform's wait.
        assertTrue(TestPlatform.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return find(handlerNum) != null;
            }
        }));
        return find(handlerNum);
    }

    private static JSONObject find(int handlerNum) {
        List<JSONObject> messages = TestPlatform.nmgMessages();
        // Scans newest first, so when a handler number repeats, the latest reply wins. optInt also
        // lets handler 0 match messages that have no handlerNum.
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).optInt("handlerNum") == handlerNum) {
                return messages.get(i);
            }
        }
        return null;
    }

    private void authenticate(int handlerNum) throws JSONException {
        NMGGoogleUnity.nmg_google_authenticate(handlerNum);
        // A code of 0 is success.
        assertEquals(0, message(handlerNum).getJSONObject("result").getInt("code"));
    }

    @Test
    public void authenticateTellsUnityTheResult() throws JSONException {
        // There is no Google account yet, so authentication fails with a non-zero code.
        NMGGoogleUnity.nmg_google_authenticate(7);
        assertEquals(65537, message(7).getJSONObject("result").getInt("code"));

        addGoogleAccount();
        // Handler 0 authenticates without replying; the count of 2 below holds only because it
        // sent nothing.
        NMGGoogleUnity.nmg_google_authenticate(0);
        authenticate(8);
        assertEquals(2, TestPlatform.nmgMessages().size());
    }

    @Test
    public void requestMyProfileTellsUnityTheProfile() throws JSONException {
        NMGGoogleUnity.nmg_google_requestMyProfile(3);
        JSONObject before = message(3);
        assertEquals(196609, before.getJSONObject("result").getInt("code"));
        // On this failure, googleProfile is null or absent.
        assertTrue(before.isNull("googleProfile"));

        // The profile needs both a game sign-in and a Google authentication.
        TestPlatform.signIn(activity, server);
        addGoogleAccount();
        authenticate(4);
        NMGGoogleUnity.nmg_google_requestMyProfile(0);
        NMGGoogleUnity.nmg_google_requestMyProfile(5);
        JSONObject profile = message(5).getJSONObject("googleProfile");
        assertEquals(SessionImpl.getInstance().getPlayerID(), profile.getString("playerId"));
        // The Google fields come from the account added above, and playerId comes from the game
        // session.
        assertEquals("g-me", profile.getString("googleId"));
        assertEquals("Me", profile.getString("nickname"));
        assertEquals("http://127.0.0.1/me.png", profile.getString("profileImageUrl"));
        // Only handlers 3, 4 and 5 replied; the handler 0 request sent nothing.
        assertEquals(3, TestPlatform.nmgMessages().size());
    }

    @Test
    public void requestFriendsSplitsAppFriendsFromTheRest() throws JSONException {
        TestPlatform.signIn(activity, server);
        // Ann's Google ID is linked to player P-ann at the server, while Bob's is not linked.
        linkAtServer("g-ann", "P-ann");
        List<Player> friends = PlayersClient.friendsOf("me@example.com");
        friends.add(new Player("g-ann", "Ann", "http://127.0.0.1/ann.png"));
        friends.add(new Player("g-bob", "Bob", "http://127.0.0.1/bob.png"));
        addGoogleAccount();
        // Friends need the plus scope, and it must be on before authenticating.
        NMGGoogleUnity.nmg_google_setAddPlusScope(true);
        assertTrue(NMGGoogleUnity.nmg_google_getAddPlusScope());
        authenticate(1);

        NMGGoogleUnity.nmg_google_requestFriends(0);
        NMGGoogleUnity.nmg_google_requestFriends(2);
        JSONObject answer = message(2);
        JSONArray app = answer.getJSONArray("appFriendProfileList");
        JSONArray nonApp = answer.getJSONArray("nonAppFriendProfileList");
        // Ann lands in the app list with her linked player id, and Bob lands in the other list
        // with an empty playerId.
        assertEquals(1, app.length());
        assertEquals("P-ann", app.getJSONObject(0).getString("playerId"));
        assertEquals("Ann", app.getJSONObject(0).getString("nickname"));
        assertEquals(1, nonApp.length());
        assertEquals("g-bob", nonApp.getJSONObject(0).getString("googleId"));
        assertEquals("", nonApp.getJSONObject(0).getString("playerId"));
        // Only handlers 1 and 2 replied; handler 0 did not.
        assertEquals(2, TestPlatform.nmgMessages().size());
    }

    @Test
    public void requestFriendsFailsBeforeAuthenticationWithoutScopeOrServer() throws JSONException {
        addGoogleAccount();
        PlayersClient.friendsOf("me@example.com").add(new Player("g-bob", "Bob", null));
        // Before authentication, the request fails with the same code requestMyProfile gives
        // before sign-in.
        NMGGoogleUnity.nmg_google_requestFriends(1);
        assertEquals(196609, message(1).getJSONObject("result").getInt("code"));

        authenticate(2);
        TestPlatform.signIn(activity, server);
        // signed in without the plus scope: friends are refused
        NMGGoogleUnity.nmg_google_requestFriends(3);
        JSONObject noScope = message(3);
        assertEquals(65537, noScope.getJSONObject("result").getInt("code"));
        // A refused request leaves both lists null or absent.
        assertTrue(noScope.isNull("appFriendProfileList"));
        assertTrue(noScope.isNull("nonAppFriendProfileList"));

        NMGGoogleUnity.nmg_google_setAddPlusScope(true);
        authenticate(4);
        // With the server stopped after authenticating, the request fails with a code distinct
        // from the scope refusal.
        TestPlatform.stopServer();
        NMGGoogleUnity.nmg_google_requestFriends(5);
        assertEquals(65539, message(5).getJSONObject("result").getInt("code"));
    }

    /** Links a Google ID to a player at the auth server, as another device's channel would. */
    private void linkAtServer(String googleId, String playerID) {
        Map<String, String> params = new HashMap<>();
        // The GooglePlus channel name and the current game token are sent along with the Google
        // ID.
        params.put("channelName", "GooglePlus");
        params.put("channelID", googleId);
        params.put("gameToken", SessionImpl.getInstance().getGameToken());
        // The Google ID is linked to the given target player, not to the signed-in one.
        params.put("targetPlayerID", playerID);
        final AtomicBoolean done = new AtomicBoolean();
        // Posts to the /channel path under the auth URL taken from the session.
        new HttpAsyncTask(SessionImpl.getInstance().getUrl("authUrl") + "/channel", "POST")
                .execute(params, new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String response) {
                        // done becomes true only on a successful result whose body contains "OK";
                        // otherwise the wait below fails the test.
                        done.set(result.isSuccess() && response.contains("\"OK\""));
                    }
                });
        assertTrue(TestPlatform.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return done.get();
            }
        }));
    }
}
