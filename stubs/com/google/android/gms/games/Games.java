// Stand-in for Google Play Games (not served here): each signed-in account's scores and achievements are kept in the app's preferences.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * getGamesClient ignores its activity and account, and the players client reads friends from
 * static lists that the tests fill, not from a server.
 */
public final class Games {
    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient(preferences(activity, account));
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient(preferences(activity, account));
    }

    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        return new GamesClient();
    }

    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
        return new PlayersClient(account);
    }

    private static SharedPreferences preferences(Activity activity, GoogleSignInAccount account) {
        return activity.getSharedPreferences("com.google.android.gms.games." + account.getId(), Activity.MODE_PRIVATE);
    }
}
