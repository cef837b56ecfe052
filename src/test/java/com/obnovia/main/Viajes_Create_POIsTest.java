/*
 * Robolectric tests for the screen that shows a trip's points of interest on a map and in lists,
 * one pager page per POI type. Signed in as "u1", pois() stores the trip's two POIs both in the
 * phone's provider and in the backend's "sync_Pois" records, and open() hands the same list to the
 * screen as a parcelable extra. Renaming is checked in three places: the backend records, the
 * local row and the map markers. The first test renames a POI as its owner, and the second checks
 * that a POI added by another user cannot be renamed and that nothing is sent.
 */
package com.obnovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.obnovia.R;
import com.obnovia.TestSupport;
import com.obnovia.backend.BackendStandIn;
import com.obnovia.provider.Contract;
import com.obnovia.structures.obnovia.ST_Viajes_Pois;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class Viajes_Create_POIsTest {

    private BackendStandIn backend;
    private Application app;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        // Mode 0 is Context.MODE_PRIVATE, so these are the same preferences the screen reads. The
        // signed-in user is "u1".
        app.getSharedPreferences("obnovia", 0).edit().putString("appUserID", "u1").apply();
    }

    // The trip's POIs as stored on the phone and uploaded by sync.
    ArrayList<ST_Viajes_Pois> pois(String user) throws Exception {
        ArrayList<ST_Viajes_Pois> list = new ArrayList<>();
        // Both POIs belong to trip 5 and have different types, so each pager page shows exactly
        // one of them.
        list.add(new ST_Viajes_Pois(null, user, "5", "10/03/2026 10:30:00", 40.41, -3.70, "Casa Lucio", "Restaurante", 0));
        list.add(new ST_Viajes_Pois(null, user, "5", "10/03/2026 10:50:00", 40.95, -4.12, "Mirador", "Paisaje", 0));
        for (ST_Viajes_Pois poi : list) {
            // idRemota reuses the POI time, which is unique here, and the local row is later found
            // by that time.
            TestSupport.insert(Contract.CONTENT_TABLE_POIS, "user", user, "trip_number", 5, "time", poi.get_time(),
                    "data", poi.get_data(), "type", poi.get_type(), "idRemota", poi.get_time());
            backend.store.insert("sync_Pois", new JSONObject().put("user", user).put("trip_number", 5.0)
                    .put("time", poi.get_time()).put("data", poi.get_data()).put("type", poi.get_type()));
        }
        return list;
    }

    // As Viajes_DetalleViaje opens the POIs of a trip that has them.
    Viajes_Create_POIs open(String user) throws Exception {
        // HasPois and the date range are passed as well as the list, as when a trip that has POIs
        // is opened from its detail screen.
        Intent intent = new Intent(app, Viajes_Create_POIs.class).putParcelableArrayListExtra("poi", pois(user))
                .putExtra("HasPois", true).putExtra("fechaViaje", "10/03/2026").putExtra("fechaFinViaje", "10/03/2026");
        Viajes_Create_POIs screen = Robolectric.buildActivity(Viajes_Create_POIs.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    // The first row of the list of POIs on page 0 (restaurants).
    static View firstRow(Viajes_Create_POIs screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Page 0 is the Pois_MapViewer fragment whose "INDEX" argument is 0. If no such
            // fragment has been created yet, the test fails with an AssertionError.
            if (f instanceof Pois_MapViewer && f.getArguments().getInt("INDEX") == 0) {
                ListView list = f.getView().findViewById(R.id.lvPois);
                return TestSupport.layout(list).getChildAt(0);
            }
        }
        throw new AssertionError("no page 0");
    }

    @Test
    public void theOwnerRenamesAPoiOfTheTripMap() throws Exception {
        Viajes_Create_POIs screen = open("u1");
        // Page 0 shows only the restaurant, so the map holds one marker, titled with the POI's
        // data.
        assertEquals(1, screen.mapViewPager.getMap().getMarkers().size());
        assertEquals("Casa Lucio", screen.mapViewPager.getMap().getMarkers().get(0).getTitle());
        View row = firstRow(screen);
        assertEquals("Casa Lucio", ((TextView) row.findViewById(R.id.name)).getText().toString());

        row.findViewById(R.id.imageData).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText("Casa Lucio (asador)");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The new name reaches the first backend record asynchronously. The second record stays
        // unchanged, and the local row with that time is renamed too.
        TestSupport.waitFor(() -> backend.store.all("sync_Pois").get(0).optString("data").equals("Casa Lucio (asador)"));
        assertEquals("Mirador", backend.store.all("sync_Pois").get(1).optString("data"));
        try (Cursor c = app.getContentResolver().query(Contract.CONTENT_TABLE_POIS, new String[]{"data"}, "time = ?",
                new String[]{"10/03/2026 10:30:00"}, null)) {
            c.moveToFirst();
            assertEquals("Casa Lucio (asador)", c.getString(0));
        }

        // Moving to page 1 replaces the markers with the landscape POI.
        screen.viewPager.setCurrentItem(1);
        assertEquals("Mirador", screen.mapViewPager.getMap().getMarkers().get(0).getTitle());
    }

    // POIs of a trip another user shared: renaming is refused and nothing is sent.
    @Test
    public void anotherUsersPoiCannotBeRenamed() throws Exception {
        // The POIs are stored for "u2" while "u1" is signed in, so the signed-in user does not own
        // them.
        Viajes_Create_POIs screen = open("u2");
        firstRow(screen).findViewById(R.id.imageData).performClick();
        assertTrue(ShadowToast.showedToast("Solo quien añadió el POI puede cambiar su nombre"));
        // Robolectric resets its shadows between tests, so a null latest dialog means the click
        // opened no dialog at all.
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertTrue(backend.requests.stream().noneMatch(r -> r.path.equals("/update-poi-description")));
    }
}
