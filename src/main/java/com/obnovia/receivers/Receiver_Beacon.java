/*
 * Starts the beacon detection service when this broadcast arrives, but only if a beacon address is
 * stored and the service is not already running; in every other case it only logs.
 */
package com.obnovia.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obnovia.services.BeaconDetectionService;
import com.obnovia.utils.commonFunctions;

public class Receiver_Beacon extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String beaconMAC = commonFunctions.getBeaconRegistered(context);
        Log.i("obnovia","::::  BroadCast Receive BeaconDetectionService  ::::");
        // A null or empty stored address means no beacon is registered, so nothing past the first
        // log line happens.
        if (beaconMAC != null && !beaconMAC.equals("")) {
            // Checking first avoids a second startService call for a service that is already up;
            // the else branch only logs the address.
            if(!commonFunctions.isServiceRunning(BeaconDetectionService.class, context)) {
                Log.i("obnovia","::::  Launched BeaconDetectionService  ::::");
                Intent service = new Intent(context, BeaconDetectionService.class);
                context.startService(service);
                Log.i("obnovia", "Beacon Service Started for: " + beaconMAC);
            } else {
                Log.i("obnovia", "Beacon Service Already Running for " +beaconMAC);
            }
        }
    }
}
