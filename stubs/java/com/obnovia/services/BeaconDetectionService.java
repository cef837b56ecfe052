// Stand-in for the beacon detection service (a Bluetooth LE device watcher, not in the sources):
// keeps running for the registered beacon so the code that starts and checks it can run.
package com.obnovia.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.obnovia.utils.commonFunctions;

public class BeaconDetectionService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("obnovia", "BeaconDetectionService watching " + commonFunctions.getBeaconRegistered(this));
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
