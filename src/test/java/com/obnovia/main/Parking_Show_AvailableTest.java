/*
 * Opens the free-parking map at a fixed position with location permissions granted. It checks that
 * the screen asks the backend for today's free spaces and shows only the spaces near it, titled
 * with today's date. Each marker's snippet must give a probability band that depends on how long
 * ago the space was freed.
 */
package com.obnovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.google.android.gms.maps.model.Marker;
import com.obnovia.TestSupport;
import com.obnovia.backend.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class Parking_Show_AvailableTest {

    private BackendStandIn backend;
    private Application app;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void freeSpacesNearMeAreShownColouredByHowLongAgoTheyWereFreed() {
        Radares_Show_AvailableTest.setPosition(app, 40.4168, -3.7038);

        Parking_Show_Available screen = Robolectric.buildActivity(Parking_Show_Available.class,
                new Intent(app, Parking_Show_Available.class)).setup().get();

        // The four Madrid spaces of the seed, freed 2, 4, 9 and 25 minutes ago.
        TestSupport.waitFor(() -> screen.map != null && screen.map.getMarkers().size() >= 4);
        // The request's time parameter and each marker title use today's date as dd/MM/yyyy in the
        // default locale, so both compare against this string.
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
        assertTrue(backend.requests.stream().anyMatch(r -> r.key().equals("api.example/retrieve-parking-free")
                && today.equals(r.param("time"))));
        int high = 0, med = 0, low = 0;
        for (Marker m : screen.map.getMarkers()) {
            // Barcelona's spaces lie outside the radius.
            assertTrue(m.getPosition().longitude < 0);
            assertTrue(m.getTitle().startsWith(today));
            if (m.getSnippet().contains("Probabilidad alta")) high++;
            if (m.getSnippet().contains("Probabilidad media")) med++;
            if (m.getSnippet().contains("Probabilidad baja")) low++;
        }
        // With the seed's ages of 2, 4, 9 and 25 minutes, this 2-1-1 split puts 2 and 4 in the
        // high band, 9 in medium and 25 in low. Moving a band boundary past one of those ages
        // changes these counts.
        assertEquals(2, high);
        assertEquals(1, med);
        assertEquals(1, low);
    }
}
