// Stand-in for Firebase Auth's GoogleAuthProvider (firebase-auth is not served): a credential from
// the Google account's id token, as the host's Google sign-in screen hands it back.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    /**
     * Ignores accessToken, which the real credential carries.
     */
    public static AuthCredential getCredential(final String idToken, String accessToken) {
        return new AuthCredential() {
            @Override
            public String getProvider() {
                return "google.com";
            }

            @Override
            public String toString() {
                return idToken;
            }
        };
    }
}
