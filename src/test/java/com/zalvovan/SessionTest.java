/*
 * Checks session sign-in against a local GameServer: the player ID and game token the SDK keeps,
 * and the URLs it takes from the server's constants. It then checks that a new session starts
 * without a token, yet the same install signs back in as the same player with a new token. Other
 * tests cover the failure code when the server is unreachable, and disconnectFromChannel for a
 * channel with a stored ID versus one with none. Listener results are caught in AtomicReferences
 * and polled with TestPlatform.waitFor.
 */
package com.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalvovan.core.SessionImpl;
import com.zalvovan.storage.ChannelDataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.GameServer;
import testsupport.TestPlatform;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @After
    public void tearDown() {
        TestPlatform.stopServer();
    }

    @Test
    public void signInKeepsPlayerAndTokenAndTheDeviceStaysThatPlayer() {
        GameServer server = TestPlatform.startServer();
        Activity activity = TestPlatform.launch();
        TestPlatform.signIn(activity, server);

        SessionImpl session = SessionImpl.getInstance();
        String playerID = session.getPlayerID();
        String gameToken = session.getGameToken();
        assertNotNull(playerID);
        // The server maps the token back to this player, so the kept token is the one the server
        // issued.
        assertEquals(playerID, server.playerForToken(gameToken));
        // authUrl resolves to the server's base URL plus /auth.
        assertEquals(server.getBaseUrl() + "/auth", session.getUrl("authUrl"));

        // a new session forgets the player; the same install signs in as the same player
        Session.createSession(activity);
        assertNull(SessionImpl.getInstance().getGameToken());
        TestPlatform.signIn(activity, server);
        assertEquals(playerID, SessionImpl.getInstance().getPlayerID());
        // Every sign-in gets a new game token even though the player stays the same.
        assertNotEquals(gameToken, SessionImpl.getInstance().getGameToken());
    }

    @Test
    public void signInWithTheServerDownFailsWith65539() {
        // Starts a server only to learn its GMC2 URL, then stops it, so the address set below
        // points at nothing when sign-in runs.
        String gmc2Url = TestPlatform.startServer().getGmc2Url();
        TestPlatform.stopServer();
        Configuration.setGMC2Url(gmc2Url);
        Session.createSession(TestPlatform.launch());

        final AtomicReference<Result> result = new AtomicReference<>();
        Session.signIn(new Session.SignInListener() {
            @Override
            public void onSignIn(Result signedIn) {
                result.set(signedIn);
            }
        });
        assertTrue(TestPlatform.waitFor(TestPlatform.isSet(result)));
        assertEquals(65539, result.get().getCode());
        // A failed sign-in leaves no game token behind.
        assertNull(SessionImpl.getInstance().getGameToken());
    }

    @Test
    public void disconnectFromChannelSignsOutARegisteredChannelOnly() {
        // No server is started here; the Twitter disconnect below succeeds with only the stored
        // channel ID.
        Activity activity = TestPlatform.launch();
        Session.createSession(activity);
        ChannelDataManager.setConnectedChannelID(activity, "Twitter", "tw-1");
        final AtomicReference<Result> twitter = new AtomicReference<>();
        final AtomicReference<Result> unknown = new AtomicReference<>();

        Session.getInstance().disconnectFromChannel("Twitter", disconnect(twitter));
        // Kakao has no stored channel ID and is answered with 196610.
        Session.getInstance().disconnectFromChannel("Kakao", disconnect(unknown));

        assertTrue(TestPlatform.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return twitter.get() != null && unknown.get() != null;
            }
        }));
        assertEquals(0, twitter.get().getCode());
        // A successful disconnect also removes the stored channel ID.
        assertNull(ChannelDataManager.getConnectedChannelID(activity, "Twitter"));
        assertEquals(196610, unknown.get().getCode());
    }

    /**
     * Adapts a disconnect callback into the given reference, which waitFor then polls.
     */
    private static Session.DisconnectFromChannelListener disconnect(final AtomicReference<Result> result) {
        return new Session.DisconnectFromChannelListener() {
            @Override
            public void onDisconnect(Result disconnected) {
                result.set(disconnected);
            }
        };
    }
}
