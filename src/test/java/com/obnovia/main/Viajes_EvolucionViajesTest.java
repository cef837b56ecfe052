/*
 * Fills the trips table with two March trips of the current year and checks the evolution charts.
 * The charts show one column per month holding that month's score, draw a line of per-day scores
 * when a month column is selected, and show empty columns after switching to the previous year.
 * addTrip writes the rows the screen reads, and column reads one month's bar value from the
 * fragment's bottom chart.
 */
package com.obnovia.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.obnovia.R;
import com.obnovia.TestSupport;
import com.obnovia.provider.Contract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;

import lecho.lib.hellocharts.model.SelectedValue;

@RunWith(RobolectricTestRunner.class)
public class Viajes_EvolucionViajesTest {

    /**
     * trip_number and idRemota both take start, so each trip gets its own row. Acceleration and
     * curves are fixed at 1 each, so the penalised events are speed + brakes + 2. evaluation_trip
     * is always 70, yet the day scores asserted below are 65 and 80, so the scores come from these
     * counters.
     */
    static void addTrip(String start, int events, int speed, int brakes) {
        TestSupport.insert(Contract.CONTENT_TABLE_INFO_TRIPS, "user", "u1", "trip_number", start, "start_time", start,
                "events", events, "total_aceleration_event", 1, "total_breaking_event", brakes,
                "total_limitspeed_event", speed, "total_gyre_event", 0, "total_traffic_event", 0, "total_curves", 1,
                "evaluation_trip", 70.0, "idRemota", start);
    }

    /**
     * month is a zero-based column index, so 2 is March.
     */
    static float column(Viajes_EvolucionViajes.PlaceholderFragment charts, int month) {
        return charts.bottomChart.getChartData().getColumns().get(month).getValues().get(0).getValue();
    }

    // The home card opens the charts: the month's score from its trips, then a tap on the month
    // draws its days; the previous year has no trips.
    @Test
    public void chartsAreComputedFromTheStoredTrips() {
        Application app = RuntimeEnvironment.getApplication();
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        // 3 + 2 + 2 = 7 penalised out of 20 events; the next trip gives 0 + 0 + 2 = 2 out of 10,
        // so March has 9 out of 30.
        addTrip("15/03/" + year + " 10:00:00", 20, 3, 2);
        addTrip("20/03/" + year + " 09:00:00", 10, 0, 0);
        Viajes_EvolucionViajes screen = Robolectric.buildActivity(Viajes_EvolucionViajes.class,
                new Intent(app, Viajes_EvolucionViajes.class)).setup().get();
        Viajes_EvolucionViajes.PlaceholderFragment charts =
                (Viajes_EvolucionViajes.PlaceholderFragment) screen.getSupportFragmentManager().findFragmentById(R.id.container);

        // March: 9 events penalised out of 30 leaves 70; the other months are empty.
        assertEquals(70f, column(charts, 2), 0.01);
        assertEquals(0f, column(charts, 3), 0.01);

        // Selecting column 2 stands for a tap on March. idleFor runs the main-thread tasks due
        // within that second, so lineData is filled before it is read.
        charts.bottomChart.selectValue(new SelectedValue(2, 0, SelectedValue.SelectedValueType.COLUMN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Day 15: 7 of 20 penalised leaves 65; day 20: 2 of 10 leaves 80.
        assertEquals(65f, charts.lineData.getLines().get(0).getValues().get(14).getY(), 0.01);
        assertEquals(80f, charts.lineData.getLines().get(0).getValues().get(19).getY(), 0.01);
        // Line values are indexed by day minus one, so 14 is day 15 and 19 is day 20; day 1 has no
        // trip and scores 0.
        assertEquals(0f, charts.lineData.getLines().get(0).getValues().get(0).getY(), 0.01);

        screen.findViewById(R.id.year_1).performClick();
        assertEquals(0f, column(charts, 2), 0.01);
        // The subtitle's last space-separated word is the shown year; the regex keeps only that
        // word.
        assertEquals(String.valueOf(Integer.parseInt(year) - 1),
                ((TextView) screen.findViewById(R.id.toolbar_subtitle)).getText().toString().replaceAll(".* ", ""));
    }
}
