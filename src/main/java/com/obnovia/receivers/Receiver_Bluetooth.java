/*
 * Starts or ends trip recording in response to Bluetooth connection broadcasts. onReceive reloads
 * the stored user id, trip flag and Bluetooth address into fields and takes the remote device
 * address from the intent. On a connect event with no trip active, it calls startTripService if
 * the database accepts that address. startTripService checks location permissions and a logged-in
 * user, marks the trip active and starts the location service with online and device extras. A
 * disconnect event during an active trip clears the flag and opens the trip activity with a close
 * request.
 */
package com.obnovia.receivers;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.obnovia.R;
import com.obnovia.main.Viajes_Record_Viaje;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.services.LocationServiceOnDemand;
import com.obnovia.utils.Comms.Connectivity;
import com.obnovia.utils.commonFunctions;

/**
 * Class that receives Bluetooth Status
 */
public class Receiver_Bluetooth extends BroadcastReceiver {

    /**
     * These fields are refilled on every onReceive and only carry values into the checks and into
     * startTripService.
     */
    public String userId;
    public boolean tripActive;
    public String bluetoothMac;
    /**
     * Set only when an intent carries a device, so with no device the earlier value (empty on a
     * new instance) is what gets checked and sent as macPaired.
     */
    public String pairedMac = "";
    public Receiver_Bluetooth() {
    }

    /**
     * Needs both fine and coarse location granted; if either is missing it does nothing at all.
     * With permission but no stored user id, it shows the start-session toast and vibrates for
     * half a second instead of starting a trip.
     */
    public final void startTripService(Context context) {

        try {
            // Check if the user has permissions granted for location
            int locationPermissionCheck = ContextCompat.checkSelfPermission(
                    context, Manifest.permission.ACCESS_FINE_LOCATION);
            int locationPermissionCheckCoarse = ContextCompat.checkSelfPermission(
                    context, Manifest.permission.ACCESS_COARSE_LOCATION);
            // If the user has permission granted, execute code
            if (locationPermissionCheck == PackageManager.PERMISSION_GRANTED && locationPermissionCheckCoarse == PackageManager.PERMISSION_GRANTED) {
                // A null or empty user id counts as no session.
                if (commonFunctions.getAppUserID(context) != null && !commonFunctions.getAppUserID(context).isEmpty()){

                    // Update status Trip
                    commonFunctions.updateStatusTrip(true, context);

                    // call service
                    Intent locationIntent = new Intent(context, LocationServiceOnDemand.class);
                    locationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Both branches send the same bluetooth and macPaired extras; only ViajeOnline
                    // differs, and it is true when either connectivity check passes.
                    if(Connectivity.isNetworkAvailable(context) || Connectivity.isReachable(context)) {
                        //Viaje is online
                        locationIntent.putExtra("ViajeOnline", true);
                        locationIntent.putExtra("bluetooth", true);
                        locationIntent.putExtra("macPaired", pairedMac);
                    }else{
                        //Viaje is offline
                        locationIntent.putExtra("ViajeOnline", false);
                        locationIntent.putExtra("bluetooth", true);
                        locationIntent.putExtra("macPaired", pairedMac);
                    }

                    // If device android is Oreo or later, start as foreground service
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        // From Oreo on, the service is started through startForegroundService. The
                        // following one-second sleep blocks whichever thread is running onReceive.
                        ContextCompat.startForegroundService(context, locationIntent);
                        // Wait 1 second
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }else {
                        // Start service normally
                        context.startService(locationIntent);
                    }
                }else{
                    // Show Toast starting Session
                    Toast.makeText(context, R.string.start_session, Toast.LENGTH_SHORT).show();

                    // Vibrate to notify user
                    Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    // Vibrate for 500 milliseconds
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // createOneShot exists from API 26; older versions use the long-based
                        // vibrate call below.
                        v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                    }else{
                        v.vibrate(500);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, so onReceive gets no signal that the start
            // did not happen.
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // initialize object ObnoViaDatabase
        ObnoViaDatabase database = new ObnoViaDatabase(context);

        // Reread on each broadcast so the checks below use the current stored values.
        userId = commonFunctions.getAppUserID(context);
        tripActive = commonFunctions.getStatusTrip(context);
        bluetoothMac = commonFunctions.getBluetoothMAC(context);
        BluetoothDevice mBluetoothDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if(mBluetoothDevice != null){
            pairedMac = mBluetoothDevice.getAddress();
        }

        if(action != null) {
            if (action.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
                // A missing state extra defaults to disconnected, which takes the trip-ending path
                // below the switch.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_DISCONNECTED);

                switch (state) {
                    case BluetoothAdapter.STATE_DISCONNECTED:
                        break;
                    case BluetoothAdapter.STATE_DISCONNECTING:
                        break;
                    // Connecting and connected both try to start a trip and then return, so the
                    // ending code after the switch is skipped. Unknown states return too.
                    case BluetoothAdapter.STATE_CONNECTING:
                    case BluetoothAdapter.STATE_CONNECTED:
                        // A start needs a non-null user id and stored Bluetooth address,
                        // getBluetoothMACs to return true for the device address, and no trip
                        // already running.
                        if (userId != null && bluetoothMac != null && database.getBluetoothMACs(pairedMac) && tripActive == false) {
                            startTripService(context);
                        }
                        return;
                    default:
                        return;
                }
                // This runs for the disconnected and disconnecting states only, and ends an active
                // trip.
                if(tripActive == true){
                    // The flag is cleared before the activity opens, so a later connect event can
                    // start a new trip.
                    commonFunctions.updateStatusTrip(false, context);
                    // NEW_TASK is required to start an activity from a receiver context.
                    // SINGLE_TOP lets an instance already on top get close_activity through
                    // onNewIntent instead of a new copy being created.
                    Intent stopActivity = new Intent(context, Viajes_Record_Viaje.class);
                    stopActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    stopActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("bluetooth", true);
                    stopActivity.putExtra("close_activity", true);
                    context.startActivity(stopActivity);
                }
            } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED) ||
                    action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
                if (userId != null && bluetoothMac != null && database.getBluetoothMACs(pairedMac) && tripActive == false) {
                    startTripService(context);
                }
            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED) ||
                    action.equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)) {
                if(tripActive == true){
                    commonFunctions.updateStatusTrip(false, context);
                    Intent stopActivity = new Intent(context, Viajes_Record_Viaje.class);
                    stopActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    stopActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("bluetooth", true);
                    stopActivity.putExtra("close_activity", true);
                    context.startActivity(stopActivity);
                }
            }
        }
    }
}
