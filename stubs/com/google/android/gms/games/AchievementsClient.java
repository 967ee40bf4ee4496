// Stand-in for Google Play Games' achievements (not served here): keeps the unlocked achievements.
package com.google.android.gms.games;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

public class AchievementsClient {
    private static final String PREFIX = "achievement.";

    private final SharedPreferences preferences;

    AchievementsClient(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /** A first unlock shows a popup in the view set for popups. */
    public void unlock(String achievementId) {
        if (preferences.getBoolean(PREFIX + achievementId, false)) {
            return;
        }
        preferences.edit().putBoolean(PREFIX + achievementId, true).commit();
        GamesClient.showPopup("Achievement unlocked: " + achievementId);
    }

    /** The achievements screen: its extra "unlocked" lists the unlocked achievement IDs. */
    public Task<Intent> getAchievementsIntent() {
        ArrayList<String> unlocked = new ArrayList<>();
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith(PREFIX)) {
                unlocked.add(key.substring(PREFIX.length()));
            }
        }
        return Task.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS")
                .putStringArrayListExtra("unlocked", unlocked));
    }
}
