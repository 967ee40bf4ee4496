// Stand-in for Google Play services' sign-in client (not served here): signs in with the device's Google account from AccountManager.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /**
     * There is no account chooser: the device's first "com.google" account is signed in, with the
     * scopes the options ask for and a new ID token. The account's user data "id", "displayName"
     * and "photoUrl" give its profile (the ID defaults to the account name). Fails when the device
     * has no Google account.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("com.google");
        if (accounts.length == 0) {
            return Task.forException(new IllegalStateException("No Google account on this device"));
        }
        Account account = accounts[0];
        String id = accountManager.getUserData(account, "id");
        Set<String> scopes = new HashSet<>();
        for (Scope scope : options.scopes) {
            scopes.add(scope.toString());
        }
        GoogleSignIn.preferences(context).edit()
                .putString("email", account.name)
                .putString("id", id == null ? account.name : id)
                .putString("idToken", UUID.randomUUID().toString())
                .putString("displayName", accountManager.getUserData(account, "displayName"))
                .putString("photoUrl", accountManager.getUserData(account, "photoUrl"))
                .putStringSet("scopes", scopes)
                .commit();
        return Task.forResult(GoogleSignIn.getLastSignedInAccount(context));
    }

    public Task<Void> signOut() {
        GoogleSignIn.preferences(context).edit().clear().commit();
        return Task.forResult(null);
    }
}
