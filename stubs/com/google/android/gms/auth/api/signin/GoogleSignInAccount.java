// Stand-in for Google Play services' signed-in account (not served here).
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public class GoogleSignInAccount {
    private final String email;
    private final String id;
    private final String idToken;
    private final String displayName;
    private final String photoUrl;
    private final Set<Scope> grantedScopes;

    GoogleSignInAccount(String email, String id, String idToken, String displayName, String photoUrl,
                        Set<Scope> grantedScopes) {
        this.email = email;
        this.id = id;
        this.idToken = idToken;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.grantedScopes = grantedScopes;
    }

    /** The device account's name. */
    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    public Set<Scope> getGrantedScopes() {
        return grantedScopes;
    }
}
