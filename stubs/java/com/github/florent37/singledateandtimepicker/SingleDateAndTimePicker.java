// Replacement for com.github.florent37:singledateandtimepicker (not served): a day and a time of
// day picked from two lists, reported to the listeners as a Date.
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Days from today to 60 days on, and the times of the day every stepMinutes (5 by default).
 * Each pick reports the displayed text and the date to every listener.
 */
public class SingleDateAndTimePicker extends LinearLayout {

    public interface OnDateChangedListener {
        void onDateChanged(String displayed, Date date);
    }

    private static final int DAYS = 60;

    private final Spinner days;
    private final Spinner times;
    private final List<OnDateChangedListener> listeners = new ArrayList<>();
    private int stepMinutes = 5;

    public SingleDateAndTimePicker(Context context) {
        this(context, null);
    }

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        days = new Spinner(context);
        times = new Spinner(context);
        addView(days, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2f));
        addView(times, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        SimpleDateFormat format = new SimpleDateFormat("EEE d MMM", Locale.getDefault());
        List<String> dayTexts = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < DAYS; i++) {
            dayTexts.add(format.format(day.getTime()));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        days.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, dayTexts));
        fillTimes();
        AdapterView.OnItemSelectedListener changed = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String displayed = days.getSelectedItem() + " " + times.getSelectedItem();
                for (OnDateChangedListener l : listeners)
                    l.onDateChanged(displayed, getDate());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        days.setOnItemSelectedListener(changed);
        times.setOnItemSelectedListener(changed);
    }

    public void setStepMinutes(int minutes) {
        stepMinutes = minutes;
        fillTimes();
    }

    public void addOnDateChangedListener(OnDateChangedListener listener) {
        listeners.add(listener);
    }

    /** The day and time picked. */
    public Date getDate() {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, days.getSelectedItemPosition());
        int minutes = times.getSelectedItemPosition() * stepMinutes;
        date.set(Calendar.HOUR_OF_DAY, minutes / 60);
        date.set(Calendar.MINUTE, minutes % 60);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        return date.getTime();
    }

    private void fillTimes() {
        List<String> timeTexts = new ArrayList<>();
        for (int m = 0; m < 24 * 60; m += stepMinutes)
            timeTexts.add(String.format(Locale.getDefault(), "%02d:%02d", m / 60, m % 60));
        times.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, timeTexts));
    }
}
