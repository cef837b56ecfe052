package com.obnovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obnovia.R;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class Viajes_Change_SpeedLimitsTest {

    private BackendStandIn backend;
    private Application app;
    private String today;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TripsDayData.signIn(app);
        // One formatted day is reused for the trip, its points and the intent extras so that the
        // screen's lookups match.
        today = TripsDayData.day(new Date());
        TripsDayData.addTrip(1, today, "Calle Mayor", "Calle de Alcalá", 1, 0, 1);
        TripsDayData.addPoint(1, today, 0, 40.4168, -3.7038, 0, 13.88, "0", "street_number,Calle Mayor,12");
        TripsDayData.addPoint(1, today, 1, 40.4170, -3.7030, 10, 13.88, "", "street_number,Calle Mayor,40");
        TripsDayData.addPoint(1, today, 2, 40.4300, -3.6900, 16, 13.88, "3", "route,M-30 | Autovía M-30,Madrid");
        TripsDayData.addPoint(1, today, 3, 40.4400, -3.6800, 8, 13.88, "2", "route,M-30 | Autovía M-30,Madrid");
        TripsDayData.addPoint(1, today, 4, 40.4500, -3.6700, 0, 13.88, "1", "street_number,Calle de Alcalá,40");
    }

    private Viajes_Change_SpeedLimits open() {
        // as the day list's speed-limit swipe opens it, once the permission is granted
        Intent intent = new Intent(app, Viajes_Change_SpeedLimits.class)
                .putExtra("UltimoViaje", true)
                .putExtra("fechaViaje", today)
                .putExtra("fechaFinViaje", today)
                .putExtra("numeroViaje", "1");
        // setup() only requests the trip's points; idle runs the posted work that fills the list.
        Viajes_Change_SpeedLimits screen = Robolectric.buildActivity(Viajes_Change_SpeedLimits.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Taps a point of the list, sets the sign and presses "update" ("SI" in the warning). */
    private void changeLimit(Viajes_Change_SpeedLimits screen, int row, int progress) {
        // layout() measures the list so that getChildAt returns the row view passed to the click.
        ListView list = TestSupport.layout(screen.findViewById(R.id.lista_eventos));
        list.performItemClick(list.getChildAt(row), row, row);
        ((SeekBar) screen.findViewById(R.id.seekBarSpeed)).setProgress(progress);
    }

    private void update(Viajes_Change_SpeedLimits screen) {
        // The warning's positive button is the "SI" answer.
        screen.findViewById(R.id.update_speed_limit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theLimitOfARoadPointIsStoredAndPosted() throws Exception {
        Viajes_Change_SpeedLimits screen = open();
        ListView list = TestSupport.layout(screen.findViewById(R.id.lista_eventos));
        // one row per distinct place: start, Calle Mayor, M-30, end
        assertEquals(4, list.getCount());

        // Row 2 is the M-30 place.
        changeLimit(screen, 2, 95);
        update(screen);

        // The post is asynchronous, so the test waits for the single stored road.
        TestSupport.waitFor(() -> backend.store.all("sync_Roads").size() == 1);
        JSONObject road = backend.store.all("sync_Roads").get(0);
        // A bar value of 95 is posted as 27.78.
        assertEquals(27.78, road.getDouble("speed"), 1e-9);
        // Latitude 40.43 is point 2, the first M-30 point.
        assertEquals(40.43, road.getDouble("latitude"), 1e-9);
        assertEquals("False", road.getString("change_road_type"));
        // Once the M-30 place has its limit, the list drops from four rows to three.
        assertEquals(3, list.getCount());
        // Accepting the warning stores "SI" under LimitMessage.
        assertEquals("SI", app.getSharedPreferences("obnovia", Context.MODE_PRIVATE).getString("LimitMessage", null));

        // the menu's last entry sets a limit anywhere on the map
        shadowOf(screen).clickMenuItem(R.id.item4);
        // The menu entry opens Global_Change_SpeedLimits.
        assertEquals(Global_Change_SpeedLimits.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inMilesAPointKeepsItsKmSignAndShowsItsLimitInMph() {
        // The test names a "0" under KMoMP as miles; commit() writes it before the screen reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("KMoMP", "0").commit();
        Viajes_Change_SpeedLimits screen = open();
        ListView list = TestSupport.layout(screen.findViewById(R.id.lista_eventos));
        list.performItemClick(list.getChildAt(2), 2, 2);

        // The stored 13.88 is shown as a 31 Mph limit.
        assertEquals("Límite 31 Mph", screen.currentMarker.getTitle());
        // The icon stays the km sign s50 for the same value.
        assertEquals(R.drawable.s50, screen.SpeedLimitIcon(13.88));
    }

    @Test
    public void aStreetTakesNoMoreThan50UnlessItsRoadTypeIsChanged() throws Exception {
        Viajes_Change_SpeedLimits screen = open();

        // Row 1 is Calle Mayor, a street, and 60 there shows the street-limit error.
        changeLimit(screen, 1, 60);
        assertEquals(app.getString(R.string.txt_error_limit_1), ((TextView) screen.findViewById(R.id.errorSL)).getText().toString());
        // With that error on screen, update posts nothing.
        update(screen);
        assertTrue(backend.store.all("sync_Roads").isEmpty());

        ((CheckBox) screen.findViewById(R.id.changeRoadType)).performClick();
        // With the road-type box ticked, the same bar value is accepted and posted as 16.66,
        // flagged True.
        update(screen);
        TestSupport.waitFor(() -> backend.store.all("sync_Roads").size() == 1);
        JSONObject road = backend.store.all("sync_Roads").get(0);
        assertEquals(16.66, road.getDouble("speed"), 1e-9);
        assertEquals("True", road.getString("change_road_type"));
    }

    @Test
    public void streetViewOpensAtThePointAndHandsBackWhereItEnded() {
        // A bearing of 160 is stored in the tracking info table, with no selection so that it
        // applies to every row, before the screen opens.
        ContentValues heading = new ContentValues();
        heading.put("bearing", 160.0);
        app.getContentResolver().update(Contract.CONTENT_TABLE_INFO_TRACKING, heading, null, null);
        Viajes_Change_SpeedLimits screen = open();
        changeLimit(screen, 1, 30);
        screen.findViewById(R.id.streetView).performClick();
        // Street View is started for a result, and its intent carries point 1's latitude 40.417.
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(40.417, intent.getDoubleExtra("current_lat", 0), 1e-9);

        Viajes_Show_Speed_StreetView streetView = Robolectric.buildActivity(Viajes_Show_Speed_StreetView.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The panorama camera opens with the stored bearing.
        assertEquals(160, streetView.panorama.getPanoramaCamera().bearing, 1e-6);
        // Going back ends with RESULT_OK and returns latitude and longitude as strings.
        streetView.onBackPressed();

        assertEquals(Activity.RESULT_OK, shadowOf(streetView).getResultCode());
        assertEquals(40.417, Double.parseDouble(shadowOf(streetView).getResultIntent().getStringExtra("Latitude")), 1e-9);
        // The longitude -3.7030 comes back as "-3.703", the way Double.toString writes it.
        assertEquals("-3.703", shadowOf(streetView).getResultIntent().getStringExtra("Longitude"));
    }

    // A point opened in the full view, then back to the simple view: another point opens there.
    @Test
    public void aRowOpenedInTheFullViewLeavesTheSimpleViewUsable() {
        // a third point on the M-30 before the end
        ContentValues end = new ContentValues();
        // The end point, event "1", moves to sequence 6 to leave room for the point added below.
        end.put("sequence", 6);
        app.getContentResolver().update(Contract.CONTENT_TABLE_INFO_TRACKING, end, "event = ?", new String[]{"1"});
        // Sequence 5 adds a third M-30 point before the end, so the trip has six points.
        TripsDayData.addPoint(1, today, 5, 40.4450, -3.6750, 12, 13.88, "2", "route,M-30 | Autovía M-30,Madrid");
        Viajes_Change_SpeedLimits screen = open();

        // full view: one row per point; the last M-30 point opens
        shadowOf(screen).clickMenuItem(R.id.item3);
        ListView list = TestSupport.layout(screen.findViewById(R.id.lista_eventos));
        // The full view lists every point, six rows.
        assertEquals(6, list.getCount());
        // Row 4 is the added M-30 point.
        list.performItemClick(list.getChildAt(4), 4, 4);

        // back to one row per place: Calle Mayor opens
        shadowOf(screen).clickMenuItem(R.id.item3);
        // Back in the simple view the same list again shows one row per place, four rows.
        assertEquals(4, TestSupport.layout(list).getCount());
        changeLimit(screen, 1, 30);

        // The check reads the item list value of entry 1 after one row was opened in each view.
        assertEquals(999, screen.trips.get(1).getItemList());
    }
}
