/*
 * Shared fixtures for the trip tests. They sign in a fixed user, format days the way the stored
 * times use them, insert trip and tracking-point rows through the content provider, and drive a
 * list row's swipe menu with touch events. Tests call signIn and addTrip and addPoint before
 * opening a screen, so the rows already exist when it loads.
 */
package com.obnovia.main;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obnovia.TestSupport;
import com.obnovia.provider.Contract;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Stored trips: one Trips row and its tracking points. */
class TripsDayData {

    static final String USER = "driver@obnovia.example";

    static void signIn(Context context) {
        // commit() writes synchronously, so the user id and sign-in flag are stored before the
        // caller opens any screen.
        context.getSharedPreferences("obnovia", Context.MODE_PRIVATE).edit()
                .putString("appUserID", USER).putBoolean("signStatus", true).commit();
    }

    static String day(Date date) {
        // Gives the day part that addTrip and addPoint put in front of their times, for example
        // "10/03/2026".
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(date);
    }

    /**
     * A trip of the given day from 10:00 to 10:30, 15.25 km, 40 events of which tle speed, tae
     * acceleration, tbe braking and 2 turns over 12 curves.
     */
    static void addTrip(int number, String day, String from, String to, int tle, int tae, int tbe) {
        // error_events adds 2 to the three given counts for the single turn event and the single
        // traffic event. For example, tle 1, tae 0 and tbe 1 give 4. idRemota joins the number and
        // the day, so trips with the same number on different days stay apart.
        TestSupport.insert(Contract.CONTENT_TABLE_INFO_TRIPS, "user", USER, "car_id", "AA:BB",
                "trip_number", String.valueOf(number), "start_time", day + " 10:00:00", "stop_time", day + " 10:30:00",
                "start_address", from, "stop_adress", to, "trip_distance", 15250, "events", 40,
                "error_events", tle + tae + tbe + 2, "max_velocity", 30, "avg_velocity", 15,
                "total_aceleration_event", tae, "total_breaking_event", tbe, "total_limitspeed_event", tle,
                "total_gyre_event", 1, "total_traffic_event", 1, "total_curves", 12, "evaluation_trip", 80,
                "favorite", "0", "idRemota", "trip" + number + day);
    }

    /** A tracking point: event "0" start, "1" finish, "8" over the speed limit... (commonFunctions.eventcode). */
    static void addPoint(int number, String day, int sequence, double lat, double lng,
                         double speed, double limit, String event, String description) {
        // The minute of the time comes from the sequence, so sequence 3 gives "10:03:00". Only
        // sequences 0 to 59 give a valid minute. idRemota joins number, sequence and day, so each
        // point is distinct.
        TestSupport.insert(Contract.CONTENT_TABLE_INFO_TRACKING, "user", USER, "track_number", String.valueOf(number),
                "time", String.format(Locale.US, "%s 10:%02d:00", day, sequence), "latitude", lat, "longitude", lng,
                "speed", speed, "limitspeed", limit, "aceleration", 0.5, "accuracy", 8, "event", event,
                "flag_criteria", 1, "description", description, "sequence", sequence,
                "idRemota", "p" + number + "-" + sequence + day);
    }

    /** A finger swiping a row of the list from right to left. */
    static void swipeLeft(ListView list, int position) {
        TestSupport.layout(list);
        // getChildAt counts only laid-out visible rows, so the adapter position is shifted by the
        // first visible position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The gesture starts at the row's vertical middle, 10 pixels from the list's right edge.
        // It moves 100 and then 300 pixels left over 150 ms, and all events share the same down
        // time t, as a single gesture requires.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x - 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x - 300, y, 0));
    }

    /** The index-th button of the open swipe menu of a row (the row's last child holds them). */
    static View menuButton(ListView list, int position, int index) {
        TestSupport.layout(list);
        ViewGroup row = (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
        // The swipe menu is taken to be the row's last child. null is returned while it is hidden,
        // so a caller can tell whether the swipe opened it.
        ViewGroup menu = (ViewGroup) row.getChildAt(row.getChildCount() - 1);
        return menu.getVisibility() == View.VISIBLE ? menu.getChildAt(index) : null;
    }
}
