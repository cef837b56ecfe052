// Stand-in for Firebase Auth (firebase-auth is not served): one signed-in user per process; signing
// in with a Google credential makes the user, as the host's sign-in would.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null)
            instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    // The signed-in user's id, or null when nobody is signed in.
    public String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    // The stand-in sends no real SMS, so the language of its text does not matter.
    public void setLanguageCode(String languageCode) {
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // Any credential signs in here, and the uid is built from the provider and the
        // credential's text; real Firebase Auth checks the credential with its server and can
        // fail.
        currentUser = new FirebaseUser(credential.getProvider() + ":" + credential);
        final FirebaseUser user = currentUser;
        return Tasks.forResult(() -> user);
    }

    public void signOut() {
        currentUser = null;
    }
}
