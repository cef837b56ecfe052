/*
 * Checks that DownloadIntentService copies one user's uploaded tracking rows from the backend into
 * the provider page by page, and which broadcasts it sends on the way. Each test seeds the
 * BackendStandIn store with sync_Tracking rows. It then calls onHandleIntent directly on a service
 * built by Robolectric and idles the main looper so that queued broadcasts reach the receiver
 * registered in setUp. That receiver turns every broadcast into a "suffix page/maxPage" string, so
 * a test can compare the whole ordered list of broadcasts at once, together with the provider row
 * count and the paging values left in the "obnovia" preferences.
 */
package com.obnovia.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.obnovia.TestSupport;
import com.obnovia.backend.BackendStandIn;
import com.obnovia.provider.Contract;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadIntentServiceTest {

    private Application app;
    private BackendStandIn backend;
    /**
     * The receiver appends here on the main looper in delivery order, and tests compare the whole
     * list, so every extra or missing broadcast fails the assertion.
     */
    private final List<String> received = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        backend = TestSupport.backend();
        // What MainActivity.startDownloadService registers for.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obnovia.download.start");
        filter.addAction("com.obnovia.download.progress");
        filter.addAction("com.obnovia.download.error");
        filter.addAction("com.obnovia.download.finish");
        ContextCompat.registerReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Keeps only the part of the action after the common prefix and adds the page
                // extras, with -1 when an extra is missing; a finish broadcast with no extras
                // becomes "finish -1/-1".
                received.add(intent.getAction().substring("com.obnovia.download.".length()) + " "
                        + intent.getIntExtra("page", -1) + "/" + intent.getIntExtra("maxPage", -1));
            }
        }, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    // The tracking rows the user uploaded earlier, as the sync stand-in keeps them.
    public static void storeTracking(BackendStandIn backend, String user, int rows) throws Exception {
        // Row i gets _id and id_local i+1 and sequence i. The seconds of time repeat through i %
        // 60, so 250 rows share times. The sync_date uses the format the error test later replaces
        // with one the app can't read.
        for (int i = 0; i < rows; i++) {
            backend.store.insert("sync_Tracking", new JSONObject().put("tabla", "Tracking").put("_id", String.valueOf(i + 1))
                    .put("id_local", String.valueOf(i + 1)).put("user", user).put("time", "2024-05-01 10:00:" + (i % 60))
                    .put("track_number", "7").put("latitude", "40.4").put("longitude", "-3.7").put("speed", "50")
                    .put("limitspeed", "90").put("calc_distance", "10").put("accuracy", "5").put("altitude", "650")
                    .put("aceleration", "0.1").put("bearing", "90").put("angle", "0").put("gforce", "0.2")
                    .put("event", "0").put("flag_criteria", "0").put("description", " ").put("sequence", String.valueOf(i))
                    .put("poi", " ").put("satellites", "8").put("car_id", "CAR1").put("sync_date", "2024-05-01 11:00:00"));
        }
    }

    private int trackingRows(String user) {
        // Counts only the given user's rows, so rows seeded for another user don't inflate the
        // result.
        Cursor c = app.getContentResolver().query(Contract.CONTENT_TABLE_INFO_TRACKING, new String[]{"_id"}, "user=?", new String[]{user}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private void runDownload(String user, int page) {
        // As MainActivity.startDownloadService builds it.
        Intent intent = new Intent(app, DownloadIntentService.class);
        intent.putExtra("user", user);
        intent.putExtra("page", page);
        DownloadIntentService service = Robolectric.buildService(DownloadIntentService.class, intent).create().get();
        // The download runs synchronously on the test thread, and the idle that follows then
        // delivers the broadcasts it queued.
        service.onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadsEveryPageWithProgressBroadcasts() throws Exception {
        // The three rows of u2 share the store with u1's rows; the count of 250 below shows that
        // only u1's rows are copied.
        storeTracking(backend, "u1", 250);
        storeTracking(backend, "u2", 3);

        runDownload("u1", 0);

        assertEquals(250, trackingRows("u1"));
        // Start and the first progress report maxPage 1 before any page is answered. Once replies
        // arrive, 250 rows give three pages, which fits pages of 100 rows. Finish carries no page
        // extras.
        assertEquals(List.of("start 0/1", "progress 0/1", "progress 1/3", "progress 2/3", "progress 3/3", "finish -1/-1"), received);
        SharedPreferences prefs = app.getSharedPreferences("obnovia", 0);
        // The stored page ends one past the last page: the download stops after page 3 and leaves
        // 4.
        assertEquals(4, prefs.getInt("downloadPage", -1));
        assertEquals(3, prefs.getInt("downloadMaxPage", -1));
    }

    // The same service instance handles a second download of the user's data: it fetches every
    // page again, so the user's rows are all there.
    @Test
    public void aSecondDownloadOnTheSameServiceFetchesEveryPage() throws Exception {
        storeTracking(backend, "u1", 250);
        Intent intent = new Intent(app, DownloadIntentService.class).putExtra("user", "u1").putExtra("page", 0);
        DownloadIntentService service = Robolectric.buildService(DownloadIntentService.class, intent).create().get();
        // The second call reuses the service after the first has finished. A total of exactly 250
        // rows means the second pass neither fails on rows already present nor duplicates them.
        service.onHandleIntent(intent);
        service.onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(250, trackingRows("u1"));
        assertEquals("finish -1/-1", received.get(received.size() - 1));
    }

    @Test
    public void aPageThatFailsEndsWithTheErrorBroadcastOfThatPage() throws Exception {
        storeTracking(backend, "u1", 150);
        // A row whose sync date the app can't read spoils page 2.
        backend.store.all("sync_Tracking").get(120).put("sync_date", "01/05/2024");

        runDownload("u1", 0);

        // Page 1's 100 rows stay stored, no row of the spoiled page lands, and the last broadcast
        // names page 2 of a maximum of 2.
        assertEquals(100, trackingRows("u1"));
        assertEquals("error 2/2", received.get(received.size() - 1));
    }
}
