// Stand-in for the vendored OBD-II reader (com.sohrab:obd-reader is not served; the reader is a
// Bluetooth device): the service that talks to the car's adapter.
package com.obnovia.external.obdReader.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.obnovia.R;
import com.obnovia.external.obdReader.obdCommand.ObdCommand;
import com.obnovia.external.obdReader.obdCommand.ObdConfiguration;
import com.obnovia.external.obdReader.trip.TripRecord;

/**
 * What the adapter reports is the device setting, the app's shared preferences "obd_device"
 * that a run writes as the car would answer: "connected" (boolean; without it no adapter is
 * found), "speed" and "rpm" (int), "trouble_codes", "pending_trouble_codes" and
 * "permanent_trouble_codes" (codes such as "P0300,P0171"). While it runs, the service reads the
 * configured commands once a second into the TripRecord and broadcasts ACTION_READ_OBD_REAL_TIME_DATA;
 * the connection state goes out as ACTION_OBD_CONNECTION_STATUS with the message in
 * INTENT_OBD_EXTRA_DATA.
 */
public class ObdReaderService extends Service {

    public static final String ACTION_READ_OBD_REAL_TIME_DATA = "com.obnovia.external.obdReader.ACTION_READ_OBD_REAL_TIME_DATA";
    public static final String ACTION_OBD_CONNECTION_STATUS = "ACTION_OBD_CONNECTION_STATUS";
    public static final String INTENT_OBD_EXTRA_DATA = "com.obnovia.external.obdReader.INTENT_OBD_EXTRA_DATA";
    private static final long READ_INTERVAL_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    private final Runnable reading = new Runnable() {
        @Override
        public void run() {
            SharedPreferences device = getSharedPreferences("obd_device", Context.MODE_PRIVATE);
            if (!device.getBoolean("connected", false)) {
                connected = false;
                broadcastStatus(getString(R.string.connect_lost));
                stopSelf();
                return;
            }
            if (!connected) {
                connected = true;
                broadcastStatus(getString(R.string.obd_connected));
            }
            TripRecord record = TripRecord.getTripRecode(ObdReaderService.this);
            for (ObdCommand command : ObdConfiguration.getmObdCommands())
                command.run(device, record);
            sendBroadcast(new Intent(ACTION_READ_OBD_REAL_TIME_DATA).setPackage(getPackageName()));
            handler.postDelayed(this, READ_INTERVAL_MS);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(reading);
        handler.post(reading);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(reading);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void broadcastStatus(String message) {
        sendBroadcast(new Intent(ACTION_OBD_CONNECTION_STATUS).putExtra(INTENT_OBD_EXTRA_DATA, message)
                .setPackage(getPackageName()));
    }
}
