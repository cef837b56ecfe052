// Stand-in for play-services-auth's GoogleSignInAccount (sign-in service): the account the host's
// sign-in screen hands back, in the result intent's extras "id", "idToken", "email", "displayName"
// and "photoUrl".
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Only these five values, while the library's account also carries given and family names, granted
 * scopes and a server auth code.
 */
public class GoogleSignInAccount {

    private final String id, idToken, email, displayName, photoUrl;

    GoogleSignInAccount(String id, String idToken, String email, String displayName, String photoUrl) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public static GoogleSignInAccount fromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null)
            return null;
        return new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("idToken"),
                data.getStringExtra("email"), data.getStringExtra("displayName"), data.getStringExtra("photoUrl"));
    }

    static GoogleSignInAccount fromPreferences(SharedPreferences p) {
        if (p.getString("id", null) == null)
            return null;
        return new GoogleSignInAccount(p.getString("id", null), p.getString("idToken", null),
                p.getString("email", null), p.getString("displayName", null), p.getString("photoUrl", null));
    }

    void save(SharedPreferences p) {
        p.edit().putString("id", id).putString("idToken", idToken).putString("email", email)
                .putString("displayName", displayName).putString("photoUrl", photoUrl).apply();
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }
}
