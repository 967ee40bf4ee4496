/*
 * Tests ChannelManager's player lookup by channel ID and LogImpl's platform log posting for a
 * session signed in to a local GameServer. request wraps the asynchronous
 * requestPlayerInfoByChannelID in a blocking call and returns the Result and the option list as a
 * pair. Configuration.setUseLog is global state that the log test changes, so tearDown turns it
 * back on.
 */
package com.zalvovan.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.zalvovan.Configuration;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.storage.ChannelDataManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.GameServer;
import testsupport.TestPlatform;

@RunWith(RobolectricTestRunner.class)
public class ChannelManagerTest {
    private GameServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = TestPlatform.startServer();
        activity = TestPlatform.launch();
        TestPlatform.signIn(activity, server);
    }

    @After
    public void tearDown() {
        // Restores the global log flag even when the log test fails between its two setUseLog
        // calls.
        Configuration.setUseLog(true);
        TestPlatform.stopServer();
    }

    private Object[] request(String channelID) {
        // Holds the callback's Result and option list together as one array.
        final AtomicReference<Object[]> answer = new AtomicReference<>();
        ChannelManager.getInstance().requestPlayerInfoByChannelID("Twitter", channelID,
                new Session.ConnectToChannelListener() {
                    @Override
                    public void onConnect(Result result, List options) {
                        answer.set(new Object[] {result, options});
                    }
                });
        assertTrue(TestPlatform.waitFor(TestPlatform.isSet(answer)));
        return answer.get();
    }

    @Test
    public void channelIDLinksToThePlayerAndAnotherPlayerGetsTheOptions() {
        String first = SessionImpl.getInstance().getPlayerID();
        ChannelDataManager.setConnectedChannelID(activity, "Twitter", "tw-7");
        // The first request links tw-7 to this player, and asking again for the same player still
        // answers 0.
        assertEquals(0, ((Result) request("tw-7")[0]).getCode());
        assertEquals(0, ((Result) request("tw-7")[0]).getCode());

        // another install: a new player, whose lookup finds the first one
        activity.getSharedPreferences("com.zalvovan.session", Context.MODE_PRIVATE).edit().clear().commit();
        TestPlatform.signIn(activity, server);
        String second = SessionImpl.getInstance().getPlayerID();
        Object[] other = request("tw-7");
        // A channel ID linked to another player answers 65538, and the options list the earlier
        // player first, then the current one.
        assertEquals(65538, ((Result) other[0]).getCode());
        assertEquals(Arrays.asList(first, second), (List<?>) other[1]);
    }

    @Test
    public void platformLogIsPostedOnlyWhileUseLogIsOn() throws Exception {
        Map<String, Object> desc = new HashMap<>();
        desc.put("kitName", "Twitter");
        Configuration.setUseLog(false);
        // Sent while logging is off, so it must never reach the server.
        LogImpl.getInstance().sendPlatformLog(6, 1, desc);
        Configuration.setUseLog(true);
        LogImpl.getInstance().sendPlatformLog(1, 40, desc);

        assertTrue(TestPlatform.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return !server.logs().isEmpty();
            }
        }));
        // Waits a further 200 ms after the first log arrives, so a late log from the first call
        // would show up before the count.
        Thread.sleep(200);
        assertEquals(1, server.logs().size());
        Map<String, String> log = server.logs().get(0);
        // The server keeps each field as a string, and desc holds the map as JSON text.
        assertEquals("1/40", log.get("code") + "/" + log.get("subCode"));
        // The player ID is added from the current session, not from desc.
        assertEquals(SessionImpl.getInstance().getPlayerID(), log.get("playerID"));
        assertEquals("Twitter", new JSONObject(log.get("desc")).getString("kitName"));
    }
}
