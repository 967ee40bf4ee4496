package com.zalvovan.googleplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;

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
        channel = ChannelManager.getInstance().getChannel("GooglePlus");
    }

    @After
    public void tearDown() {
        TestPlatform.stopServer();
    }

    private Account addGoogleAccount(String name, String id) {
        Account account = new Account(name, "com.google");
        Bundle profile = new Bundle();
        profile.putString("id", id);
        AccountManager.get(activity).addAccountExplicitly(account, null, profile);
        return account;
    }

    private Result signIn() {
        AtomicReference<Result> result = new AtomicReference<>();
        channel.signIn((answer, options) -> result.set(answer));
        assertTrue(TestPlatform.waitFor(() -> result.get() != null));
        return result.get();
    }

    private Result autoSignIn() {
        AtomicReference<Result> result = new AtomicReference<>();
        channel.autoSignIn((answer, channelName) -> {
            assertEquals("GooglePlus", channelName);
            result.set(answer);
        });
        assertTrue(TestPlatform.waitFor(() -> result.get() != null));
        return result.get();
    }

    /** The player the auth server links the Google ID to ("" for none). */
    private String linkedPlayer(String googleId) {
        AtomicReference<String> playerID = new AtomicReference<>();
        new HttpAsyncTask(SessionImpl.getInstance().getUrl("authUrl") + "/channel/player", "GET").execute(
                Map.of("channelName", "GooglePlus", "channelID", googleId), (result, response) -> {
                    try {
                        playerID.set(new JSONObject(response).getString("playerID"));
                    } catch (JSONException e) {
                        throw new AssertionError(response, e);
                    }
                });
        assertTrue(TestPlatform.waitFor(() -> playerID.get() != null));
        return playerID.get();
    }

    @Test
    public void signInLinksTheGoogleIdToThePlayer() {
        assertEquals(65537, signIn().getCode());
        assertNull(ChannelDataManager.getConnectedChannelID(activity, "GooglePlus"));

        addGoogleAccount("me@example.com", "g-1");
        assertTrue(signIn().isSuccess());
        assertEquals("g-1", ChannelDataManager.getConnectedChannelID(activity, "GooglePlus"));
        assertNotNull(ChannelDataManager.getChannelToken(activity, "GooglePlus"));
        assertEquals(SessionImpl.getInstance().getPlayerID(), linkedPlayer("g-1"));
    }

    @Test
    public void autoSignInNeedsTheConnectedGoogleAccount() {
        Account first = addGoogleAccount("me@example.com", "g-1");
        assertEquals(65537, autoSignIn().getCode());

        assertTrue(signIn().isSuccess());
        assertTrue(autoSignIn().isSuccess());

        AccountManager.get(activity).removeAccountExplicitly(first);
        addGoogleAccount("other@example.com", "g-2");
        assertEquals(65537, autoSignIn().getCode());
    }

    @Test
    public void signOutClearsTheChannelAndGoogle() {
        addGoogleAccount("me@example.com", "g-1");
        assertTrue(signIn().isSuccess());

        AtomicReference<Result> result = new AtomicReference<>();
        Session.getInstance().disconnectFromChannel("GooglePlus", result::set);
        assertTrue(TestPlatform.waitFor(() -> result.get() != null));
        assertTrue(result.get().isSuccess());
        assertNull(ChannelDataManager.getConnectedChannelID(activity, "GooglePlus"));
        assertNull(ChannelDataManager.getChannelToken(activity, "GooglePlus"));
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        assertFalse(autoSignIn().isSuccess());
    }
}
