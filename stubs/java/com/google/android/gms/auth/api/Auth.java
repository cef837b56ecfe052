// Stand-in for play-services-auth's Auth (sign-in service, not loadable without play-services-base):
// reads the account that the host's sign-in screen handed back.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public class Auth {

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    public static class GoogleSignInApi {

        // A result intent without an account (sign-in cancelled) gives a result without one. An
        // account becomes the device's last signed-in account, as with the real service.
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            GoogleSignInAccount account = GoogleSignInAccount.fromIntent(data);
            if (account != null)
                GoogleSignIn.remember(account);
            return new GoogleSignInResult(account);
        }
    }
}
