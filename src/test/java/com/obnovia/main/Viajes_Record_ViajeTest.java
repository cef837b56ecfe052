package com.obnovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.obnovia.R;
import com.obnovia.TestSupport;
import com.obnovia.backend.BackendStandIn;
import com.obnovia.provider.Contract;
import com.obnovia.services.LocationServiceOnDemand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class Viajes_Record_ViajeTest {

    private BackendStandIn backend;
    private Application app;
    private long time = System.currentTimeMillis();

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        app.getSharedPreferences("obnovia", Context.MODE_PRIVATE).edit()
                .putString("appUserID", "u1").putString("vehicle", "Seat").putString("model", "Ibiza").apply();
    }

    // A GPS fix as the device gives it: speed in m/s, 5 s after the previous one.
    private void fix(double lat, double lng, double speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setSpeed((float) speed);
        location.setAccuracy(5);
        location.setTime(time += 5000);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    ServiceController<LocationServiceOnDemand> service;

    // What a long press on the home card's trip button does: the service starts and opens the screen.
    private Viajes_Record_Viaje startTrip() {
        service = Robolectric.buildService(LocationServiceOnDemand.class, new Intent(app, LocationServiceOnDemand.class)).create();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Viajes_Record_Viaje.class.getName(), opened.getComponent().getClassName());
        ActivityController<Viajes_Record_Viaje> controller = Robolectric.buildActivity(Viajes_Record_Viaje.class, opened).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void gpsFixesShowSpeedDistanceTimeAndSpeedAndRadarAlerts() {
        ContentValues radar = new ContentValues();
        radar.put("latitud", 40.4210);
        radar.put("longitud", -3.6890);
        radar.put("tipo_radar", "FIJOS");
        radar.put("velocidad", 50);
        radar.put("rumbo", 0);
        radar.put("ang1", 0);
        radar.put("rumbo2", 0);
        radar.put("ang2", 0);
        app.getContentResolver().insert(Contract.CONTENT_TABLE_RADARES, radar);
        Viajes_Record_Viaje trip = startTrip();
        TextView speed = trip.findViewById(R.id.speed);
        TextView distance = trip.findViewById(R.id.km_ongoing);

        // Calle de Alcalá, 50 km/h, driving at 72 km/h.
        fix(40.4190, -3.6980, 20);
        TestSupport.waitFor(() -> trip.tripStarted);
        fix(40.4200, -3.6935, 20);
        TestSupport.waitFor(() -> speed.getText().toString().equals("72 Km/h"));
        assertTrue(distance.getText().toString().endsWith(" Km"));
        assertEquals(View.VISIBLE, trip.findViewById(R.id.driving_habits).getVisibility());
        assertEquals(trip.getString(R.string.velocidad), ((TextView) trip.findViewById(R.id.error_description)).getText().toString());

        // Closer to the radar than on the previous fix: the radar alert shows.
        fix(40.4205, -3.6912, 20);
        TestSupport.waitFor(() -> trip.findViewById(R.id.radares_view).getVisibility() == View.VISIBLE);
        assertEquals("RADAR FIJO 50", ((TextView) trip.findViewById(R.id.radar_description)).getText().toString());
    }
}
