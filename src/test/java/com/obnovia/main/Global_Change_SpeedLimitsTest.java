/*
 * Drives the speed-limit editor from a fixed GPS position. Opening its menu must place a marker
 * titled with the street found at the map centre. Posting a slider value must then add exactly one
 * row to the backend's road table, carrying the converted speed, the street-number type and the
 * position.
 */
package com.obnovia.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.SeekBar;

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

@RunWith(RobolectricTestRunner.class)
public class Global_Change_SpeedLimitsTest {

    private BackendStandIn backend;
    private Application app;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        // Location permission and a signed-in user are granted before any activity is built,
        // because the editor reads both while it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TripsDayData.signIn(app);
    }

    @Test
    public void theLimitOfTheStreetAtTheMapCentreIsPosted() throws Exception {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Radares_Show_AvailableTest.setPosition(app, 40.4168, -3.7038);
        // as the speed-limit editor's menu opens it
        Global_Change_SpeedLimits screen = Robolectric.buildActivity(Global_Change_SpeedLimits.class,
                new Intent(app, Global_Change_SpeedLimits.class)).setup().get();
        // Runs the tasks the activity posted during setup, so the map and location work are ready
        // before the menu is pressed.
        shadowOf(Looper.getMainLooper()).idle();

        screen.findViewById(R.id.menuButton).performClick();
        // The marker is only set once the street lookup answers, so its title is read after this
        // wait.
        TestSupport.waitFor(() -> screen.marker != null);
        assertEquals("Calle Mayor,12", screen.marker.getTitle());

        ((SeekBar) screen.findViewById(R.id.seekBarSpeed)).setProgress(30);
        screen.findViewById(R.id.update_speed_limit).performClick();

        TestSupport.waitFor(() -> backend.store.all("sync_Roads").size() == 1);
        JSONObject road = backend.store.all("sync_Roads").get(0);
        // A slider progress of 30 must arrive as 8.33 within 1e-9, so the stored speed is a
        // converted and rounded value, not the raw progress. Changing that conversion breaks this
        // check.
        assertEquals(8.33, road.getDouble("speed"), 1e-9);
        assertEquals("street_number", road.getString("type"));
        // Only three decimals are compared, which leaves room for the map centre to differ
        // slightly from the position set above.
        assertEquals(40.4168, road.getDouble("latitude"), 1e-3);
    }
}
