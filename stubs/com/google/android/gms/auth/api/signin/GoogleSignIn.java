// Stand-in for Google Play services' sign-in entry point (not served here): the signed-in account is kept in the app's preferences.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.Scope;

import java.util.HashSet;
import java.util.Set;

/**
 * getLastSignedInAccount rebuilds the account from preferences that silentSignIn writes and
 * signOut clears, so it gives null until a stored id exists.
 */
public final class GoogleSignIn {
    private static final String PREFERENCES = "com.google.android.gms.signin";

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context.getApplicationContext(), options);
    }

    /** null while no account is signed in. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences preferences = preferences(context);
        String id = preferences.getString("id", null);
        if (id == null) {
            return null;
        }
        Set<Scope> scopes = new HashSet<>();
        for (String uri : preferences.getStringSet("scopes", new HashSet<>())) {
            scopes.add(new Scope(uri));
        }
        return new GoogleSignInAccount(preferences.getString("email", null), id,
                preferences.getString("idToken", null), preferences.getString("displayName", null),
                preferences.getString("photoUrl", null), scopes);
    }

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
