/*
 * Robolectric tests for ObnoViaDatabase queries over station and tracking rows inserted through
 * TestSupport.insert. They cover stations within a radius that have a price, stations of a
 * province and brand ordered by the user's fuel price, and the last tracked position. Prices and
 * coordinates are strings with decimal commas, and "null" marks a missing price.
 */
package com.obnovia.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;

import com.obnovia.TestSupport;
import com.obnovia.structures.obnovia.ST_EstacionesServicios;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ObnoViaDatabaseTest {

    /**
     * JUnit builds a new instance per test, so each test opens its own helper.
     */
    private final ObnoViaDatabase db = new ObnoViaDatabase(RuntimeEnvironment.getApplication());

    private void addStation(String id, String rotulo, String lat, String lng, String gasolina95) {
        // Only the 95 price varies; the other fuels are set to "null" so they cannot stand in for
        // it.
        TestSupport.insert(Contract.CONTENT_TABLE_ESTACIONES, "idRemota", id, "rotulo", rotulo, "latitud", lat,
                "longitud", lng, "gasolina_95", gasolina95, "gasolina_98", "null", "gasoleo_A", "null",
                "nuevo_gasoleo_A", "null");
    }

    @Test
    public void stationsWithinAreaKeepOnlyThoseInsideTheRadiusWithAPrice() {
        // About 28 m from the query point, with a price, so it is kept.
        addStation("1", "CERCA", "40,4170", "-3,7040", "1,459");
        // About 14.8 km north, outside the 5000 radius.
        addStation("2", "LEJOS", "40,5500", "-3,7040", "1,499");
        // Close by but without a 95 price, so it is dropped.
        addStation("3", "SIN PRECIO", "40,4171", "-3,7041", "null");

        ArrayList<ST_EstacionesServicios> near = db.getEstacionesWithinArea(40.4168, -3.7038, 5000);

        assertEquals(1, near.size());
        assertEquals("CERCA", near.get(0).get_rotulo());
        // The computed distance, about 28 m, is returned with the station.
        assertTrue(near.get(0).get_disance() < 1000);
    }

    @Test
    public void stationsSortedByPriceKeepThoseWithoutTheUsersFuelLast() {
        RuntimeEnvironment.getApplication().getSharedPreferences("obnovia", Context.MODE_PRIVATE).edit()
                .putString("fuel", "95").commit();
        String[][] stations = {{"1", "null"}, {"2", "1,519"}, {"3", "1,499"}};
        for (String[] station : stations) {
            TestSupport.insert(Contract.CONTENT_TABLE_ESTACIONES, "idRemota", station[0], "provincia", "SORIA",
                    "rotulo", "REPSOL", "gasolina_95", station[1], "gasolina_98", "null", "gasoleo_A", "1,399",
                    "nuevo_gasoleo_A", "null");
        }

        ArrayList<ST_EstacionesServicios> sorted = db.getEstacionesSelected("SORIA", "REPSOL", false, true);

        // Ascending by the 95 price, 1,499 then 1,519, with the station lacking it last, even
        // though it has a diesel price.
        assertEquals("1,499 1,519 null", sorted.get(0).get_precio_gasolina_95() + " "
                + sorted.get(1).get_precio_gasolina_95() + " " + sorted.get(2).get_precio_gasolina_95());
    }

    @Test
    public void lastPositionSkipsATrailingPointWithoutLatitude() {
        // The newest row has latitude "0", so it is skipped.
        String[][] points = {{"40.1", "-3.1", "01/02/2026 10:00:00"}, {"40.2", "-3.2", "01/02/2026 10:00:05"}, {"0", "0", "01/02/2026 10:00:10"}};
        for (int i = 0; i < points.length; i++) {
            TestSupport.insert(Contract.CONTENT_TABLE_INFO_TRACKING, "latitude", points[i][0],
                    "longitude", points[i][1], "time", points[i][2], "description", "gps",
                    "idRemota", String.valueOf(i));
        }

        Location last = db.getLastPosition();

        // The second point, the newest with a real latitude, is returned.
        assertEquals(40.2, last.getLatitude(), 1e-9);
        assertEquals(-3.2, last.getLongitude(), 1e-9);
        // The provider is taken from the row's description column.
        assertEquals("gps", last.getProvider());
    }
}
