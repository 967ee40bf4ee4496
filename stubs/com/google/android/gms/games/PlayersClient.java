// Stand-in for Google Play Games' players client (not served here): each account's friends are a list that the tests fill; it is empty otherwise.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayersClient {
    private static final Map<String, List<Player>> friends = new HashMap<>();

    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /** The friends of the device account named accountName, to fill. */
    public static synchronized List<Player> friendsOf(String accountName) {
        List<Player> list = friends.get(accountName);
        if (list == null) {
            list = new ArrayList<>();
            friends.put(accountName, list);
        }
        return list;
    }

    /** Needs the PLUS_LOGIN scope granted at sign-in. */
    public Task<List<Player>> loadFriends() {
        if (!account.getGrantedScopes().contains(new Scope(Scopes.PLUS_LOGIN))) {
            return Task.forException(new SecurityException("Scope " + Scopes.PLUS_LOGIN + " not granted"));
        }
        return Task.forResult(new ArrayList<>(friendsOf(account.getEmail())));
    }
}
