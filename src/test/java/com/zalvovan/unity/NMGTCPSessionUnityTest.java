/*
 * Exercises the nmg_tcpsession_ bridge against a game server that TestPlatform starts and signs in
 * to before each test; after each test the session is disconnected, both listeners are removed and
 * the server is stopped. Session events such as onConnected, onDisconnected and onReconnect go to
 * SESSION_HANDLER, and execute answers go to EXECUTE_HANDLER, all arriving in
 * TestPlatform.nmgMessages(). Answers come back asynchronously, so tests wait through await. It
 * scans only messages added after it starts and matches on the ResponseType field or on the
 * requestID inside responseDictionary.
 */
package com.zalvovan.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalvovan.core.SessionImpl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import standin.GameServer;
import standin.SessionServer;
import testsupport.TestPlatform;

@RunWith(RobolectricTestRunner.class)
public class NMGTCPSessionUnityTest {
    /**
     * These are the handler numbers as Unity would register them; tests check that messages carry
     * them back, and tearDown removes listeners by these same numbers.
     */
    private static final int SESSION_HANDLER = 7;
    private static final int EXECUTE_HANDLER = 9;

    private GameServer server;

    @Before
    public void setUp() {
        // Each test gets a fresh server and a launched, signed-in activity before any connect.
        server = TestPlatform.startServer();
        TestPlatform.signIn(TestPlatform.launch(), server);
    }

    @After
    public void tearDown() {
        // Disconnect runs before the listeners are removed and the server stops, so no session
        // outlives the test; where there is nothing to undo, these calls just return false.
        NMGTCPSessionUnity.nmg_tcpsession_disconnect();
        NMGTCPSessionUnity.nmg_tcpsession_removeTCPSessionListener(SESSION_HANDLER);
        NMGTCPSessionUnity.nmg_tcpsession_removeTCPSessionExecuteListener(EXECUTE_HANDLER);
        TestPlatform.stopServer();
    }

    @Test
    public void connectWithUserDataReportsTheSessionID() throws Exception {
        assertTrue(NMGTCPSessionUnity.nmg_tcpsession_setTCPSessionListener(SESSION_HANDLER));
        // Setting the listener does not connect by itself.
        assertFalse(NMGTCPSessionUnity.nmg_tcpsession_isConnected());

        // A return of 0 means the connect started; the connection itself is reported later by
        // onConnected.
        assertEquals(0, NMGTCPSessionUnity.nmg_tcpsession_connectWithUserData("{\"nickname\":\"kim\",\"level\":3}"));
        JSONObject connected = awaitSessionEvent("onConnected");
        assertEquals(SESSION_HANDLER, connected.getInt("handlerNum"));
        // The session ID the server assigns begins with "session-".
        assertTrue(connected.getString("sessionID").startsWith("session-"));
        assertTrue(NMGTCPSessionUnity.nmg_tcpsession_isConnected());

        // a second connect while connected does not start
        assertNotEquals(0, NMGTCPSessionUnity.nmg_tcpsession_connectWithUserData(null));
    }

