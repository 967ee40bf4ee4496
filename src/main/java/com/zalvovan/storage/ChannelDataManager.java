/*
 * Values live in one private preferences file, under keys made of the channel name and a suffix.
 * Channel "X" keeps its ID under "X.connectedChannelID" and its token under "X.channelToken".
 */
package com.zalvovan.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Each channel's connected channel ID and channel token, kept in SharedPreferences; a null value
 * removes the entry.
 */
public class ChannelDataManager {
    private static final String PREFERENCES = "com.zalvovan.channel";

    public static String getConnectedChannelID(Context context, String channel) {
        // Returns null when nothing is stored for this channel.
        return preferences(context).getString(channel + ".connectedChannelID", null);
    }

    public static void setConnectedChannelID(Context context, String channel, String channelID) {
        put(context, channel + ".connectedChannelID", channelID);
    }

    public static String getChannelToken(Context context, String channel) {
        return preferences(context).getString(channel + ".channelToken", null);
    }

    public static void setChannelToken(Context context, String channel, String token) {
        put(context, channel + ".channelToken", token);
    }

    private static void put(Context context, String key, String value) {
        SharedPreferences.Editor editor = preferences(context).edit();
        // Removing the key on null lets a later get return null again instead of a stale value.
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        // apply writes to disk in the background, but the next read in this process already sees
        // the change.
        editor.apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
