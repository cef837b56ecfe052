/*
 * Ends the current phone call through the system TelecomManager on API 28 and later. The manager
 * is fetched only if ANSWER_PHONE_CALLS is granted when the handler is built, so the permission is
 * checked once, at construction.
 */
package com.obnovia.utils.telephony;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telecom.TelecomManager;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.obnovia.interfaces.PhoneHandlerInterface;

@RequiresApi(api = Build.VERSION_CODES.P)
public class AndroidPiePhoneHandler implements PhoneHandlerInterface {

    public TelecomManager telecomManager = null;

    public AndroidPiePhoneHandler(Context context) {
        if (ContextCompat.checkSelfPermission(context, permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED) {
            telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean endCall() {
        // Without that permission the manager stays null, and this returns false instead of
        // calling endCall.
        return telecomManager != null && telecomManager.endCall();
    }
}
