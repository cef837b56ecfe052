/*
 * Verifies a phone number over SMS with Firebase and links it to the signed-in account, then
 * returns a "verify" boolean extra to the caller with RESULT_OK. onCreate first compares the
 * incoming "phone" extra with the number stored under "verified" in the "obnovia" preferences and,
 * on a match, finishes at once without sending a code. Otherwise it sends a code whose callbacks
 * record the verification id and resend token, and then either auto-complete or the Verify button
 * turns the code into a credential for linkPhoneCredential. A successful link stores the number,
 * so a later visit with the same number returns immediately.
 */
package com.obnovia.main.CarData;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.obnovia.R;
import com.obnovia.utils.Views.Toast_Dynamic;

import java.util.concurrent.TimeUnit;

public class OtpVerifyPhone extends AppCompatActivity {

    public String phone;
    /**
     * Set only by onCodeSent; while it is still null the Verify button shows an error instead of
     * building a credential.
     */
    public String verificationId;
    /**
     * Captured in onCodeSent and passed to resendVerificationCode so the provider treats the
     * request as a resend.
     */
    public PhoneAuthProvider.ForceResendingToken resendToken; //to resend the code
    public FirebaseAuth auth;

    public EditText otpInput;
    public Button verifyButton;
    public Button resendButton;
    /**
     * The "obnovia" file holds the last linked number under the key "verified"; it is written on
     * link success and cleared on link failure.
     */
    public SharedPreferences prefs;

