// Stand-in for play-services-auth's GoogleSignInClient (sign-in service): its intent opens the
// host's sign-in screen (action com.google.android.gms.auth.GOOGLE_SIGN_IN); signing out forgets
// the device's last signed-in account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Intent getSignInIntent() {
        // An implicit action only, carrying none of the sign-in options the library's intent
        // holds.
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public Task<Void> signOut() {
        GoogleSignIn.preferences(context).edit().clear().apply();
        return Tasks.forResult(null);
    }
}
