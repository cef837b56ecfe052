/*
 * Hangs up the current call through reflection: it reaches the TelephonyManager's hidden
 * getITelephony method, then calls endCall on the object that method returns. Any failure along
 * the way, such as a missing method, denied access or a thrown call, yields false instead of an
 * exception.
 */
package com.obnovia.utils.telephony;

import android.content.Context;

import com.obnovia.interfaces.PhoneHandlerInterface;

import java.lang.reflect.Method;

/**
 * Used below API 28, where ending a call goes through the telephony service's own endCall.
 */
public class AndroidLegacyPhoneHandler implements PhoneHandlerInterface {

    private final Context context;

    public AndroidLegacyPhoneHandler(Context context) {
        this.context = context;
    }

    @Override
    public boolean endCall() {
        try {
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Method getITelephony = tm.getClass().getDeclaredMethod("getITelephony");
            getITelephony.setAccessible(true);
            Object telephony = getITelephony.invoke(tm);
            Method endCall = telephony.getClass().getDeclaredMethod("endCall");
            // The result is whatever endCall reports, unboxed; a null result would throw here and
            // also end as false.
            return (Boolean) endCall.invoke(telephony);
        } catch (Exception e) {
            return false;
        }
    }
}
