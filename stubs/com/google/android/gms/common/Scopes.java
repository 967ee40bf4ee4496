// Stand-in for Google Play services' scope names (not served here).
package com.google.android.gms.common;

public final class Scopes {
    /** Lets the app read the signed-in account's friends (PlayersClient.loadFriends). */
    public static final String PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
}
