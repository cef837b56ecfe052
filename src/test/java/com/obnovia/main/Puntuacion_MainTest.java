/*
 * Robolectric test of the monthly score screen. It stores two trips for today through
 * TripsDayData, opens the screen and checks the current month's figures, then swipes across the
 * window to the month before and back again. The main looper is idled after setup and after every
 * gesture or tap, so posted work has run before the views are read. setUp prepares the backend and
 * signs in before any trip is added.
 */
package com.obnovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obnovia.R;
import com.obnovia.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class Puntuacion_MainTest {

    private Application app;

    @Before
    public void setUp() {
        TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        TripsDayData.signIn(app);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A finger moving across the screen from x = from to x = to. */
    private static void swipe(View screen, float from, float to) {
        // All three events share t as their down time, as one gesture must; the move lands halfway
        // and the up 100 ms later, always at y 400.
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 400, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, 400, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 400, 0));
    }

    @Test
    public void theMonthsScoreComesFromItsTripsAndASwipeGoesToTheMonthBefore() {
        String today = TripsDayData.day(new Date());
        TripsDayData.addTrip(1, today, "Calle Mayor", "Calle de Alcalá", 4, 2, 1);
        TripsDayData.addTrip(2, today, "Calle de Alcalá", "Calle Mayor", 0, 0, 1);

        // as the "estadisticas" home card opens it
        Puntuacion_Main screen = Robolectric.buildActivity(Puntuacion_Main.class, new Intent(app, Puntuacion_Main.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View month = screen.findViewById(R.id.frame_layout);

        // These are the expected figures for both trips together; valueSpeed 4 and valueBrake 2
        // match the 4 and 2 passed for the first trip, the second passing 0 and 0.
        assertEquals("30.5", text(month, R.id.kilometers));
        assertEquals("2", text(month, R.id.webView));
        assertEquals("1", text(month, R.id.days));
        assertEquals("108", text(month, R.id.Max_Velocity));
        assertEquals("54", text(month, R.id.Avg_Velocity));
        assertEquals("4", text(month, R.id.valueSpeed));
        assertEquals("2", text(month, R.id.valueBrake));
        assertEquals("1 h 0 m", text(month, R.id.time_driving));
        assertEquals(View.GONE, month.findViewById(R.id.noTrip).getVisibility());

        // Moving left to right, from x 20 to x 400, steps back one month; the reverse swipe
        // further down returns.
        swipe(screen.getWindow().getDecorView(), 20, 400);
        shadowOf(Looper.getMainLooper()).idle();

        // The expected subtitle is built from the locale's full month name and year; splitting on
        // the space lets the empty-month message rejoin the same two parts with "de", name[0]
        // being the month and name[1] the year.
        Calendar before = Calendar.getInstance();
        before.add(Calendar.MONTH, -1);
        String[] name = new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(before.getTime()).split(" ");
        assertEquals(name[0] + " " + name[1], text(screen.getWindow().getDecorView(), R.id.toolbar_subtitle));
        // The frame is looked up again after every swipe rather than reusing the earlier
        // reference, so the assertions read the page now shown.
        month = screen.findViewById(R.id.frame_layout);
        assertEquals(View.VISIBLE, month.findViewById(R.id.noTrip).getVisibility());
        assertEquals("No se registraron viajes en\n" + name[0] + " de " + name[1], text(month, R.id.mensaje_error));

        // back to this month, where a tap on a count explains it in a tooltip
        swipe(screen.getWindow().getDecorView(), 400, 20);
        shadowOf(Looper.getMainLooper()).idle();
        month = screen.findViewById(R.id.frame_layout);
        month.findViewById(R.id.valueSpeed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tooltip is searched over the whole window, not inside the month frame.
        assertNotNull(TestSupport.findText(screen.getWindow().getDecorView(), "4 excesos de velocidad"));
    }
}
