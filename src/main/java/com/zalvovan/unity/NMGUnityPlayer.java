package com.zalvovan.unity;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * The bridges' way back to Unity: every NMGMessage goes to one receiver object and method, which
 * the Unity side dispatches by the message's handler number.
 */
public class NMGUnityPlayer {
    public static final String RECEIVER_OBJECT = "NMGPlugin";
    public static final String RECEIVER_METHOD = "OnNativeMessage";

    public static Activity getCurrentActivity() {
        return UnityPlayer.currentActivity;
    }

    public static void sendMessage(NMGMessage message) {
        UnityPlayer.UnitySendMessage(RECEIVER_OBJECT, RECEIVER_METHOD, message.toString());
    }
}
