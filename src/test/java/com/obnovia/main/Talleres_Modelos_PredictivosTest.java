/*
 * Robolectric tests for the predictive maintenance screen. trip() seeds synced trips into the
 * backend store, the screen loads them in the background, and the tests read its public fields
 * (adapter, services, errorMessageView, dataLayout) once loading is done. The first test checks
 * the per-component figures derived from distance and hard brakings, then taps a bar and follows
 * the confirmation dialog to the Talleres_New_Request it starts. The second test covers a user
 * with no trips.
 */
package com.obnovia.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnovia.R;
import com.obnovia.TestSupport;
import com.obnovia.backend.BackendStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class Talleres_Modelos_PredictivosTest {

    private BackendStandIn backend;
    private Application app;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        // The screen only counts trips whose user matches this appUserID.
        app.getSharedPreferences("obnovia", Context.MODE_PRIVATE).edit().putString("appUserID", "u1").apply();
    }

    /**
     * Inserts one sync_Trips row. trip_distance is in metres, so 12,000,000 means 12,000 km;
     * acceleration events are always zero here.
     */
    static void trip(BackendStandIn backend, String user, double metres, int brakes) throws Exception {
        backend.store.insert("sync_Trips", new JSONObject().put("user", user).put("trip_distance", metres)
                .put("total_breaking_event", brakes).put("total_aceleration_event", 0));
    }

    // 20,000 km of synced trips: oil (every 15,000 km) had one change and has 10,000 km left; the
    // brakes lose 50 km for each of the 40 hard brakings. A tap on a bar starts a request for it.
    @Test
    public void predictiveMaintenance_kmLeftPerComponent_tapStartsRequest() throws Exception {
        // With the next trip this gives 12,000 + 8,000 = 20,000 km and 30 + 10 = 40 hard brakings
        // for u1.
        trip(backend, "u1", 12_000_000, 30);
        trip(backend, "u1", 8_000_000, 10);
        // Belongs to another user; if these 90,000 km were counted, every figure below would
        // change.
        trip(backend, "other", 90_000_000, 0);
        Talleres_Modelos_Predictivos screen = Robolectric.buildActivity(Talleres_Modelos_Predictivos.class,
                new Intent(app, Talleres_Modelos_Predictivos.class)).setup().get();
        // The adapter is only set after the background load, so its presence marks the end of the
        // computation.
        TestSupport.waitFor(() -> screen.adapter != null);
        assertEquals(4, screen.services.size());
        // 20,000 km is past one 15,000 km interval, so the next change is due at 30,000 km: 30,000
        // − 20,000 = 10,000 left.
        assertEquals(10000, screen.services.get(0).km_restante, 0.01);
        assertEquals(1, screen.services.get(0).cambios);
        // 40 hard brakings × 50 km = 2,000 km of penalty.
        assertEquals(2000, screen.services.get(1).km_penalizacion, 0.01);
        // The 2,000 km penalty is taken off a remaining distance of 10,000 km, which leaves 8,000.
        assertEquals(8000, screen.services.get(1).km_restante, 0.01);
        assertEquals("4 servicios recomendados", ((TextView) screen.findViewById(R.id.txtRS)).getText().toString());

        RecyclerView list = screen.findViewById(R.id.listViewMP);
        // A RecyclerView has no child views until it is laid out; this forces a layout so
        // getChildAt finds the rows.
        TestSupport.layout(list);
        // Row 1 is the brake pads entry, the same item as services.get(1).
        list.getChildAt(1).findViewById(R.id.sbc).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued on the main thread by the dialog's click before the started
        // activity is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent request = shadowOf(screen).getNextStartedActivity();
        assertEquals(Talleres_New_Request.class.getName(), request.getComponent().getClassName());
        assertEquals("Pastillas de freno", request.getStringExtra("cause"));
        assertEquals("Se solita presupuesto para Pastillas de freno.", request.getStringExtra("Texto"));
    }

    // A user without trips gets the not-found state, not an empty list.
    @Test
    public void noTrips_showsNotFound() {
        Talleres_Modelos_Predictivos screen = Robolectric.buildActivity(Talleres_Modelos_Predictivos.class,
                new Intent(app, Talleres_Modelos_Predictivos.class)).setup().get();
        // The error view only becomes visible after the load finishes, so waiting on it also waits
        // for the load.
        TestSupport.waitFor(() -> screen.errorMessageView.getVisibility() == View.VISIBLE);
        // The data layout staying invisible and services staying null show that no list was built.
        assertEquals(View.INVISIBLE, screen.dataLayout.getVisibility());
        assertEquals(null, screen.services);
    }
}
