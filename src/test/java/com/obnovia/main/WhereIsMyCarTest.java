package com.obnovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.obnovia.R;
import com.obnovia.TestSupport;
import com.obnovia.backend.BackendStandIn;
import com.obnovia.backend.Request;
import com.obnovia.provider.Contract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WhereIsMyCarTest {

    private BackendStandIn backend;
    private Application app;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        // Granted here so both location permissions are already in place when each test builds its
        // activity.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Writes one trip row that starts at the first point's time, then one tracking row per point
     * with idRemota p0, p1 and so on. Every point gets the same description, which the test later
     * expects as the address.
     */
    private void addTrip(String[][] points) {
        TestSupport.insert(Contract.CONTENT_TABLE_INFO_TRIPS, "start_time", points[0][2], "idRemota", "t1");
        for (int i = 0; i < points.length; i++) {
            TestSupport.insert(Contract.CONTENT_TABLE_INFO_TRACKING, "latitude", points[i][0],
                    "longitude", points[i][1], "time", points[i][2], "description", "Calle de Alcalá",
                    "idRemota", "p" + i);
        }
    }

    @Test
    public void theRouteGoesFromWhereIAmToWhereTheLastTripEnded() {
        // The trip ends at 40.4300,-3.6900, yet the destination is asserted as "40.43,-3.69":
        // trailing zeros are dropped, so the stored text is not passed through unchanged.
        addTrip(new String[][]{{"40.4000", "-3.7200", "01/02/2026 10:00:00"}, {"40.4300", "-3.6900", "01/02/2026 10:20:00"}});
        // This position becomes the route's origin, asserted as "40.4168,-3.7038".
        Radares_Show_AvailableTest.setPosition(app, 40.4168, -3.7038);

        WhereIsMyCar screen = Robolectric.buildActivity(WhereIsMyCar.class, new Intent(app, WhereIsMyCar.class)).setup().get();

        // The map and the route arrive asynchronously, so this polls until the map exists and
        // holds exactly one polyline.
        TestSupport.waitFor(() -> screen.map != null && screen.map.getPolylines().size() == 1);
        TextView distance = screen.findViewById(R.id.calc_distancia);
        TestSupport.waitFor(() -> distance.getText().toString().startsWith("Distancia:"));

        // get() throws if no directions request was made, which fails the test before the query
        // checks.
        Request directions = backend.requests.stream()
                .filter(r -> r.key().equals("maps.googleapis.com/maps/api/directions/json")).findFirst().get();
        assertEquals("40.4168,-3.7038", directions.query.get("origin"));
        assertEquals("40.43,-3.69", directions.query.get("destination"));
        assertEquals("driving", directions.query.get("mode"));
        List<LatLng> line = screen.map.getPolylines().get(0).getPoints();
        // The polyline's last point must match the trip's end within 1e-5 degrees.
        assertEquals(40.43, line.get(line.size() - 1).latitude, 1e-5);
        assertEquals(-3.69, line.get(line.size() - 1).longitude, 1e-5);
        assertEquals("Calle de Alcalá", ((TextView) screen.findViewById(R.id.address)).getText().toString());

        // Walking asks for the same route on foot.
        screen.findViewById(R.id.bt_walk).performClick();
        // The first request used mode driving, so a request with mode walking can only come from
        // the button press.
        TestSupport.waitFor(() -> backend.requests.stream().anyMatch(r -> "walking".equals(r.query.get("mode"))));
    }

    @Test
    public void withoutAnyTripTheScreenSaysThereIsNoCarToFind() {
        Radares_Show_AvailableTest.setPosition(app, 40.4168, -3.7038);

        WhereIsMyCar screen = Robolectric.buildActivity(WhereIsMyCar.class, new Intent(app, WhereIsMyCar.class)).setup().get();
        // Runs the posted main-looper work, so the toast is shown before it is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(ShadowToast.showedToast("Aún no has registrado ningún viaje"));
        // A null map shows that the screen stops before setting up the map when there is no trip.
        assertTrue(screen.map == null);
    }
}
