/*
 * Opens the trip detail screen under Robolectric for a trip stored through TripsDayData. It checks
 * the texts and images the screen derives from the trip's counters and points, then checks that
 * the bottom bar starts the map and POI screens with the right extras. setUp signs in and fixes
 * today's day string. open passes the extras a day-list tap passes and drains the main looper.
 * text and image read a view's shown text, or the resource id its drawable was created from.
 */
package com.obnovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnovia.R;
import com.obnovia.TestSupport;
import com.obnovia.external.BottomNavigation.AHBottomNavigation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class Viajes_DetalleViajeTest {

    private Application app;
    private String today;

    @Before
    public void setUp() {
        TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        TripsDayData.signIn(app);
        today = TripsDayData.day(new Date());
    }

    private Viajes_DetalleViaje open(int number) {
        // as a tap on a row of the day list opens it
        Intent intent = new Intent(app, Viajes_DetalleViaje.class)
                .putExtra("UltimoViaje", false)
                .putExtra("fechaViaje", today)
                .putExtra("fechaFinViaje", today + " 10:30:00")
                .putExtra("numeroViaje", String.valueOf(number));
        Viajes_DetalleViaje screen = Robolectric.buildActivity(Viajes_DetalleViaje.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private String text(Viajes_DetalleViaje screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int image(Viajes_DetalleViaje screen, int id) {
        // getCreatedFromResId identifies a drawable by the resource it was inflated from, so the
        // tests compare R.drawable ids rather than pixels.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Four points lead from start code "0" to end code "1". The two middle points move at the
     * given speed against the 13.88 limit and carry no event code.
     */
    private void addRoute(int number, double speed) {
        TripsDayData.addPoint(number, today, 0, 40.4168, -3.7038, 0, 13.88, "0", "street_number,Calle Mayor,12");
        TripsDayData.addPoint(number, today, 1, 40.4170, -3.7000, speed, 13.88, "", "street_number,Calle Mayor,20");
        TripsDayData.addPoint(number, today, 2, 40.4180, -3.6950, speed, 13.88, "", "street_number,Calle de Alcalá,2");
        TripsDayData.addPoint(number, today, 3, 40.4190, -3.6900, 0, 13.88, "1", "street_number,Calle de Alcalá,40");
    }

    @Test
    public void theScoreIsComputedFromTheStoredTripAndTheBottomBarOpensMapAndPois() {
        // The counters 4, 2 and 1 show as the speed, acceleration and brake values. The incident
        // total of 9 is those three plus the 2 curves shown in valueCurve.
        TripsDayData.addTrip(1, today, "Calle Mayor", "Calle de Alcalá", 4, 2, 1);
        addRoute(1, 10);

        Viajes_DetalleViaje screen = open(1);

        assertEquals("Calle Mayor", text(screen, R.id.origen));
        assertEquals("10:00", text(screen, R.id.hora_inicio));
        assertEquals("15.25 Km", text(screen, R.id.calc_distancia));
        // Follows from the 10:00 start shown above and the 10:30:00 end passed in fechaFinViaje.
        assertEquals("0 h 30 min", text(screen, R.id.minutos_viaje));
        assertEquals("9", text(screen, R.id.incidencias));
        assertEquals("4", text(screen, R.id.valueSpeed));
        assertEquals("2", text(screen, R.id.valueAceleration));
        assertEquals("1", text(screen, R.id.valueBrake));
        assertEquals("2", text(screen, R.id.valueCurve));
        // efficiency 10 / 13.88 below the limits plus 5 x 7 of 40 events: the mixed leaf;
        // 9 incidents and 12 curves in 40 events: a sad face
        assertEquals(R.drawable.hoja_verde_roja, image(screen, R.id.imagen_eficiencia));
        assertEquals(R.drawable.triste, image(screen, R.id.imagen_puntuacion));

        AHBottomNavigation bar = screen.findViewById(R.id.bottom_navigation);
        // Item 3 of the bar is the map and item 2 the POIs; each selection starts its own
        // activity, which is read in that order.
        bar.setCurrentItem(3);
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(Viajes_DetalleViajeMapa.class.getName(), map.getComponent().getClassName());
        assertEquals("1", map.getStringExtra("numeroViaje"));
        // The map receives only the day in fechaFinViaje, without the 10:30:00 time this screen
        // was given.
        assertEquals(today, map.getStringExtra("fechaFinViaje"));

        bar.setCurrentItem(2);
        Intent pois = shadowOf(screen).getNextStartedActivity();
        assertEquals(Viajes_Create_POIs.class.getName(), pois.getComponent().getClassName());
        // HasPois is read with a default of true, so a false result proves the screen put false.
        assertFalse(pois.getBooleanExtra("HasPois", true));
        // without POIs of its own, the trip's start and end
        assertEquals(2, pois.getParcelableArrayListExtra("poi").size());
    }
}
