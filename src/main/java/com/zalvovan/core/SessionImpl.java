/*
 * Holds the session state on one replaceable shared instance: the GMC2 constants, the player ID
 * and the game token. signIn runs two asynchronous requests in order. First a GET to the
 * configured GMC2 URL, whose JSON object becomes the constants map. Then signInAuth, which posts
 * the device key and Android ID to authUrl/signin and stores the returned playerID and gameToken.
 * Each path through this chain ends in one listener call. The device key is made on first request
 * and kept in private SharedPreferences, so it outlives createInstance.
 */
package com.zalvovan.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * The session's state: the game's constants from GMC2, and the player ID and game token that the
 * auth server gave this device.
 */
public class SessionImpl {
    private static final String PREFERENCES = "com.zalvovan.session";
    private static final String DEVICE_KEY = "deviceKey";

    /**
     * Not final because createInstance swaps it, so code that cached the old instance keeps the
     * old state.
     */
    private static SessionImpl instance = new SessionImpl();

    /**
     * Replaced as a whole on a successful GMC2 read, never merged, so keys missing from the new
     * response disappear.
     */
    private Map<String, String> constants = new HashMap<>();
    private String playerID;
    private String gameToken;

    public static SessionImpl getInstance() {
        return instance;
    }

    /** A new, signed-out session state (Session.createSession). */
    public static void createInstance() {
        // The new instance has no constants, player ID or game token; the device key is untouched
        // because it lives in SharedPreferences.
        instance = new SessionImpl();
    }

    /** The GMC2 constant under key, or null. */
    public String getUrl(String key) {
        return constants.get(key);
    }

    public String getPlayerID() {
        return playerID;
    }

    /** Makes playerID the session's player (a player loaded from another device). */
    public void setPlayerID(String playerID) {
        this.playerID = playerID;
    }

    public String getGameToken() {
        return gameToken;
    }

    /** Made once per install and kept; null while no activity is set. */
    public String getDeviceKey() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            return null;
        }
        // MODE_PRIVATE preferences survive restarts, so the key stays the same until app data is
        // cleared.
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String deviceKey = preferences.getString(DEVICE_KEY, null);
        if (deviceKey == null) {
            deviceKey = UUID.randomUUID().toString();
            // apply writes to disk in the background, but the in-memory preferences hold the key
            // at once, so the next call returns the same value.
            preferences.edit().putString(DEVICE_KEY, deviceKey).apply();
        }
        return deviceKey;
    }

    /** GET the constants for the game code and zone, then POST {authUrl}/signin. */
    public void signIn(final Session.SignInListener listener) {
        String gmc2Url = Configuration.getGMC2Url();
        if (TextUtils.isEmpty(gmc2Url)) {
            listener.onSignIn(new Result(196610, "Check your configuration on 'GMC2Url'"));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("gameCode", Configuration.getGameCode());
        params.put("zone", Configuration.getZone());
        new HttpAsyncTask(gmc2Url, "GET").execute(params, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                if (!result.isSuccess()) {
                    listener.onSignIn(result);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    Map<String, String> received = new HashMap<>();
                    // Every top-level key is read with getString, so numbers and nested objects
                    // are stored in their string form.
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        received.put(key, json.getString(key));
                    }
                    // Assigned only after the whole response parses, so a parse error keeps the
                    // previous constants.
                    constants = received;
                } catch (JSONException e) {
                    listener.onSignIn(new Result(196613, e.getMessage()));
                    return;
                }
                // Auth sign-in starts only after the constants are stored, because it reads
                // authUrl from them.
                signInAuth(listener);
            }
        });
    }

    private void signInAuth(final Session.SignInListener listener) {
        String authUrl = getUrl("authUrl");
        if (TextUtils.isEmpty(authUrl)) {
            listener.onSignIn(new Result(196613, "GMC2 constants lack 'authUrl'"));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("gameCode", Configuration.getGameCode());
        // getDeviceKey returns null when no activity is set, and this parameter is then null.
        params.put("deviceKey", getDeviceKey());
        params.put("androidID", Utils.getAndroidID(ActivityManager.getInstance().getApplicationContext()));
        new HttpAsyncTask(authUrl + "/signin", "POST").execute(params, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                if (!result.isSuccess()) {
                    listener.onSignIn(result);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    int resultCode = json.getInt("resultCode");
                    // A non-200 body becomes 65538; if errorCode is missing, getInt throws and the
                    // result becomes 196613 instead.
                    if (resultCode != 200) {
                        listener.onSignIn(new Result(65538, "Zalvovan Auth Server errorCode : " + json.getInt("errorCode")
                                + ", resultCode : " + resultCode + ", resultMessage : " + json.getString("resultMessage")));
                        return;
                    }
                    // The two fields are set one after the other, so if gameToken is missing,
                    // playerID has already been replaced when 196613 is reported.
                    playerID = json.getString("playerID");
                    gameToken = json.getString("gameToken");
                } catch (JSONException e) {
                    listener.onSignIn(new Result(196613, e.getMessage()));
                    return;
                }
                listener.onSignIn(new Result(0, "Success"));
            }
        });
    }
}
