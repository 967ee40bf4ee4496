/*
 * The game's activity drives this entry point. createSession must run first, with a non-null
 * activity, because getInstance stays null and the instance methods are unreachable until then.
 * signIn forwards to SessionImpl and relays its result. Channel sign-out and the activity
 * callbacks go through ChannelManager, which createSession fills from the application context.
 */
package com.zalvovan;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IChannel;

import java.util.List;

/**
 * The platform session. createSession(Activity) makes it (getInstance() is null before), signIn
 * signs the device in at the game's auth server; the activity callbacks reach every registered
 * channel.
 */
public class Session {
    private static final String TAG = Session.class.getSimpleName();

    /**
     * Public and mutable, so any caller can change them; nothing in this class reads them.
     */
    public static int OTP_LENGTH = 6;
    public static int OTP_LIFE_CYCLE = 300;
    public static int OTP_HISTORY_PERIOD = 30;

    /**
     * Set only by createSession; the object holds no state of its own, and its methods reach the
     * shared managers.
     */
    private static Session instance;

    public interface SignInListener {
        void onSignIn(Result result);
    }

    public interface ConnectToChannelListener {
        void onConnect(Result result, List connectOptions);
    }

    public interface ChannelSignInListener {
        void onChannelSignIn(Result result, String channelName);
    }

    public interface DisconnectFromChannelListener {
        void onDisconnect(Result result);
    }

    public static Session getInstance() {
        return instance;
    }

    /**
     * Registers the activity and the app's channel plug-ins, replacing any session made before
     * (and its player and constants).
     */
    public static void createSession(Activity activity) {
        Log.APICalled("Session.createSession", activity);
        // A null activity leaves everything as it was, including an earlier session, and is only
        // logged.
        if (activity == null) {
            Log.e(TAG, "Check your parameter on 'activity'");
            return;
        }
        // The activity is stored before SessionImpl and the channels are created, and instance is
        // assigned last. getInstance therefore turns non-null only after channel registration has
        // finished.
        ActivityManager.getInstance().setActivity(activity);
        SessionImpl.createInstance();
        ChannelManager.getInstance().registerChannels(activity.getApplicationContext());
        instance = new Session();
    }

    /** Fetches the game's constants from the GMC2 URL, then signs the device in. */
    public static void signIn(final SignInListener listener) {
        Log.APICalled("Session.signIn", null);
        // Without createSession the listener gets 196609 at once, and no request is made.
        if (instance == null) {
            listener.onSignIn(new Result(196609, "Session.createSession(Activity activity) not called"));
            return;
        }
        SessionImpl.getInstance().signIn(new SignInListener() {
            @Override
            public void onSignIn(Result result) {
                Log.APICallback("Session.signIn", result);
                listener.onSignIn(result);
            }
        });
    }

    /** Signs the named channel out; a name no channel has gives 196610. */
    public void disconnectFromChannel(String channelName, DisconnectFromChannelListener listener) {
        Log.APICalled("Session.disconnectFromChannel", channelName);
        // Looks the channel up by name among those that createSession registered.
        IChannel channel = ChannelManager.getInstance().getChannel(channelName);
        if (channel == null) {
            listener.onDisconnect(new Result(196610, "No channel named '" + channelName + "'"));
            return;
        }
        // The caller's listener goes to the channel unchanged, so the channel reports its own
        // result.
        channel.signOut(listener);
    }

    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent " + intent);
    }

    public void onResume() {
        // Each lifecycle method forwards to every registered channel in ChannelManager's order; an
        // exception from one channel skips the ones after it.
        for (IChannel channel : ChannelManager.getInstance().getChannels()) {
            channel.onResume();
        }
    }

    public void onPause() {
        for (IChannel channel : ChannelManager.getInstance().getChannels()) {
            channel.onPause();
        }
    }

    public void onStop() {
        for (IChannel channel : ChannelManager.getInstance().getChannels()) {
            channel.onStop();
        }
    }

    public void onDestroy() {
        for (IChannel channel : ChannelManager.getInstance().getChannels()) {
            channel.onDestroy();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (IChannel channel : ChannelManager.getInstance().getChannels()) {
            channel.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Every channel sees every result, so each channel must check requestCode itself.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (IChannel channel : ChannelManager.getInstance().getChannels()) {
            channel.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IChannel channel : ChannelManager.getInstance().getChannels()) {
            channel.onActivityResult(requestCode, resultCode, data);
        }
    }
}
