/*
 * Runs the SyncData worker directly under Robolectric while the shadow ConnectivityManager reports
 * chosen network states. It then counts the sync requests that the worker left for the account
 * SyncAdapter.obtenerCuentaASincronizar picks under authority "com.obnovia". setUp must store a
 * user id before any worker runs. Each run's outcome is read through the request counter, which is
 * cumulative across runs.
 */
package com.obnovia.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.work.ListenableWorker;
import androidx.work.testing.TestListenableWorkerBuilder;

import com.obnovia.sync.SyncAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SyncDataTest {

    private Application app;
    private ConnectivityManager cm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so "appUserID" is in the "obnovia" preferences before the
        // worker reads them.
        app.getSharedPreferences("obnovia", 0).edit().putString("appUserID", "u1").commit();
        cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Registers a NetworkInfo for that type with both the detailed state and the state set to
     * CONNECTED or DISCONNECTED; the 0 is the subtype and true marks the network available.
     */
    private void setNetwork(int type, boolean connected) {
        shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /**
     * Builds the worker and calls doWork() on the test thread, so the Result is final when this
     * returns.
     */
    private ListenableWorker.Result runWorker() {
        return TestListenableWorkerBuilder.from(app, SyncData.class).build().doWork();
    }

    /**
     * Passing true creates an empty status when none exists, so a count of 0 can be read before
     * any sync was requested.
     */
    private int syncRequests() {
        Account account = SyncAdapter.obtenerCuentaASincronizar(app);
        return ShadowContentResolver.getStatus(account, "com.obnovia", true).syncRequests;
    }

    @Test
    public void syncsOnWifiOnly() throws Exception {
        // Mobile data alone: the work is retried later and nothing is synced.
        setNetwork(ConnectivityManager.TYPE_MOBILE, true);
        // Wi-Fi is set explicitly to disconnected so that mobile data is the only connected
        // network.
        setNetwork(ConnectivityManager.TYPE_WIFI, false);
        assertEquals(ListenableWorker.Result.retry(), runWorker());
        assertEquals(0, syncRequests());

        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        assertEquals(ListenableWorker.Result.success(), runWorker());
        // The counter spans both runs, so 1 means only the Wi-Fi run asked for a sync.
        assertEquals(1, syncRequests());
        Account account = SyncAdapter.obtenerCuentaASincronizar(app);
        // Called without the create flag: the request counted above already made this status.
        assertTrue(ShadowContentResolver.getStatus(account, "com.obnovia").syncExtras.getBoolean("upload"));
    }
}
