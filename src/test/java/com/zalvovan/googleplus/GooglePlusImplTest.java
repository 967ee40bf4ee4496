/*
 * Tests the GooglePlus channel's sign-in, auto sign-in and sign-out, with Google accounts added to
 * the device through TestPlatform and a local GameServer acting as auth server. setUp signs the
 * session in first, then takes the channel from ChannelManager by name. The signIn and autoSignIn
 * helpers turn listener callbacks into blocking calls, and linkedPlayer asks the server's
 * /channel/player endpoint which player a Google ID is linked to. Together they check what
 * ChannelDataManager stores, what the server links and what sign-out clears.
 */
package com.zalvovan.googleplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.GameServer;
import testsupport.TestPlatform;

@RunWith(RobolectricTestRunner.class)
public class GooglePlusImplTest {
    private Activity activity;
    private IChannel channel;

    @Before
    public void setUp() {
        GameServer server = TestPlatform.startServer();
        activity = TestPlatform.launch();
        TestPlatform.signIn(activity, server);
        // The channel is looked up after sign-in, so it works on the signed-in session.
        channel = ChannelManager.getInstance().getChannel("GooglePlus");
    }

    @After
    public void tearDown() {
        TestPlatform.stopServer();
    }

    private Account addGoogleAccount(String name, String id) {
        // Only the name and the Google ID are set; the last two arguments stay null.
        return TestPlatform.addGoogleAccount(activity, name, id, null, null);
    }

    private Result signIn() {
        final AtomicReference<Result> result = new AtomicReference<>();
        channel.signIn(new Session.ConnectToChannelListener() {
            @Override
            public void onConnect(Result answer, List connectOptions) {
                result.set(answer);
            }
        });
        assertTrue(TestPlatform.waitFor(TestPlatform.isSet(result)));
        return result.get();
    }

    private Result autoSignIn() {
        final AtomicReference<Result> result = new AtomicReference<>();
        channel.autoSignIn(new Session.ChannelSignInListener() {
            @Override
            public void onChannelSignIn(Result answer, String channelName) {
                // Checks the channel name on every callback before the result is recorded.
                assertEquals("GooglePlus", channelName);
                result.set(answer);
            }
        });
        assertTrue(TestPlatform.waitFor(TestPlatform.isSet(result)));
        return result.get();
    }

    /** The player the auth server links the Google ID to ("" for none). */
    private String linkedPlayer(String googleId) {
        final AtomicReference<String> playerID = new AtomicReference<>();
        // A GET to authUrl plus /channel/player, with the channel name and ID sent as parameters.
        new HttpAsyncTask(SessionImpl.getInstance().getUrl("authUrl") + "/channel/player", "GET").execute(
                Map.of("channelName", "GooglePlus", "channelID", googleId), new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String response) {
                        try {
                            // A reply that is not JSON or has no playerID becomes an
                            // AssertionError carrying the raw reply.
                            playerID.set(new JSONObject(response).getString("playerID"));
                        } catch (JSONException e) {
                            throw new AssertionError(response, e);
                        }
                    }
                });
        assertTrue(TestPlatform.waitFor(TestPlatform.isSet(playerID)));
        return playerID.get();
    }

    @Test
    public void signInLinksTheGoogleIdToThePlayer() {
        // With no Google account on the device, sign-in fails with 65537 and stores no channel ID.
        assertEquals(65537, signIn().getCode());
        assertNull(ChannelDataManager.getConnectedChannelID(activity, "GooglePlus"));

        addGoogleAccount("me@example.com", "g-1");
        assertTrue(signIn().isSuccess());
        // After success the stored channel ID is the account's Google ID, g-1, and a channel token
        // is stored too.
        assertEquals("g-1", ChannelDataManager.getConnectedChannelID(activity, "GooglePlus"));
        assertNotNull(ChannelDataManager.getChannelToken(activity, "GooglePlus"));
        // The server now links g-1 to the current player.
        assertEquals(SessionImpl.getInstance().getPlayerID(), linkedPlayer("g-1"));
    }

    @Test
    public void autoSignInNeedsTheConnectedGoogleAccount() {
        Account first = addGoogleAccount("me@example.com", "g-1");
        // An account on the device is not enough: before any explicit sign-in, auto sign-in fails
        // with 65537.
        assertEquals(65537, autoSignIn().getCode());

        assertTrue(signIn().isSuccess());
        assertTrue(autoSignIn().isSuccess());

        // Swapping the connected account for a different one makes auto sign-in fail again, so it
        // needs that same account and not just any Google account.
        AccountManager.get(activity).removeAccountExplicitly(first);
        addGoogleAccount("other@example.com", "g-2");
        assertEquals(65537, autoSignIn().getCode());
    }

    @Test
    public void signOutClearsTheChannelAndGoogle() {
        addGoogleAccount("me@example.com", "g-1");
        assertTrue(signIn().isSuccess());

        final AtomicReference<Result> result = new AtomicReference<>();
        // The disconnect goes through Session by channel name and is routed to this GooglePlus
        // channel.
        Session.getInstance().disconnectFromChannel("GooglePlus", new Session.DisconnectFromChannelListener() {
            @Override
            public void onDisconnect(Result answer) {
                result.set(answer);
            }
        });
        assertTrue(TestPlatform.waitFor(TestPlatform.isSet(result)));
        assertTrue(result.get().isSuccess());
        assertNull(ChannelDataManager.getConnectedChannelID(activity, "GooglePlus"));
        assertNull(ChannelDataManager.getChannelToken(activity, "GooglePlus"));
        // Google's own last signed-in account is cleared as well, not only the SDK's storage.
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        // With both cleared, auto sign-in can no longer resume the channel.
        assertFalse(autoSignIn().isSuccess());
    }
}
