/*
 * Starts a full sync whenever this broadcast arrives while Wi-Fi is connected or connecting and a
 * user id is stored.
 */
package com.obnovia.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obnovia.sync.SyncAdapter;
import com.obnovia.utils.commonFunctions;

/**
 * Class that receives Wi-Fi Status
 */
public class Receiver_WiFi extends BroadcastReceiver {
	
    public Receiver_WiFi() {
		
	}

	@Override
    public void onReceive(final Context context, final Intent intent) {
        // Stays false when there is no Wi-Fi NetworkInfo, so no sync is started.
        boolean networkUp = false;

        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivity
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // Connected state
            if (networkInfo != null && networkInfo.isConnectedOrConnecting())
                networkUp = true;
        } catch (Exception e) {
            // If reading the network state throws, the network is treated as up and a sync is
            // still attempted.
            e.printStackTrace();
            // Connected by default
            networkUp = true;
        }

        // Launch synchronization when there is connection
        if (networkUp == true && commonFunctions.getAppUserID(context) != null) {
            // The sync adapter is initialized before the immediate sync request is made.
            SyncAdapter.inicializarSyncAdapter(context);
            SyncAdapter.sincronizarAhora(context, true, "All");
        }
    }
}
