/*
 * While notifications are switched on and a trip is active, ends incoming and outgoing calls and
 * tells the app about each one. For a ringing call it asks a handler chosen for the device to end
 * the call, shows a toast if that fails, counts the missed call through saveLostCall, and
 * broadcasts the contact name or number. An outgoing call is ended through commonFunctions and
 * broadcast with the dialled number. Listeners tell the two kinds apart by the type extra.
 */
package com.obnovia.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.commonFunctions;

/**
 * Class that receives IN/OUT Calls
 */
public class Receiver_PhoneState extends BroadcastReceiver  {

    public final Intent phoneReceiverIntent = new Intent(BROADCAST_REFRESH);
    /**
     * The action shared by both broadcasts; setPackage limits delivery to this app's own
     * receivers.
     */
    public static final String BROADCAST_REFRESH = "com.obnovia.PhoneReceiver";

    /**
     * Keeps a single entry, "number,count", in the FD_LostCall preferences. The first call stores
     * count 1. Each later call adds one to the stored count but writes the newest number, so "A,2"
     * followed by a call from B becomes "B,3".
     */
    public final void saveLostCall(Context context, String phoneNumber)
    {
        String[] lostCall;

        SharedPreferences pref = context.getSharedPreferences("FD_LostCall", Context.MODE_APPEND);

        if (pref.getString("PhoneNumber", null) == null) {
            // Save new call lost
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("PhoneNumber", phoneNumber + ",1");
            editor.apply();
        } else {
            // Increase number of calls lost
            lostCall = pref.getString("PhoneNumber", "").split(",");
            // Save new quantity of calls made
            int quantity = 0;
            if (lostCall.length > 0) {
                // Index 1 is the count part of the stored "number,count" value.
                quantity = Integer.parseInt(lostCall[1]);
                quantity = quantity + 1;
            } else{
                quantity = 0;
            }

            SharedPreferences.Editor editor = pref.edit();
            editor.putString("PhoneNumber", phoneNumber + "," + String.valueOf(quantity));
            editor.apply();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Both the notification switch and an active trip must be on; otherwise the broadcast is
        // ignored.
        boolean switchNotification = commonFunctions.getNotificationStatus(context);
        if(switchNotification == true){
            if(commonFunctions.getStatusTrip(context) == true) {
                String action = intent.getAction();
                // INCOMING CALL
                if (action != null && action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                    final String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                    final String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                    if (stateStr != null && stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                        // Android 10+ restriction. If phone number is not granted read phone state, doesn't show data
                        if (Build.VERSION.SDK_INT > 28 && phoneNumber == null) return;

                        com.obnovia.interfaces.PhoneHandlerInterface telephonyManager =
                                com.obnovia.utils.telephony.TelephonyManager.findHandler(context);
                        // A false result from endCall shows the toast asking the user to turn on
                        // silent driving.
                        if(telephonyManager.endCall() == true){
                            // Call is blocked
                            Log.e("obnovia","Call blocked");
                        } else {
                            // Something went wrong
                            Log.e("obnovia","Call error");
                            Toast_Dynamic.errorMessage(context, "Activar Conducción Silenciosa");
                        }

                        // The call is counted and broadcast whether or not ending it succeeded.
                        saveLostCall(context, phoneNumber);

                        final String TYPE = "INCOMMING";
                        // Notify listeners about the blocked call
                        Intent phoneReceiverIntent = new Intent(BROADCAST_REFRESH);
                        phoneReceiverIntent.setPackage(context.getPackageName());
                        phoneReceiverIntent.putExtra("type", TYPE);
                        // The contact lookup runs twice; when it finds no name, the raw number is
                        // sent.
                        phoneReceiverIntent.putExtra("phoneContact", commonFunctions.getContactNameFromPhoneNumber(context,phoneNumber) != null ?
                                commonFunctions.getContactNameFromPhoneNumber(context,phoneNumber) : phoneNumber);
                        context.sendBroadcast(phoneReceiverIntent);
                    }
                }

                // OUTGOING CALL
                if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
                    // EXTRA_PHONE_NUMBER holds the number being dialled. It is sent as
                    // phoneContact as it is, with no contact lookup.
                    String mphoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                    if (commonFunctions.getStatusTrip(context) == true) {
                        commonFunctions.endCall(context);
                        // Notify listeners about the blocked call
                        final String TYPE_OUTGOING = "OUTGOING";
                        Intent outgoingReceiverIntent= new Intent(BROADCAST_REFRESH);
                        outgoingReceiverIntent.setPackage(context.getPackageName());
                        outgoingReceiverIntent.putExtra("type", TYPE_OUTGOING);
                        outgoingReceiverIntent.putExtra("phoneContact", mphoneNumber);
                        context.sendBroadcast(outgoingReceiverIntent);
                    }
                }
            }
        }
    }
}
