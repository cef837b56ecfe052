/*
 * Checks the station detail screen: it shows a station's data and records a refuelling in the
 * local database when the user leaves. Each test builds the screen from the same "Values" list and
 * fills the date, amount and rating through the real views. It then presses the back button and
 * reads the refuelling table through a fresh ObnoViaDatabase. One test follows the full path into
 * the history; the other shows that an incomplete form still closes the screen but stores nothing.
 */
package com.obnovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obnovia.R;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_Refueling;
import com.obnovia.utils.Views.DateDisplayPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Estaciones_DetailTest {

    private final Application app = RuntimeEnvironment.getApplication();

    // The "Values" extra as Estaciones_ShowAll.onItemClicked builds it for a station.
    private Estaciones_Detail open() {
        // The screen reads this list by position, so the order matters: index 1 is the address and
        // index 18 the brand shown as the name. Prices use a comma as the decimal separator, as in
        // the station data.
        ArrayList<String> values = new ArrayList<>(Arrays.asList(
                "45003", "AVENIDA DE EUROPA, 20", "L-D: 24H", "39,869000", "TOLEDO", "-4,024000", "D", "Toledo",
                "null", "null", "null", "null", "1,449", "1,559", "1,689", "1,519", "TOLEDO", "dm", "REPSOL", "P",
                "0,0", "0,0"));
        Intent intent = new Intent(app, Estaciones_Detail.class).putStringArrayListExtra("Values", values);
        return Robolectric.buildActivity(Estaciones_Detail.class, intent).setup().get();
    }

    // The user picks the date in the picker's dialog, drags the amount and rates the station.
    private static void fill(Estaciones_Detail detail, boolean withDate, int euros) {
        // onDateSet takes a zero-based month, so 2 is March, and the stored date becomes
        // "14/03/2026".
        if (withDate) ((DateDisplayPicker) detail.findViewById(R.id.fecha_repostaje)).onDateSet(null, 2026, 2, 14);
        ((SeekBar) detail.findViewById(R.id.seekBar)).setProgress(euros);
        ((RatingBar) detail.findViewById(R.id.ratingBar)).setRating(4);
    }

    @Test
    public void aRefuellingIsStoredAndShowsInTheHistory() {
        Estaciones_Detail detail = open();
        assertEquals("REPSOL", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        // A "0,0" value is shown with three decimals.
        assertEquals("0,000", ((TextView) detail.findViewById(R.id.bio_diesel)).getText().toString());

        fill(detail, true, 45);
        // The SeekBar progress is the amount in whole euros: progress 45 shows "45 €" and is
        // stored as 45.
        assertEquals("45 €", ((TextView) detail.findViewById(R.id.importe_repostaje)).getText().toString());
        // The back button both saves the refuelling and finishes the screen; the history below is
        // read only after this click.
        detail.findViewById(R.id.volver_EESS).performClick();

        assertTrue(detail.isFinishing());
        List<ST_Refueling> history = new ObnoViaDatabase(app).getRefueling();
        assertEquals(1, history.size());
        assertEquals("REPSOL", history.get(0).get_rotulo());
        assertEquals("AVENIDA DE EUROPA, 20", history.get(0).get_direccion());
        assertEquals("14/03/2026", history.get(0).get_fecha());
        assertEquals(45, history.get(0).get_importe());
        assertEquals(4.0, history.get(0).get_valoracion(), 0.01);
    }

    @Test
    public void anEmptyDateOrAZeroAmountIsNotStored() {
        // No date is set here, so the refuelling is incomplete even with 30 € chosen.
        Estaciones_Detail noDate = open();
        fill(noDate, false, 30);
        noDate.findViewById(R.id.volver_EESS).performClick();
        assertTrue(noDate.isFinishing());

        // This screen has a date but a zero amount, which also keeps the row out.
        Estaciones_Detail noAmount = open();
        fill(noAmount, true, 0);
        noAmount.findViewById(R.id.volver_EESS).performClick();
        assertTrue(noAmount.isFinishing());

        // Neither closed screen wrote a row, so the table stays empty even though both finished.
        assertEquals(0, new ObnoViaDatabase(app).getRefueling().size());
    }
}
