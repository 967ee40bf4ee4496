/*
 * Exercises the Unity entry points for character authentication against a local GameServer. Each
 * test starts the server, launches an activity and signs in itself through TestPlatform, then
 * calls the static nmg_charauth_* methods. An execute call returns 0 when it accepts the request.
 * Its outcome arrives later as a Unity message carrying the handler number passed in, which the
 * response helper polls for. getToken and getValues answer at once with JSON strings that match
 * the data of the last successful execute.
 */
package com.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.zalvovan.unity.NMGCharAuthUnity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import standin.GameServer;
import testsupport.TestPlatform;

@RunWith(RobolectricTestRunner.class)
public class CharAuthTest {
    private GameServer server;
    private Activity activity;

    @Before
    public void setUp() {
        // Server and activity are fresh for every test, and tests sign in themselves so that
        // executeBeforeSignInSendsNothing can stay signed out.
        server = TestPlatform.startServer();
        activity = TestPlatform.launch();
    }

    @After
    public void tearDown() {
        TestPlatform.stopServer();
    }

    @Test
    public void executeIssuesTokenThatGetTokenAndGetValuesShow() throws Exception {
        TestPlatform.signIn(activity, server);

        // Action 1 with a characterId; 0 only means the call was accepted, and the real answer
        // comes as the message for handler 11.
        assertEquals(0, NMGCharAuthUnity.nmg_charauth_execute(1, "{\"characterId\":\"hero-1\"}", 11));
        JSONObject response = response(11);
        assertEquals(200, response.getInt("resultCode"));
        JSONObject data = response.getJSONObject("resultData");
        assertEquals("hero-1", data.getString("characterId"));

        JSONObject token = new JSONObject(NMGCharAuthUnity.nmg_charauth_getToken());
        assertEquals(data.getString("accessToken"), token.getString("accessToken"));
        // expiresIn is 3600 here and again in getValues, so both read the same stored token.
        assertEquals(3600, token.getLong("expiresIn"));
        assertEquals(data.getString("userKey"), token.getString("userKey"));

        JSONObject values = new JSONObject(
                NMGCharAuthUnity.nmg_charauth_getValues("[\"AccessToken\", \"userKey\", \"expiresIn\", \"nickname\"]"));
        assertEquals(data.getString("accessToken"), values.getString("AccessToken"));
        assertEquals(data.getString("userKey"), values.getString("userKey"));
        assertEquals(3600, values.getLong("expiresIn"));
        assertEquals("NotFound", values.getString("nickname"));
    }

    @Test
    public void failuresReachUnityAsResponses() throws Exception {
        TestPlatform.signIn(activity, server);
        // An unknown action (99) is still accepted with 0; the failure reaches Unity as a 400
        // response that has no resultData.
        assertEquals(0, NMGCharAuthUnity.nmg_charauth_execute(99, "{}", 21));
        JSONObject unknownAction = response(21);
        assertEquals(400, unknownAction.getInt("resultCode"));
        assertFalse(unknownAction.has("resultData"));

        // an answer that is not JSON (the game-guide page)
        server.constants().put("charAuthUrl", server.getBaseUrl() + "/gameguide");
        // Signs in again after changing the server constant, so the execute below is sent to the
        // /gameguide page.
        TestPlatform.signIn(activity, server);
        assertEquals(0, NMGCharAuthUnity.nmg_charauth_execute(1, "{\"characterId\":\"hero-1\"}", 22));
        // A body that is not JSON comes back to Unity as result code 196613.
        assertEquals(196613, response(22).getInt("resultCode"));

        TestPlatform.stopServer();
        // With the server stopped, execute is still accepted, and the connection failure arrives
        // as result code 65539.
        assertEquals(0, NMGCharAuthUnity.nmg_charauth_execute(1, "{\"characterId\":\"hero-1\"}", 23));
        assertEquals(65539, response(23).getInt("resultCode"));
    }

    @Test
    public void executeBeforeSignInSendsNothing() {
        Session.createSession(activity);

        // Before sign-in the call is refused at once with a non-zero return, and idling the main
        // looper lets any posted message arrive before the check that none carries handler 31.
        assertNotEquals(0, NMGCharAuthUnity.nmg_charauth_execute(1, "{\"characterId\":\"hero-1\"}", 31));
        shadowOf(Looper.getMainLooper()).idle();
        for (JSONObject message : TestPlatform.nmgMessages()) {
            assertNotEquals(31, message.optInt("handlerNum"));
        }
    }

    @Test
    public void paramsOrKeysThatAreNotJson() throws Exception {
        TestPlatform.signIn(activity, server);

        // sent with no params: the server answers that the character is missing
        assertEquals(0, NMGCharAuthUnity.nmg_charauth_execute(1, "not json", 41));
        JSONObject response = response(41);
        assertEquals(400, response.getInt("resultCode"));
        // The resultMessage is the server's own text, passed through unchanged.
        assertEquals("params.characterId is required", response.getString("resultMessage"));

        // Keys that are not a JSON array give an empty object, not an error.
        assertEquals("{}", NMGCharAuthUnity.nmg_charauth_getValues("not json"));
    }

    /** The response in the Unity message with this handler number. */
    private static JSONObject response(final int handlerNum) {
        // A one-element array lets the anonymous supplier pass the match out, since it may only
        // capture effectively final locals.
        final JSONObject[] found = new JSONObject[1];
        // assertTrue fails the test when waitFor gives false.
        assertTrue(TestPlatform.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                for (JSONObject message : TestPlatform.nmgMessages()) {
                    if (message.optInt("handlerNum") == handlerNum) {
                        // optJSONObject yields null for a message with no response object, so
                        // callers may receive null.
                        found[0] = message.optJSONObject("response");
                        return true;
                    }
                }
                return false;
            }
        }));
        return found[0];
    }
}
