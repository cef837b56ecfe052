/*
 * Checks the trip cost screen. Diesel is set as the car's fuel and two stations are stored in the
 * app's provider. Choosing an origin and a destination draws a route with two markers. Pressing
 * the menu button shows distance, duration, litres and cost, which the test recomputes from the
 * shown distance, the default consumption and the mean stored price.
 */
package com.obnovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.obnovia.R;
import com.obnovia.TestSupport;
import com.obnovia.backend.BackendStandIn;
import com.obnovia.provider.Contract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DecimalFormat;

@RunWith(RobolectricTestRunner.class)
public class Calculation_Trip_MainTest {

    private BackendStandIn backend;
    private Application app;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private void addStation(String gasoleoA) {
        // The stored fields are text: coordinates and prices use a decimal comma, and the unused
        // fuels hold the string "null", not SQL NULL. Only gasoleo_A varies between the stations.
        TestSupport.insert(Contract.CONTENT_TABLE_ESTACIONES, "rotulo", "REPSOL", "latitud", "40,4170",
                "longitud", "-3,7040", "gasolina_95", "null", "gasolina_98", "null", "gasoleo_A", gasoleoA,
                "nuevo_gasoleo_A", "null");
    }

    private static Place place(String name, double lat, double lng) {
        // The id and name are the same string and the address adds a suffix; only the coordinates
        // shape the route.
        return Place.builder().setId(name).setName(name).setAddress(name + ", España").setLatLng(new LatLng(lat, lng)).build();
    }

    @Test
    public void theTripCostComesFromTheRouteTheCarsFuelAndTheStoredFuelPrice() {
        // A diesel car; the stored stations sell diesel between 1,459 and 1,559 €/l.
        app.getSharedPreferences("obnovia", Context.MODE_PRIVATE).edit().putString("fuel", "A").commit();
        addStation("1,459");
        addStation("1,559");

        Calculation_Trip_Main screen = Robolectric.buildActivity(Calculation_Trip_Main.class,
                new Intent(app, Calculation_Trip_Main.class)).setup().get();
        Calculation_Trip_FragmentDirection fragment = (Calculation_Trip_FragmentDirection) screen.currentFragment;
        // The map is set up asynchronously, and selectPlace needs it to place markers.
        TestSupport.waitFor(() -> fragment.map != null);

        fragment.originFragment.selectPlace(place("Madrid", 40.4168, -3.7038));
        fragment.destFragment.selectPlace(place("Toledo", 39.8628, -4.0273));
        // routeLine is set only once a route has been drawn, after both places are chosen.
        TestSupport.waitFor(() -> fragment.routeLine != null);
        assertEquals(2, fragment.map.getMarkers().size());

        screen.findViewById(R.id.menuButton).performClick();
        TextView cost = screen.findViewById(R.id.coste);
        TestSupport.waitFor(() -> cost.getText().length() > 0);

        String distance = ((TextView) screen.findViewById(R.id.calc_distancia)).getText().toString();
        // The shown distance may use a decimal comma, so it is turned into a dot before parsing.
        // The 60 to 75 km window checks the route's length without fixing an exact figure.
        double km = Double.parseDouble(distance.replace(",", "."));
        assertTrue(km > 60 && km < 75);
        assertTrue(((TextView) screen.findViewById(R.id.calc_duracion)).getText().toString().endsWith("min"));
        // Diesel without 3000 km of refuelling history: 5.5 l/100 km; price (1.459 + 1.559) / 2.
        double litres = km / 100 * 5.5;
        assertEquals(new DecimalFormat("###.##").format(litres), ((TextView) screen.findViewById(R.id.litros)).getText().toString());
        // Cost is the unrounded litres times the mean price, then formatted. For example, 68 km
        // gives 3.74 l and 3.74 × 1.509 = 5.64366, shown as 5.64 €.
        assertEquals(new DecimalFormat("###.##").format(litres * 1.509) + " €", cost.getText().toString());
        // The prefix stops at "consumo 5", so the check passes whichever decimal separator the
        // format uses for 5.5.
        assertTrue(((TextView) screen.findViewById(R.id.datos)).getText().toString().startsWith("Diesel a " + new DecimalFormat("#.###").format(1.509) + " €/l, consumo 5"));
    }
}
