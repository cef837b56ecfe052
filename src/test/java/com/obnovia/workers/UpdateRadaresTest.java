/*
 * Drives the UpdateRadares worker and compares the app's "radares" table with the backend's own
 * "radares" table. It also reads the backend request log to see whether "retrieve-radares-ii" was
 * asked for. The reload finishes after doWork() returns, so the first test polls. During a trip,
 * nothing may be requested or stored.
 */
package com.obnovia.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.work.ListenableWorker;
import androidx.work.testing.TestListenableWorkerBuilder;

import com.obnovia.TestSupport;
import com.obnovia.backend.BackendStandIn;
import com.obnovia.provider.ObnoViaDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateRadaresTest {

    private BackendStandIn backend;
    private Context context;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        context = RuntimeEnvironment.getApplication();
    }


    @Test
    public void theWorkerReloadsTheRadarTable() throws Exception {
        UpdateRadares worker = TestListenableWorkerBuilder.from(context, UpdateRadares.class).build();
        assertEquals(ListenableWorker.Result.success(), worker.doWork());

        ObnoViaDatabase db = new ObnoViaDatabase(context);
        // The expected count comes from the backend's table, so the test follows whatever data
        // that table holds.
        int seeded = backend.store.all("radares").size();
        // The "updateRadares" preference is read with a default of true, so this holds only after
        // the worker has written false.
        TestSupport.waitFor(() -> db.chkDBRecords("radares") == seeded
                && !context.getSharedPreferences("obnovia", Context.MODE_PRIVATE).getBoolean("updateRadares", true));
        // At least 20 rows, so an empty table on both sides cannot pass the comparison.
        assertTrue(seeded >= 20);
        // A request key is host plus path without port or query, which is why it equals this
        // string exactly.
        assertTrue(backend.requests.stream().anyMatch(r -> r.key().equals("backend.example/retrieve-radares-ii")));
    }

    @Test
    public void duringATripTheWorkerFetchesNothing() throws Exception {
        // commit() makes the trip flag visible before the worker is built.
        context.getSharedPreferences("obnovia", Context.MODE_PRIVATE).edit().putBoolean("statusTrip", true).commit();

        UpdateRadares worker = TestListenableWorkerBuilder.from(context, UpdateRadares.class).build();
        assertEquals(ListenableWorker.Result.success(), worker.doWork());
        // The pause lets background requests arrive, and idling the main looper runs any tasks
        // posted to it, before absence is asserted.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(backend.requests.stream().anyMatch(r -> r.key().endsWith("retrieve-radares-ii")));
        assertEquals(0, new ObnoViaDatabase(context).chkDBRecords("radares"));
    }
}
