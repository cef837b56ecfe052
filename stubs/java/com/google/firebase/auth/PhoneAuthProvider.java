// Stand-in for Firebase Auth's phone verification (firebase-auth is not served): "sends" a
// six-digit code as an SMS would arrive, by appending "<number> <code>" to the file sms_inbox.txt
// in the app's files dir, then reports onCodeSent; a credential made with that code links.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PhoneAuthProvider {

    public static final String SMS_INBOX = "sms_inbox.txt";

    // verification id -> {phone number, code}
    private static final Map<String, String[]> pending = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static void verifyPhoneNumber(final PhoneAuthOptions options) {
        final OnVerificationStateChangedCallbacks callbacks = options.callbacks;
        Handler main = new Handler(Looper.getMainLooper());
        // Only E.164 form is accepted, and the check runs locally; the real service validates the
        // number on its server.
        if (options.phoneNumber == null || !options.phoneNumber.matches("^\\+[1-9][0-9]{6,14}$")) {
            main.post(() -> callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_PHONE_NUMBER", "The format of the phone number provided is incorrect.")));
            return;
        }
        final String code = String.format("%06d", random.nextInt(1000000));
        final String verificationId = UUID.randomUUID().toString();
        synchronized (pending) {
            // Codes stay valid for as long as the process runs; real codes expire.
            pending.put(verificationId, new String[]{options.phoneNumber, code});
        }
        deliverSms(options.activity, options.phoneNumber, code);
        // Only onCodeSent is reported. onVerificationCompleted never fires here, whereas real
        // Firebase can call it after instant verification or SMS auto-retrieval.
        main.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    // The verified number when the code is the one sent for that verification, else null.
    static String check(String verificationId, String code) {
        synchronized (pending) {
            String[] sent = pending.get(verificationId);
            return sent != null && sent[1].equals(code) ? sent[0] : null;
        }
    }

    private static void deliverSms(Activity activity, String phoneNumber, String code) {
        try (FileWriter out = new FileWriter(new File(activity.getFilesDir(), SMS_INBOX), true)) {
            out.write(phoneNumber + " " + code + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(com.google.firebase.FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }
}
