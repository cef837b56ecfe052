/*
 * Shows the rating screen for one month at a time, starting at the current month. A Calendar holds
 * the selected month; horizontal swipes longer than 100 pixels move it one month back or forward
 * through advanceMonths, which updates the subtitle and replaces the content frame with a fresh
 * Puntuacion_Show_Info built for that month. attachBaseContext wraps the context with the device's
 * default language before any of this runs.
 */
package com.obnovia.main;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obnovia.R;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.utils.Locale.LocaleHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Puntuacion_Main extends AppCompatActivity {
    private Calendar calendar;
    private TextView titleView;
    private TextView subtitleView;
    private SimpleDateFormat dbDateFormat;
    private SimpleDateFormat titleDateFormat;
    private Date selectedDate;
    private String selectedDateText;

    private float startX, startY, endX, endY;
    private String touchLabel = "TOUCH";
    private enum Action {LR, RL, TB, BT, None};
    private Action swipeAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.puntuacion_main);

        // Format used for database lookups and the "Date" argument, month as two digits then the
        // year; titleDateFormat gives the full month name for display.
        dbDateFormat = new SimpleDateFormat("MM/yyyy", Locale.getDefault());
        titleDateFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());

        calendar = Calendar.getInstance();
        selectedDate = calendar.getTime();

        titleView = (TextView) findViewById(R.id.toolbar_title);
        subtitleView = (TextView) findViewById(R.id.toolbar_subtitle);
        titleView.setText(R.string.toolbar_title_valoration);
        subtitleView.setText(titleDateFormat.format(selectedDate));

        // A zero step leaves the month unchanged but still loads the first fragment.
        advanceMonths(0);

        //Touch screen
        getWindow().getDecorView().getRootView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    // Returning true on down and move keeps the gesture's later events coming to
                    // this listener.
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        startY = event.getY();
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        endX = event.getX();
                        endY = event.getY();

                        //go into the detect swipe method
                        float deltaX = startX - endX;
                        float deltaY = startY - endY;
                        // Horizontal movement is tested first, so a diagonal swipe beyond 100
                        // pixels on both axes counts as horizontal; movements of 100 pixels or
                        // less do nothing.
                        if (Math.abs(deltaX) > 100) {
                            if (deltaX < 0) {
                                swipeAction = Action.LR;
                                //swipe left to right: go back one month
                                advanceMonths(-1);
                                return false;
                            } else if (deltaX > 0) {
                                swipeAction = Action.RL;
                                //swipe right to left: go forward one month
                                advanceMonths(1);
                                return false;
                            }
                        } else if (Math.abs(deltaY) > 100) {
                            if (deltaY < 0) {
                                return false;
                            }
                        }
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        return true;
                }
                return false;
            }
        });

    }

    private void advanceMonths(int advance){
        // Calendar.add carries across years, so stepping forward from December gives January of
        // the next year.
        calendar.add(Calendar.MONTH, advance);
        selectedDate = calendar.getTime();
        selectedDateText = titleDateFormat.format(selectedDate);
        subtitleView.setText(selectedDateText);

        //Lanzar fragment
        ObnoViaDatabase WDDB = new ObnoViaDatabase(this);

        Fragment puntuacionShowInfo = new Puntuacion_Show_Info();
        Bundle bundle = new Bundle();
        bundle.putBoolean("HasTrips", WDDB.TripsOnDate(dbDateFormat.format(selectedDate)));
        bundle.putString("Date", dbDateFormat.format(selectedDate));
        bundle.putString("Date2", titleDateFormat.format(selectedDate));
        // The step taken (-1, 0 or 1) is passed along as "Avance".
        bundle.putInt("Avance", advance);
        puntuacionShowInfo.setArguments(bundle);
        WDDB.close();

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // Replacing, not adding, keeps only one month's fragment in the frame.
        fragmentTransaction.replace(R.id.frame_layout, puntuacionShowInfo);
        fragmentTransaction.commit();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base, Locale.getDefault().getLanguage()));
    }

}
