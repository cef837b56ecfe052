/*
 * Chooses a call handler by the running SDK level: the Pie handler on API 28 and above, the legacy
 * one below.
 */
package com.obnovia.utils.telephony;

import android.content.Context;
import android.os.Build;

import com.obnovia.interfaces.PhoneHandlerInterface;

public class TelephonyManager {

    public static PhoneHandlerInterface findHandler(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            return new AndroidPiePhoneHandler(context);
        else
            return new AndroidLegacyPhoneHandler(context);
    }
}
