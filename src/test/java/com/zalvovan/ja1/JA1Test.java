/*
 * Tests JA1 account transfer by code and password across simulated devices: one install registers
 * a generated code, another verifies it and loads the first player. signInNewDevice simulates
 * another device by clearing the session preferences before signing in, so each call yields a new
 * player on the local GameServer. The listener APIs are wrapped into blocking helpers through
 * await, and logs counts the platform logs the server has received. Further tests cover
 * client-side checks that send nothing, duplicate codes, wrong passwords, loading a player who has
 * already moved, and calls made before sign-in.
 */
package com.zalvovan.ja1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.zalvovan.JA1;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.core.SessionImpl;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.GameServer;
import testsupport.TestPlatform;

@RunWith(RobolectricTestRunner.class)
public class JA1Test {
    /**
     * Eleven characters, above the 8-character minimum that the client checks accept.
     */
    private static final String PASSWORD = "pass-word-1";

    private GameServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = TestPlatform.startServer();
        activity = TestPlatform.launch();
    }

    @After
    public void tearDown() {
        TestPlatform.stopServer();
    }

    @Test
    public void registerOnOneDeviceThenVerifyAndLoadOnAnother() throws Exception {
        // Clears the stored JA1 version before the first sign-in, which the 6/1 count at the end
        // relies on.
        JA1DataManager.setVersion(activity, null);
        String playerA = signInNewDevice();

        String code = JA1.generateCode();
        assertTrue(code, code.matches("[A-HJ-NP-Z2-9]{10}"));
        assertEquals(0, regist(code, PASSWORD).getCode());
        // The server reports back the code just registered for this player.
        Object[] registered = registeredCode();
        assertEquals(0, ((Result) registered[0]).getCode());
        assertEquals(code, registered[1]);

        String playerB = signInNewDevice();
        assertNotEquals(playerA, playerB);
        // Verifying on device B names player A as targetPID, with region "local" and the seq that
        // load needs.
        JSONObject target = verify(code, PASSWORD, 0);
        assertEquals(playerA, target.getString("targetPID"));
        assertEquals("local", target.getString("targetRegion"));
        // Loading A's ID with that seq switches the session over to player A.
        assertEquals(0, load(playerA, target.getLong("seq")).getCode());
        assertEquals(playerA, SessionImpl.getInstance().getPlayerID());

        // the transfer logs 1/40..43, and the new-version log once
        assertTrue(TestPlatform.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return logs("6", "1") == 1 && logs("1", "40") == 1
                        && logs("1", "41") == 1 && logs("1", "42") == 1 && logs("1", "43") == 1;
            }
        }));
    }

    @Test
    public void clientChecksAnswerTheirCodesAndSendNothing() throws Exception {
        signInNewDevice();
        String code = JA1.generateCode();

        // Both a null and an empty code fail the parameter check.
        assertEquals(JA1.INVALID_CODE_PARAM, regist(null, PASSWORD).getCode());
        assertEquals(JA1.INVALID_CODE_PARAM, regist("", PASSWORD).getCode());
        // One character short gives the length error.
        assertEquals(JA1.INVALID_CODE_LENGTH, regist(code.substring(1), PASSWORD).getCode());
        assertEquals(JA1.INVALID_CODE_UNUSABLE_CHAR, regist("ABCDEFGHJ0", PASSWORD).getCode());
        // A 0 is refused, and so are lower-case letters, so only the upper-case generator alphabet
        // passes.
        assertEquals(JA1.INVALID_CODE_UNUSABLE_CHAR, regist("abcdefghjk", PASSWORD).getCode());
        assertEquals(JA1.INVALID_PASSWORD_PARAM, regist(code, null).getCode());
        // Seven characters fail the password length check.
        assertEquals(JA1.INVALID_PASSWORD_LENGTH, regist(code, "1234567").getCode());
        // An empty password fails verification with INVALID_PASSWORD_PARAM and no JSON.
        assertNull(verify(code, "", JA1.INVALID_PASSWORD_PARAM));

        // the minimum length passes the checks: the server answers that it knows no such code
        assertNull(verify(code, "12345678", JA1.NOT_FOUND_CODE));
        // and none of the refused registrations reached it
        assertEquals(JA1.NOT_FOUND_CODE, ((Result) registeredCode()[0]).getCode());
    }

    @Test
    public void duplicateCodeAndWrongPasswordAreRefused() throws Exception {
        signInNewDevice();
        String code = JA1.generateCode();
        assertEquals(0, regist(code, PASSWORD).getCode());

        signInNewDevice();
        // A second player cannot register a code that is already taken, whatever password comes
        // with it.
        assertEquals(JA1.DUPLICATE_CODE, regist(code, "another-pass").getCode());
        // A wrong password answers NOT_FOUND_CODE, the same as an unknown code, and gives no JSON.
        assertNull(verify(code, PASSWORD + "x", JA1.NOT_FOUND_CODE));
    }

    @Test
    public void loadOfMovedPlayerAnswersMovedOtherDevice() throws Exception {
        String playerA = signInNewDevice();
        String code = JA1.generateCode();
        assertEquals(0, regist(code, PASSWORD).getCode());
        signInNewDevice();
        // Player B moves onto A with a seq from a fresh verify.
        assertEquals(0, load(playerA, verify(code, PASSWORD, 0).getLong("seq")).getCode());

        String playerC = signInNewDevice();
        JSONObject target = verify(code, PASSWORD, 0);
        // Once A has moved, a new device loading A gets MOVED_OTHER_DEVICE and stays player C.
        assertEquals(JA1.MOVED_OTHER_DEVICE, load(playerA, target.getLong("seq")).getCode());
        assertEquals(playerC, SessionImpl.getInstance().getPlayerID());
    }

    @Test
    public void callsBeforeSignInFail() throws Exception {
        Session.createSession(activity);

        // generateCode needs no sign-in; without the constants the code has the default length
        String code = JA1.generateCode();
        assertEquals(8, code.length());
        // Before sign-in every server call answers 196609, verify with null JSON.
        assertEquals(196609, regist(code, PASSWORD).getCode());
        assertNull(verify(code, PASSWORD, 196609));
        assertEquals(196609, load("P1", 1).getCode());
        assertEquals(196609, ((Result) registeredCode()[0]).getCode());
    }

    /** Signs in as a device with no stored device key, i.e. another device; its player ID. */
    private String signInNewDevice() {
        // Clearing the session preferences removes the stored device key, which is what makes the
        // next sign-in a new player.
        activity.getSharedPreferences("com.zalvovan.session", Context.MODE_PRIVATE).edit().clear().commit();
        TestPlatform.signIn(activity, server);
        return SessionImpl.getInstance().getPlayerID();
    }

    /** The registered code's result and code. */
    private static Object[] registeredCode() {
        final AtomicReference<Object[]> got = new AtomicReference<>();
        JA1.requestRegisteredCode(new JA1.OnGetCodeListener() {
            @Override
            public void onGetCode(Result result, String code) {
                // Packs the result and the code together so the test can read both.
                got.set(new Object[] {result, code});
            }
        });
        return await(got);
    }

    private static Result regist(String code, String password) {
        final AtomicReference<Result> got = new AtomicReference<>();
        JA1.registCode(code, password, new JA1.OnSetCodeListener() {
            @Override
            public void onSetCode(Result result) {
                got.set(result);
            }
        });
        return await(got);
    }

    /** Verifies, expecting the result code expected; the verify JSON. */
    private static JSONObject verify(String code, String password, int expected) {
        final AtomicReference<Result> got = new AtomicReference<>();
        final AtomicReference<JSONObject> data = new AtomicReference<>();
        JA1.verifyCode(code, password, new JA1.OnVerifyListener() {
            @Override
            public void onVerify(Result result, JSONObject json) {
                data.set(json);
                got.set(result);
            }
        });
        // await's Result string serves as the failure message, so a mismatch shows the whole
        // Result.
        assertEquals(await(got).toString(), expected, got.get().getCode());
        return data.get();
    }

    private static Result load(String playerId, long seq) {
        final AtomicReference<Result> got = new AtomicReference<>();
        // Always uses LOAD_TYPE_MOVE.
        JA1.loadPlayerID(JA1.LOAD_TYPE_MOVE, playerId, seq, new JA1.OnLoadListener() {
            @Override
            public void onLoad(Result result) {
                got.set(result);
            }
        });
        return await(got);
    }

    /** Waits until got is set; its value. */
    private static <T> T await(AtomicReference<T> got) {
        // Fails the test if the listener is never called within waitFor's limit.
        assertTrue(TestPlatform.waitFor(TestPlatform.isSet(got)));
        return got.get();
    }

    /** How many platform logs with this code and sub code the server holds (JA1's only for 6). */
    private long logs(String code, String subCode) {
        long count = 0;
        for (Map<String, String> log : server.logs()) {
            if (code.equals(log.get("code")) && subCode.equals(log.get("subCode"))
                    && (!"6".equals(code) || String.valueOf(log.get("desc")).contains("\"JA1\""))) {
                count++;
            }
        }
        return count;
    }
}
