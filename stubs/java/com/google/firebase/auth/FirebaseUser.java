// Stand-in for Firebase Auth's FirebaseUser (firebase-auth is not served): the signed-in account;
// linking a phone credential succeeds only with the code the phone stand-in sent for it.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    // The user's id token: the stand-in's users are known by their uid.
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        // forceRefresh is ignored; real Firebase returns a signed JWT, not this uid-based text.
        return Tasks.forResult(new GetTokenResult("idtoken-" + uid));
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        if (credential instanceof PhoneAuthCredential) {
            PhoneAuthCredential phone = (PhoneAuthCredential) credential;
            if (PhoneAuthProvider.check(phone.verificationId, phone.smsCode) == null)
                return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                        "The sms verification code used to create the phone auth credential is invalid."));
        }
        final FirebaseUser user = this;
        return Tasks.forResult(() -> user);
    }
}