    @Test
    public void executeStoresThenReadsProperties() throws Exception {
        connect();
        assertTrue(NMGTCPSessionUnity.nmg_tcpsession_setTCPSessionExecuteListener(EXECUTE_HANDLER));

        // execute returns a positive request ID at once; the later answer carries the same ID in
        // responseDictionary, which awaitAnswer matches.
        int stored = NMGTCPSessionUnity.nmg_tcpsession_execute(SessionServer.ACTION_SET_PROPERTIES,
                "{\"propertyList\":[{\"key\":\"level\",\"value\":7},{\"key\":\"name\",\"value\":\"kim\"}]}");
        assertTrue(stored > 0);
        JSONObject storeAnswer = awaitAnswer(stored);
        assertEquals(EXECUTE_HANDLER, storeAnswer.getInt("handlerNum"));
        // responseType echoes the action that was executed.
        assertEquals(SessionServer.ACTION_SET_PROPERTIES, storeAnswer.getInt("responseType"));
        assertEquals(0, storeAnswer.getJSONObject("responseDictionary").getJSONObject("result").getInt("code"));

        int read = NMGTCPSessionUnity.nmg_tcpsession_execute(SessionServer.ACTION_GET_PROPERTIES, "{}");
        JSONObject dictionary = awaitAnswer(read).getJSONObject("responseDictionary");
        assertEquals(0, dictionary.getJSONObject("result").getInt("code"));
        JSONArray properties = dictionary.getJSONArray("propertyList");
        // Properties are read back in the order they were stored, with their value types kept:
        // level as the number 7 and name as a string.
        assertEquals(2, properties.length());
        assertEquals("level", properties.getJSONObject(0).getString("key"));
        assertEquals(7, properties.getJSONObject(0).getInt("value"));
        assertEquals("kim", properties.getJSONObject(1).getString("value"));
    }

    @Test
    public void executeBeforeConnectAndConnectWithoutSignInAreRefused() {
        // Before any connect, execute returns a negative number instead of a request ID.
        assertTrue(NMGTCPSessionUnity.nmg_tcpsession_execute(SessionServer.ACTION_GET_PROPERTIES, "{}") < 0);

        // After SessionImpl.createInstance(), connect is refused with a non-zero return and the
        // session stays disconnected.
        SessionImpl.createInstance();
        assertNotEquals(0, NMGTCPSessionUnity.nmg_tcpsession_connectWithUserData(null));
        assertFalse(NMGTCPSessionUnity.nmg_tcpsession_isConnected());
    }

    @Test
    public void disconnectReportsOnDisconnectedAndARemovedListenerHearsNothing() throws Exception {
        connect();
        // disconnect returns true while a session is open and reports onDisconnected to the
        // session handler; a second call finds nothing to close and returns false.
        assertTrue(NMGTCPSessionUnity.nmg_tcpsession_disconnect());
        awaitSessionEvent("onDisconnected");
        assertFalse(NMGTCPSessionUnity.nmg_tcpsession_isConnected());
        assertFalse(NMGTCPSessionUnity.nmg_tcpsession_disconnect());

        connect();
        // the bridge removes with a new listener object: the one set is cleared all the same
        assertTrue(NMGTCPSessionUnity.nmg_tcpsession_removeTCPSessionListener(SESSION_HANDLER));
        // A second remove finds no listener and returns false.
        assertFalse(NMGTCPSessionUnity.nmg_tcpsession_removeTCPSessionListener(SESSION_HANDLER));
        // The count before disconnect is the baseline; idling the main looper afterwards flushes
        // any pending delivery, so an equal count shows the removed listener heard nothing.
        int heard = TestPlatform.nmgMessages().size();
        assertTrue(NMGTCPSessionUnity.nmg_tcpsession_disconnect());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(heard, TestPlatform.nmgMessages().size());
    }

    @Test
    public void invalidUserDataStillConnectsAndInvalidParamsFailOnTheServer() throws Exception {
        NMGTCPSessionUnity.nmg_tcpsession_setTCPSessionListener(SESSION_HANDLER);
        // Unreadable user data does not block the connect: it still returns 0 and reports
        // onConnected.
        assertEquals(0, NMGTCPSessionUnity.nmg_tcpsession_connectWithUserData("not json"));
        awaitSessionEvent("onConnected");
        NMGTCPSessionUnity.nmg_tcpsession_setTCPSessionExecuteListener(EXECUTE_HANDLER);

        // unparsable params leave the map empty; an element that is not an object sends the list as
        // null: either way the store lacks its list
        for (String params : new String[] {"{oops", "{\"propertyList\":[1]}"}) {
            int request = NMGTCPSessionUnity.nmg_tcpsession_execute(SessionServer.ACTION_SET_PROPERTIES, params);
            JSONObject result = awaitAnswer(request).getJSONObject("responseDictionary").getJSONObject("result");
            // Both cases fail on the server with a non-zero code and the same message.
            assertNotEquals(0, result.getInt("code"));
            assertEquals("propertyList missing", result.getString("message"));
        }
    }

