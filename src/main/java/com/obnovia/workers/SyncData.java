/*
 * Background worker that starts a full sync through SyncAdapter when the device is on Wi-Fi and a
 * user ID is stored. It reports success after requesting the sync and otherwise asks WorkManager
 * to retry, so a missing network or login only delays the work.
 */
package com.obnovia.workers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.obnovia.sync.SyncAdapter;
import com.obnovia.utils.commonFunctions;

public class SyncData extends Worker {

    public Context context;

    public SyncData(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {

        context = getApplicationContext();
        // Starts as true, so if the connectivity lookup throws, the worker still goes on to the
        // sync check.
        boolean isConnected = true;

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Only Wi-Fi counts here; with mobile data alone the worker returns retry.
            isConnected = wifi != null && wifi.isConnectedOrConnecting();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(isConnected && commonFunctions.getAppUserID(context)!=null) {
            // Inicializamos las claves del Sync Adapter
            SyncAdapter.inicializarSyncAdapter(context);

            SyncAdapter.sincronizarAhora(context, true, "All");
            return Result.success();
        }else{
            return Result.retry();
        }
    }
}
