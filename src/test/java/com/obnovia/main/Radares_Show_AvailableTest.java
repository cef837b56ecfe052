/*
 * Robolectric tests of the radar map screen and the DownloadRadares service it starts. setUp
 * grants both location permissions, and setPosition feeds a fix to the shadow LocationManager
 * before the activity is built. The tests then let the service fill the local "radares" table from
 * the backend's store, wait for the map's markers, and count the requests the backend recorded.
 * Seed rows are edited in backend.store before the screen opens, to make one radar lack its speed.
 */
package com.obnovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.Marker;
import com.obnovia.TestSupport;
import com.obnovia.backend.BackendStandIn;
import com.obnovia.backend.Request;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.services.DownloadRadares;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class Radares_Show_AvailableTest {

    private BackendStandIn backend;
    private Application app;

    @Before
    public void setUp() {
        // Kept so the tests can edit the seed radars in backend.store and inspect backend.requests
        // afterwards.
        backend = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static void setPosition(Context context, double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The fix carries the current time; Tablon_OfertasTest reuses this helper for its own
        // Madrid position.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    @Test
    public void radarsNearMeAreLoadedIntoTheTableAndShownAroundThePosition() {
        setPosition(app, 40.4168, -3.7038);   // Madrid centre

        Radares_Show_Available screen = Robolectric.buildActivity(Radares_Show_Available.class,
                new Intent(app, Radares_Show_Available.class)).setup().get();

        // The table is empty (under the 6000-row threshold), so the screen starts DownloadRadares;
        // the host runs it.
        Intent started = shadowOf(app).getNextStartedService();
        // Under Robolectric a started service is only recorded, so the test builds and creates
        // DownloadRadares itself from the captured intent.
        assertEquals(DownloadRadares.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(DownloadRadares.class, started).create();
        ObnoViaDatabase db = new ObnoViaDatabase(app);
        // The download counts as done once the local table holds as many rows as the backend's
        // "radares" list.
        TestSupport.waitFor(() -> db.chkDBRecords("radares") == backend.store.all("radares").size());

        // The map shows the seven Madrid radars within the initial 5 km, none of Barcelona's; the
        // mobile radar among them is counted but has no marker.
        TestSupport.waitFor(() -> screen.map != null && screen.map.getMarkers().size() == 7);
        Set<String> titles = new HashSet<>();
        for (Marker m : screen.map.getMarkers()) {
            titles.add(m.getTitle());
            // Every marker must have a negative longitude; the Barcelona rows are those with a
            // positive "lon", as the last test selects them, so none of them may be on the map.
            assertTrue(m.getPosition().longitude < 0);
        }
        assertTrue(titles.containsAll(java.util.Arrays.asList("Radar Fijo DGT", "Posible Radar", "Radar Túnel",
                "Radar Semáforo", "Información")));
        assertEquals("Radares encontrados (8)", screen.getSupportActionBar().getSubtitle());
    }

    @Test
    public void theCategoryMenuFiltersTheRadarsShown() {
        setPosition(app, 40.4168, -3.7038);
        Radares_Show_Available screen = Robolectric.buildActivity(Radares_Show_Available.class,
                new Intent(app, Radares_Show_Available.class)).setup().get();
        TestSupport.waitFor(() -> screen.map != null && screen.map.getMarkers().size() == 7);

        // clickMenuItem fires the options-menu item as a user's tap would.
        shadowOf(screen).clickMenuItem(com.obnovia.R.id.radar_fijos);
        // Fixed radars: 49 km/h is snapped to 50, 121 to 120, as the icons expect.
        TestSupport.waitFor(() -> screen.map.getMarkers().size() == 3);
        // Compared as a set, since the order of the markers is not asserted.
        Set<String> snippets = new HashSet<>();
        for (Marker m : screen.map.getMarkers())
            snippets.add(m.getSnippet());
        assertEquals(new HashSet<>(java.util.Arrays.asList("Radar fijo, límite: 50", "Radar fijo, límite: 80",
                "Radar fijo, límite: 120")), snippets);
    }

    @Test
    public void withoutAPositionYetTheScreenSaysSoAndAsksForNoRadars() {
        // No setPosition here, so the location manager has no fix when the screen starts.
        Robolectric.buildActivity(Radares_Show_Available.class, new Intent(app, Radares_Show_Available.class)).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(ShadowToast.showedToast("No se ha podido obtener tu ubicación"));
        // Every request the backend saw is checked, so not one may have asked for radars by
        // latitude and longitude.
        for (Request r : backend.requests)
            assertFalse(r.key().contains("retrieve-radares-latlng"));
    }

    // A radar near the user comes without its speed: it is left out, the other radars are shown
    // and the progress dialog goes.
    @Test
    public void aRadarWithoutASpeedIsLeftOutAndTheOthersAreShown() {
        setPosition(app, 40.4168, -3.7038);
        // The fixed radar at 40.43, -3.688 (first seed row).
        backend.store.all("radares").get(0).remove("velocidad");

        Radares_Show_Available screen = Robolectric.buildActivity(Radares_Show_Available.class,
                new Intent(app, Radares_Show_Available.class)).setup().get();
        // One radar fewer than in the first test: six markers and a count of seven.
        TestSupport.waitFor(() -> screen.map != null && screen.map.getMarkers().size() == 6);
        assertEquals("Radares encontrados (7)", screen.getSupportActionBar().getSubtitle());
        // progressDialog is read straight from the activity to show it was dismissed despite the
        // incomplete row.
        assertFalse(screen.progressDialog.isShowing());
    }

    // A radar of the full list comes without its speed: the download stores the others and stops
    // after one request instead of fetching the list again and again.
    @Test
    public void aRadarWithoutASpeedIsSkippedAndTheDownloadEnds() {
        setPosition(app, 40.4168, -3.7038);
        // A Barcelona radar, outside the screen's 5 km.
        backend.store.all("radares").stream().filter(r -> r.optDouble("lon") > 0).findFirst().get().remove("velocidad");
        Robolectric.buildActivity(Radares_Show_Available.class, new Intent(app, Radares_Show_Available.class)).setup();
        Intent started = shadowOf(app).getNextStartedService();
        // Unlike the first test, get() keeps the service so its shadow can report when it stops
        // itself.
        DownloadRadares download = Robolectric.buildService(DownloadRadares.class, started).create().get();

        TestSupport.waitFor(() -> shadowOf(download).isStoppedBySelf());
        // One row fewer than the store holds: only the radar without a speed is not stored.
        assertEquals(backend.store.all("radares").size() - 1, new ObnoViaDatabase(app).chkDBRecords("radares"));
        int downloads = 0;
        // Counting requests that end in "/retrieve-radares-ii" tells a single download from a
        // repeated one.
        for (Request r : backend.requests)
            if (r.key().endsWith("/retrieve-radares-ii")) downloads++;
        assertEquals(1, downloads);
    }
}
