/*
 * Each public call first sends the new-version log when needed, then needs a game token, and for
 * code calls a well-formed code and password; a failed check answers the listener at once on the
 * calling thread. Otherwise the request goes through JA1Network with the session's game token,
 * device key and player ID and the configured game code. Every reply passes through toResult,
 * which maps the auth server's errorCode 1, 2 and 3 to JA1's own result codes. On success each
 * call writes a JA1Log entry; verification hands back the target player's ID, seq and region, and
 * loading replaces the session's player ID.
 */
package com.zalvovan.ja1;

import android.content.Context;
import android.text.TextUtils;

import com.zalvovan.JA1;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.ChannelNetwork;
import com.zalvovan.network.HttpAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

/**
 * Transfer codes: a player registers a code and password on one device, and another device
 * verifies them and loads (moves or copies) that player. There is one instance, reached through
 * getInstance.
 */
public class JA1Impl {
    /**
     * isNewVersion compares this value with the stored one (JA1DataManager reports "1.0.0" while
     * none is stored), so changing it makes the next call send the new-version log once.
     */
    public static final String VERSION = "1.1.0.4300.1";

    private static final String TAG = JA1Impl.class.getSimpleName();

    /** The characters a code may hold: upper-case letters and digits without 0, 1, I and O. */
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    /** The auth server's errorCode values that have a JA1 result code of their own. */
    private static final int ERROR_NOT_FOUND = 1;
    private static final int ERROR_DUPLICATE = 2;
    private static final int ERROR_MOVED = 3;

    /**
     * Shared by every generateCode call on the single instance.
     */
    private final SecureRandom random = new SecureRandom();

    /**
     * Private so that the holder below creates the only instance, which logs the plug-in version
     * once.
     */
    private JA1Impl() {
        android.util.Log.i(TAG, "[Plug-in Version] JA1 : " + VERSION);
    }

    public static JA1Impl getInstance() {
        return JA1ImplHolder.instance;
    }

    /**
     * The instance is built when getInstance first touches this class, and class initialization
     * runs once even if several threads call getInstance.
     */
    private static class JA1ImplHolder {
        static final JA1Impl instance = new JA1Impl();
    }

