/*
 * Sends the Wi-Fi state broadcast to the manifest's receiver and counts the sync requests for the
 * account from SyncAdapter.obtenerCuentaASincronizar under authority "com.obnovia". A request must
 * be made only when Wi-Fi is connected and a user ID is stored. It must carry upload true and
 * table "All" as extras.
 */
package com.obnovia.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.obnovia.sync.SyncAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class Receiver_WiFiTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Replaces the shadow connectivity manager's Wi-Fi network info with a connected or
     * disconnected one of type WIFI, subtype 0, marked available.
     */
    private void setWifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    // What the system sends when the Wi-Fi state changes, delivered to the manifest's receiver.
    private int syncRequestsAfterWifiBroadcast() {
        // Idling the main looper delivers the broadcast before the count is read.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Account account = SyncAdapter.obtenerCuentaASincronizar(app);
        // The final true creates the status if no request was made, so the count is 0 rather than
        // a null status.
        return ShadowContentResolver.getStatus(account, "com.obnovia", true).syncRequests;
    }

    @Test
    public void wifiConnectedAsksForAFullUploadSync() {
        // commit writes synchronously, so the user ID is stored before the broadcast.
        app.getSharedPreferences("obnovia", 0).edit().putString("appUserID", "u1").commit();
        setWifi(true);

        assertEquals(1, syncRequestsAfterWifiBroadcast());
        Account account = SyncAdapter.obtenerCuentaASincronizar(app);
        // No create flag is given here; the status already exists from the request counted above.
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, "com.obnovia");
        assertTrue(status.syncExtras.getBoolean("upload"));
        assertEquals("All", status.syncExtras.getString("table"));
    }

    @Test
    public void noSyncWithoutWifiOrWithoutASignedInUser() {
        app.getSharedPreferences("obnovia", 0).edit().putString("appUserID", "u1").commit();
        // Each condition is needed on its own. Without Wi-Fi there is no request, and connected
        // Wi-Fi without a user ID makes none either.
        setWifi(false);
        assertEquals(0, syncRequestsAfterWifiBroadcast());

        app.getSharedPreferences("obnovia", 0).edit().remove("appUserID").commit();
        setWifi(true);
        assertEquals(0, syncRequestsAfterWifiBroadcast());
    }
}
