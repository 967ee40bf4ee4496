/*
 * Extends MainActivity so that most overridden callbacks log their name, hand the event to
 * Session.getInstance() when that returns non-null, and then run MainActivity's handling. Session
 * therefore sees each event before the UnityPlayer, NmssSa, Common, Permission or PluginCommon.
 * onCreate goes the other way: the parent builds the player first, then the version is logged, the
 * window background is cleared and the Facebook AppEventsLogger is activated.
 */
package com.zalvovan.medalwars.unity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.zalvovan.Session;

public class MainActivityWithZalvovanS extends MainActivity {
    /**
     * Used only in the onCreate log line.
     */
    private static final String MainActivityWithZalvovanS_VERSION = "1.0.0";
    private static final String TAG = MainActivityWithZalvovanS.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "NMUnityPlayerActivity Version : " + MainActivityWithZalvovanS_VERSION);
        // Runs after super.onCreate, so the UnityPlayer content view is already in place.
        getWindow().setBackgroundDrawable(null);

        AppEventsLogger.newLogger(getApplication());
        // Records an app activation with the Facebook SDK on every onCreate.
        AppEventsLogger.activateApp(getApplication());
    }

    protected void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent");
        // When getInstance returns null only the parent handling runs; the other callbacks follow
        // the same pattern.
        Session s = Session.getInstance();
        if (s != null) {
            s.onNewIntent(intent);
        }

        // The parent then replaces the stored intent with setIntent and hands it to PluginCommon.
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        Session s = Session.getInstance();
        if (s != null) {
            s.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        Session s = Session.getInstance();
        if (s != null) {
            s.onPause();
        }
        // Session is paused before the parent pauses NmssSa, the player and Common.
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop");
        Session s = Session.getInstance();
        if (s != null) {
            s.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        Session s = Session.getInstance();
        if (s != null) {
            s.onDestroy();
        }
        // The parent then quits the UnityPlayer, after Session has seen the destroy.
        super.onDestroy();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged");

        Session s = Session.getInstance();
        if (s != null) {
            s.onConfigurationChanged(newConfig);
        }

        super.onConfigurationChanged(newConfig);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Session s = Session.getInstance();
        if (s != null) {
            s.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        // The parent passes the results on to Permission after Session.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
        Session s = Session.getInstance();
        if (s != null) {
            s.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
