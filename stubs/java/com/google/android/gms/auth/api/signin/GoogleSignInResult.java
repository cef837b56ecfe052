// Stand-in for play-services-auth's GoogleSignInResult (sign-in service).
package com.google.android.gms.auth.api.signin;

/**
 * Unlike the library's GoogleSignInResult, this class has no isSuccess() or getStatus().
 */
public class GoogleSignInResult {

    private final GoogleSignInAccount account;

    public GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
