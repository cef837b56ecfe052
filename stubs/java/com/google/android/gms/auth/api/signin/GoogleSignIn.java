// Stand-in for play-services-auth's GoogleSignIn (sign-in service): the device's last signed-in
// account is kept in the shared preferences "google_sign_in" of the application.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.SharedPreferences;

public class GoogleSignIn {

    private static Context application;

    static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }

    /**
     * The options are ignored, unlike the library, which builds the client from them.
     */
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        application = context.getApplicationContext();
        return new GoogleSignInClient(context);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return GoogleSignInAccount.fromPreferences(preferences(context));
    }

    // The result comes back to the client's application, which asked for it with getClient.
    public static void remember(GoogleSignInAccount account) {
        if (application != null)
            account.save(preferences(application));
    }
}