    /**
     * Each character is drawn uniformly from the 32 allowed ones, at the configured length. No
     * server check happens here, so registCode can still fail with DUPLICATE_CODE.
     */
    public String generateCode() {
        checkNewVersion();
        int length = JA1Configuration.getCodeLength();
        StringBuilder code = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // nextInt(32) yields 0 to 31, so every index falls inside CODE_CHARS.
            code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
        }
        return code.toString();
    }

    /**
     * Sign-in is checked before the code and password, so a missing game token hides any format
     * error. An early failure reaches the listener synchronously, before any request is sent.
     */
    public void registCode(final String code, String password, final JA1.OnSetCodeListener listener) {
        checkNewVersion();
        Result result = checkSignIn();
        if (result == null) {
            result = checkCodeAndPassword(code, password);
        }
        if (result != null) {
            listener.onSetCode(result);
            return;
        }
        SessionImpl session = SessionImpl.getInstance();
        JA1Network.setCode(JA1Configuration.getAuthUrl(), session.getGameToken(), session.getDeviceKey(),
                session.getPlayerID(), ConfigurationImpl.getInstance().getGameCode(), code, password,
                new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String response) {
                        // Transport failures, HTTP errors, unreadable JSON and server errors all
                        // arrive here as one Result.
                        Result answer = toResult(result, response);
                        if (answer.isSuccess()) {
                            // The code is logged only after the server accepted it.
                            JA1Log.setCode(code);
                        }
                        listener.onSetCode(answer);
                    }
                });
    }

    public void requestRegisteredCode(final JA1.OnGetCodeListener listener) {
        checkNewVersion();
        Result result = checkSignIn();
        if (result != null) {
            listener.onGetCode(result, null);
            return;
        }
        SessionImpl session = SessionImpl.getInstance();
        JA1Network.getCode(JA1Configuration.getAuthUrl(), session.getGameToken(), session.getDeviceKey(),
                session.getPlayerID(), ConfigurationImpl.getInstance().getGameCode(),
                new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String response) {
                        Result answer = toResult(result, response);
                        // On any failure the listener gets no code.
                        if (!answer.isSuccess()) {
                            listener.onGetCode(answer, null);
                            return;
                        }
                        String code;
                        try {
                            // A success reply without transferCode gives 196613, the same code
                            // readAnswer uses for unreadable JSON, and no code.
                            code = new JSONObject(response).getString("transferCode");
                        } catch (JSONException e) {
                            listener.onGetCode(new Result(196613, e.getMessage()), null);
                            return;
                        }
                        // The log is written before the listener is told.
                        JA1Log.getCode(code);
                        listener.onGetCode(answer, code);
                    }
                });
    }

    /**
     * Runs the same checks as registCode. On success the listener receives a new JSON object with
     * targetPID, seq and targetRegion, the values that loadPlayerID takes.
     */
    public void verifyCode(final String code, String password, final JA1.OnVerifyListener listener) {
        checkNewVersion();
        Result result = checkSignIn();
        if (result == null) {
            result = checkCodeAndPassword(code, password);
        }
        if (result != null) {
            listener.onVerify(result, null);
            return;
        }
        SessionImpl session = SessionImpl.getInstance();
        JA1Network.verifyCode(JA1Configuration.getAuthUrl(), session.getGameToken(), session.getDeviceKey(),
                session.getPlayerID(), ConfigurationImpl.getInstance().getGameCode(), code, password,
                new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String response) {
                        Result answer = toResult(result, response);
                        if (!answer.isSuccess()) {
                            listener.onVerify(answer, null);
                            return;
                        }
                        String targetPID;
                        long seq;
                        String targetRegion;
                        // A fresh object is built instead of passing the server's reply, so only
                        // these three fields reach the listener.
                        JSONObject verifyData = new JSONObject();
                        try {
                            JSONObject json = new JSONObject(response);
                            targetPID = json.getString("targetPID");
                            seq = json.getLong("seq");
                            targetRegion = json.getString("targetRegion");
                            verifyData.put("targetPID", targetPID);
                            verifyData.put("seq", seq);
                            verifyData.put("targetRegion", targetRegion);
                        } catch (JSONException e) {
                            // If any of the three fields is missing or has the wrong type, nothing
                            // is logged and the listener gets 196613 and no data.
                            listener.onVerify(new Result(196613, e.getMessage()), null);
                            return;
                        }
                        JA1Log.verifyCode(code, targetPID, seq, targetRegion);
                        listener.onVerify(answer, verifyData);
                    }
                });
    }

    /**
     * type is sent as its decimal string, so 2 goes out as "2".
     */
    public void loadPlayerID(final int type, final String playerId, final long seq, final JA1.OnLoadListener listener) {
        checkNewVersion();
        Result result = checkSignIn();
        if (result != null) {
            listener.onLoad(result);
            return;
        }
        SessionImpl session = SessionImpl.getInstance();
        JA1Network.loadPlayerId(JA1Configuration.getAuthUrl(), session.getGameToken(), session.getDeviceKey(),
                session.getPlayerID(), ConfigurationImpl.getInstance().getGameCode(), String.valueOf(type), seq,
                playerId, session.getDeviceKey(), JA1Configuration.getCodeType(),
                new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String response) {
                        Result answer = toResult(result, response);
                        if (answer.isSuccess()) {
                            // Only a successful load replaces the session's player ID, and it does
                            // so before the listener is called, so the listener already sees the
                            // new ID.
                            SessionImpl.getInstance().setPlayerID(playerId);
                            JA1Log.loadPlayerID(type, playerId, seq);
                        }
                        listener.onLoad(answer);
                    }
                });
    }

    /** null when signed in, else the failure to answer with. */
    private Result checkSignIn() {
        // A null or empty game token counts as not signed in.
        if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
            Log.e(TAG, "Session.signIn(Activity activity) not called");
            return new Result(196609, "Do sign in first.");
        }
        return null;
    }

    /** null when the code and password may be sent, else the failure to answer with. */
    private Result checkCodeAndPassword(String code, String password) {
        // The checks run in a fixed order and the first failure wins: empty code, length,
        // characters, then the password. With a length of 8, "ABCD1234" passes the length check
        // but fails on '1'.
        if (TextUtils.isEmpty(code)) {
            return new Result(JA1.INVALID_CODE_PARAM, "Check your parameter on 'code'");
        }
        if (code.length() != JA1Configuration.getCodeLength()) {
            return new Result(JA1.INVALID_CODE_LENGTH, "The code must be " + JA1Configuration.getCodeLength() + " characters");
        }
        for (int i = 0; i < code.length(); i++) {
            // indexOf returns -1 for any character outside CODE_CHARS, lower-case letters
            // included, so "abcd2345" fails here.
            if (CODE_CHARS.indexOf(code.charAt(i)) < 0) {
                return new Result(JA1.INVALID_CODE_UNUSABLE_CHAR, "The code may not hold '" + code.charAt(i) + "'");
            }
        }
        if (TextUtils.isEmpty(password)) {
            return new Result(JA1.INVALID_PASSWORD_PARAM, "Check your parameter on 'password'");
        }
        // Only a minimum length is checked; the password may hold any characters.
        if (password.length() < JA1Configuration.getPasswordMinLength()) {
            return new Result(JA1.INVALID_PASSWORD_LENGTH,
                    "The password must be at least " + JA1Configuration.getPasswordMinLength() + " characters");
        }
        return null;
    }

    /**
     * The auth server's answer read as TwitterImpl.setChannel reads it: transport failures
     * unchanged, resultCode 200 success, a JSON error 196613; the server's errors that JA1 names
     * take their JA1 codes, others 65538.
     */
    private static Result toResult(Result result, String response) {
        // Every code other than 65538 passes through unchanged, whether it is a transport failure,
        // success or unreadable JSON.
        Result answer = ChannelNetwork.readAnswer(result, response);
        if (answer.getCode() != 65538) {
            return answer;
        }
        // The detail code is the server's errorCode. The JA1 result keeps it as its detail code
        // along with readAnswer's message, so errorCode 2 becomes JA1.DUPLICATE_CODE with detail
        // 2.
        switch (answer.getDetailCode()) {
            case ERROR_NOT_FOUND:
                return new Result(JA1.NOT_FOUND_CODE, ERROR_NOT_FOUND, answer.getMessage());
            case ERROR_DUPLICATE:
                return new Result(JA1.DUPLICATE_CODE, ERROR_DUPLICATE, answer.getMessage());
            case ERROR_MOVED:
                return new Result(JA1.MOVED_OTHER_DEVICE, ERROR_MOVED, answer.getMessage());
            // Any other errorCode stays 65538.
            default:
                return answer;
        }
    }

    /** Sends the new-version log on the first call after VERSION changed. */
    private void checkNewVersion() {
        // When ActivityManager has no context, isNewVersion returns false and nothing is stored,
        // so the log waits for a later call.
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (isNewVersion(context)) {
            JA1Log.sendNewVersion("JA1", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }
    }

    /**
     * Returns true only on the first call after the stored version differs from VERSION, because
     * the new value is written before returning.
     */
    boolean isNewVersion(Context context) {
        if (context == null) {
            return false;
        }
        // With nothing stored, "1.0.0" differs from VERSION, so the new value is written and true
        // is returned. The next call compares equal strings and returns false.
        if (!JA1DataManager.getVersion(context).equals(VERSION)) {
            JA1DataManager.setVersion(context, VERSION);
            return true;
        }
        return false;
    }
}