    public PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opt_verify_phone);

        Toolbar toolbar = findViewById(R.id.toolbar);

        // Set title and subtitle
        toolbar.setTitle(R.string.toolbar_phone_validation);
        toolbar.setSubtitle(R.string.toolbar_subtitle_phone_validation);

        Intent intent = getIntent();

        prefs = getSharedPreferences("obnovia", Context.MODE_PRIVATE);
        // Defaults to "" when no number has been verified yet, so the shortcut below cannot match
        // a real number.
        String checkedPhone = prefs.getString("verified", "");

        if(intent.hasExtra("phone")) {
            phone = intent.getStringExtra("phone");
        }

        // Phone already verified: return immediately
        if(checkedPhone.compareTo(phone) == 0) {
            Intent result = new Intent();
            result.putExtra("verify", true);
            setResult(RESULT_OK, result);

            finish();

            return;
        }

        verifyButton = findViewById(R.id.buttonVerify);
        resendButton = findViewById(R.id.buttonResend);
        otpInput = findViewById(R.id.editOtpCode);

        auth = FirebaseAuth.getInstance();

        // Sets the language of the SMS and related messages sent by Firebase Auth.
        auth.setLanguageCode("es");

        // One callbacks object serves both the first send and every resend, so a code from either
        // route ends up in the same fields and link path.
        callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                //Called as soon as OTP is verifyed and sms contains OTP

                //Link the credential to the current account; the link's result records the
                //number and closes the screen, as for a typed code
                linkPhoneCredential(phoneAuthCredential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                //called when verification fails
                Toast.makeText(OtpVerifyPhone.this, "Validación fallida", Toast.LENGTH_LONG).show();

                Intent result = new Intent();
                result.putExtra("verify", false);
                // Failure is still reported as RESULT_OK; the caller has to read the "verify"
                // extra, here false, to tell the outcomes apart.
                setResult(RESULT_OK, result);

                finish();
                if (e instanceof FirebaseAuthInvalidCredentialsException) {

                } else if (e instanceof FirebaseTooManyRequestsException) {

                }
            }

            @Override
            public void onCodeSent(String sentVerificationId, PhoneAuthProvider.ForceResendingToken token) {
                //Called when OTP is sent
                //Now ask user to type it in OTP view
                verificationId = sentVerificationId;
                // Later codes overwrite both fields, so Verify always checks against the most
                // recently sent code.
                resendToken = token;
            }
        };

        // The code is requested as soon as the screen opens, before any button is pressed.
        sendVerificationCode(callbacks); //send verification code to our mobile number

        verifyButton.setOnClickListener(v -> {
            String otpCode = otpInput.getText().toString();
            // An empty field is rejected here; any other text is passed on, and a wrong code shows
            // up only as a link failure.
            if(otpCode.equals("")){
                Toast.makeText(OtpVerifyPhone.this, "Por favor introduzca el código OTP", Toast.LENGTH_LONG).show();
            }else{
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(otpInput.getWindowToken(), 0);
                if(verificationId != null) {
                    PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, otpCode);
                    //Link the credential to the current account:
                    linkPhoneCredential(credential);
                    // The link runs asynchronously, so this message appears before its result
                    // arrives.
                    Toast_Dynamic.informationMessage(getApplicationContext(), "Enviando el código de Verificación");
                }else{
                    Toast.makeText(OtpVerifyPhone.this, "Problema detectado verificación OTP", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Reads resendToken when clicked, so it uses whatever token the latest onCodeSent stored.
        resendButton.setOnClickListener(v -> resendVerificationCode(phone, resendToken));
    }

    /**
     * Builds the same options as sendVerificationCode plus the force-resending token, with a
     * 60-second timeout and the shared callbacks.
     */
    public final void resendVerificationCode(String phone, PhoneAuthProvider.ForceResendingToken token) {
        PhoneAuthOptions options =
                PhoneAuthOptions.newBuilder(auth)
                        .setPhoneNumber(phone)       // Phone number to verify
                        .setTimeout(60L, TimeUnit.SECONDS) // Timeout and unit
                        .setActivity(this)                 // Activity (for callback binding)
                        .setCallbacks(callbacks)          // OnVerificationStateChangedCallbacks
                        .setForceResendingToken(token)     // ForceResendingToken from callbacks
                        .build();
        PhoneAuthProvider.verifyPhoneNumber(options);
    }

    /**
     * Takes the callbacks as a parameter but the number from the phone field, so phone must be set
     * before this is called.
     */
    public final void sendVerificationCode(PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks) {
        Toast_Dynamic.informationMessage(getApplicationContext(), "Enviando verificación...");

        PhoneAuthOptions options =
                PhoneAuthOptions.newBuilder(auth)
                        .setPhoneNumber(phone)       // Phone number to verify
                        .setTimeout(60L, TimeUnit.SECONDS) // Timeout and unit
                        .setActivity(this)                 // Activity (for callback binding)
                        .setCallbacks(callbacks)          // OnVerificationStateChangedCallbacks
                        .build();
        PhoneAuthProvider.verifyPhoneNumber(options);
    }

    /**
     * Both the typed code and auto-verification end here, and only this method stores the number
     * and returns verify=true. Attaching the listener with this activity ties it to the activity's
     * lifecycle.
     */
    public final void linkPhoneCredential(PhoneAuthCredential credential) {
        try {
            auth.getCurrentUser().linkWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        // Updating verified phone shared preference
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("verified", phone);
                        editor.apply();

                        Toast.makeText(OtpVerifyPhone.this, "Número teléfono validado", Toast.LENGTH_LONG).show();

                        Intent result = new Intent();
                        result.putExtra("verify", true);
                        setResult(RESULT_OK, result);

                        finish();

                    } else {
                        // After a failed link the resend button is disabled and greyed out, so the
                        // user can only retry by typing another code.
                        resendButton.setEnabled(false);
                        resendButton.setBackgroundColor(getResources().getColor(R.color.grey_500));

                        // Updating verified phone shared preference
                        SharedPreferences.Editor editor = prefs.edit();
                        // Passing null to putString removes the key, so the next getString returns
                        // the default "".
                        editor.putString("verified", null);
                        editor.apply();
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // Runs alongside the failure branch of the complete listener, adding the toast
                    // to the disabled resend button and cleared preference.
                    Toast.makeText(OtpVerifyPhone.this, "Validación fallida", Toast.LENGTH_LONG).show();
                }
            });
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
