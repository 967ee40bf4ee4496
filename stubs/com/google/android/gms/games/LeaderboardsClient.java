// Stand-in for Google Play Games' leaderboards (not served here): keeps each leaderboard's best score.
package com.google.android.gms.games;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;

import java.util.Map;

public class LeaderboardsClient {
    private static final String PREFIX = "leaderboard.";

    private final SharedPreferences preferences;

    LeaderboardsClient(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void submitScore(String leaderboardId, long score) {
        String key = PREFIX + leaderboardId;
        if (!preferences.contains(key) || preferences.getLong(key, 0) < score) {
            preferences.edit().putLong(key, score).commit();
        }
    }

    /** The leaderboards screen: its extra "scores" maps each leaderboard ID to its best score. */
    public Task<Intent> getAllLeaderboardsIntent() {
        Bundle scores = new Bundle();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getKey().startsWith(PREFIX)) {
                scores.putLong(entry.getKey().substring(PREFIX.length()), (Long) entry.getValue());
            }
        }
        return Task.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS").putExtra("scores", scores));
    }
}
