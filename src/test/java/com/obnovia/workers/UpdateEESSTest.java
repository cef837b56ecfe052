/*
 * Drives the UpdateEESS worker and checks its effect on the app's "Estaciones" table and on the
 * commonFunctions flags. The stations are stored after doWork() returns, so the first test polls
 * for them. The second test turns the trip flag and then the EESS update flag on, in that order,
 * and checks that neither run reaches the backend.
 */
package com.obnovia.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.work.ListenableWorker;
import androidx.work.testing.TestWorkerBuilder;

import com.obnovia.TestSupport;
import com.obnovia.backend.BackendStandIn;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.utils.commonFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class UpdateEESSTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ListenableWorker.Result runWorker() {
        // TestWorkerBuilder runs the worker on this single-thread executor; doWork() is still
        // called directly on the test thread.
        return TestWorkerBuilder.from(app, UpdateEESS.class, Executors.newSingleThreadExecutor()).build().doWork();
    }

    @Test
    public void theDailyWorkRefreshesTheStations() {
        TestSupport.backend();

        assertEquals(ListenableWorker.Result.success(), runWorker());

        // Passes once the table holds the 12 rows expected and getUpdateEESS has gone back to
        // false.
        TestSupport.waitFor(() -> new ObnoViaDatabase(app).getDataBaseRecords("Estaciones") == 12
                && !commonFunctions.getUpdateEESS(app));
        assertEquals(12, commonFunctions.getFuelStations(app));
    }

    @Test
    public void nothingIsDownloadedDuringATripOrWhileADownloadRuns() throws Exception {
        BackendStandIn backend = TestSupport.backend();

        app.getSharedPreferences("obnovia", 0).edit().putBoolean("statusTrip", true).commit();
        assertEquals(ListenableWorker.Result.success(), runWorker());

        app.getSharedPreferences("obnovia", 0).edit().putBoolean("statusTrip", false).commit();
        // With the trip flag off again, this flag alone is what keeps the second run from
        // downloading.
        commonFunctions.updateEESS(app, true);
        assertEquals(ListenableWorker.Result.success(), runWorker());

        // Gives any request started in the background time to reach the backend's log before it is
        // checked as empty.
        Thread.sleep(300);
        assertTrue(backend.requests.isEmpty());
        assertEquals(0, new ObnoViaDatabase(app).getDataBaseRecords("Estaciones"));
    }
}
