/*
 * Keeps a version string and session key/value pairs in one private SharedPreferences file, opened
 * lazily and cached in a static field that every method shares. Each public method returns early
 * on a null context, then calls createPreference, which must run before any use of that field.
 * Session keys are lowercased on write and on read, with three OAuth-style keys renamed on write.
 * Clearing the session wipes the whole file but puts the version back.
 */
package com.zalvovan.twitter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

public class TwitterDataManager {
    static final String TAG = "TwitterDataManager";

    public static final String SETTING_FILENAME = "ZalvovanS.Twitter";
    public static final String KEY_VERSION = "ZalvovanS.TwitterVersion";

    /**
     * Set once by the first createPreference call and never reset, so later contexts reuse the
     * same handle.
     */
    private static SharedPreferences preferences;

    static void createPreference(Context context){

        if(preferences == null){
            preferences = context.getSharedPreferences(SETTING_FILENAME,
                    Context.MODE_PRIVATE);
        }
    }

    public static void setVersion(Context context, String version) {
        if(context == null)
            return;

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();
        // An empty or null version removes the key, so getVersion then falls back to "1.0.0".
        if(TextUtils.isEmpty(version)) {
            editor.remove(KEY_VERSION);
        } else {
            editor.putString(KEY_VERSION, version);
        }

        // commit writes synchronously, so a getVersion call right after sees the new value.
        editor.commit();
    }

    public static String getVersion(Context context) {
        if(context == null) {
            return null;
        }

        createPreference(context);

        return preferences.getString(KEY_VERSION, "1.0.0");
    }

    public static void setSessionValues(Context context, Map<String,String> values){
        if(context == null){
            return;
        }

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();

        Set<Map.Entry<String, String>> entries = values.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            String key = entry.getKey();

            // For example "OAuth_Token" is stored as "authtoken" and "Screen_Name" as
            // "screen_name".
            if (key.equalsIgnoreCase("oauth_token")) {
                editor.putString("authToken".toLowerCase(), entry.getValue());
            } else if (key.equalsIgnoreCase("oauth_token_secret")) {
                editor.putString("authTokenSecret".toLowerCase(), entry.getValue());
            } else if (key.equalsIgnoreCase("user_id")) {
                editor.putString("userId".toLowerCase(), entry.getValue());
            } else {
                editor.putString(key.toLowerCase(), entry.getValue());
            }
        }

        editor.commit();
    }

    public static void setSessionValue(Context context, String key, String value){
        if(context == null){
            return;
        }

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();

        if (key.equalsIgnoreCase("oauth_token")) {
            editor.putString("authToken".toLowerCase(), value);
        } else if (key.equalsIgnoreCase("oauth_token_secret")) {
            editor.putString("authTokenSecret".toLowerCase(), value);
        } else if (key.equalsIgnoreCase("user_id")) {
            editor.putString("userId".toLowerCase(), value);
        } else {
            editor.putString(key.toLowerCase(), value);
        }

        editor.commit();
    }

    public static String getSessionValue(Context context, String key){
        if(context == null){
            return null;
        }

        createPreference(context);

        // A missing key yields an empty string; null comes back only for a null context.
        return preferences.getString(key.toLowerCase(), "");
    }

    public static boolean clearSessionValue(Context context) {
        if (context == null) {
            return false;
        }

        createPreference(context);

        // Read before clear(), which drops every key including KEY_VERSION; if none was stored,
        // "1.0.0" is written back afterwards.
        String version = getVersion(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();

        // Version 복원
        setVersion(context, version);

        return true;
    }
}