    @Test
    public void droppedConnectionIsReopenedAndReportsOnReconnect() throws Exception {
        connect();
        // Dropping the server's connections while the session is open makes the session reconnect
        // by itself; it reports onReconnect with cause 1 and stays connected.
        SessionServer.dropConnections(server);
        JSONObject reconnect = awaitSessionEvent("onReconnect");
        assertEquals(1, reconnect.getInt("cause"));
        assertTrue(NMGTCPSessionUnity.nmg_tcpsession_isConnected());

        NMGTCPSessionUnity.nmg_tcpsession_setTCPSessionExecuteListener(EXECUTE_HANDLER);
        // A request after the reconnect still succeeds, showing the reopened connection carries
        // traffic.
        int read = NMGTCPSessionUnity.nmg_tcpsession_execute(SessionServer.ACTION_GET_PROPERTIES, "{}");
        assertEquals(0, awaitAnswer(read).getJSONObject("responseDictionary").getJSONObject("result").getInt("code"));
    }

    @Test
    public void connectionThatCannotBeReopenedReportsOnDisconnected() throws Exception {
        connect();
        // With the server stopped there is nothing to reconnect to, so the session reports
        // onDisconnected and later executes return a negative number.
        server.stop();
        awaitSessionEvent("onDisconnected");
        assertFalse(NMGTCPSessionUnity.nmg_tcpsession_isConnected());
        assertTrue(NMGTCPSessionUnity.nmg_tcpsession_execute(SessionServer.ACTION_GET_PROPERTIES, "{}") < 0);
    }

    /** Sets the session listener and connects. */
    private static void connect() {
        NMGTCPSessionUnity.nmg_tcpsession_setTCPSessionListener(SESSION_HANDLER);
        assertEquals(0, NMGTCPSessionUnity.nmg_tcpsession_connectWithUserData(null));
        // Waiting for onConnected lets callers execute straight away.
        awaitSessionEvent("onConnected");
    }

    /**
     * Waits for the next session event whose ResponseType equals type, for example "onConnected".
     */
    private static JSONObject awaitSessionEvent(final String type) {
        return await(new Predicate<JSONObject>() {
            @Override
            public boolean test(JSONObject message) {
                return type.equals(message.optString("ResponseType"));
            }
        });
    }

    /**
     * Waits for the execute answer whose responseDictionary carries this requestID; the has check
     * skips messages without responseDictionary before optJSONObject is read.
     */
    private static JSONObject awaitAnswer(final int requestID) {
        return await(new Predicate<JSONObject>() {
            @Override
            public boolean test(JSONObject message) {
                return message.has("responseDictionary")
                        && message.optJSONObject("responseDictionary").optInt("requestID") == requestID;
            }
        });
    }

    /** The first message from now on that Unity hears and wanted accepts. */
    private static JSONObject await(final Predicate<JSONObject> wanted) {
        // Starting from the current size skips messages already heard, so an earlier matching
        // event is never returned.
        final int from = TestPlatform.nmgMessages().size();
        // A one-element array lets the anonymous supplier hand back the match, because captured
        // locals must be effectively final.
        final JSONObject[] found = new JSONObject[1];
        assertTrue("Unity heard no such message", TestPlatform.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                List<JSONObject> messages = TestPlatform.nmgMessages();
                // Each poll rescans from the start index, and the first matching message in
                // arrival order wins.
                for (JSONObject message : messages.subList(from, messages.size())) {
                    if (wanted.test(message)) {
                        found[0] = message;
                        return true;
                    }
                }
                return false;
            }
        }));
        return found[0];
    }
}
