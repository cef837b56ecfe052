// Replacement for singledateandtimepicker's SingleDateAndTimePicker
// (com.github.florent37:singledateandtimepicker is not served): a date picker over hour and minute
// wheels; every change is kept at or after the minimum date, rounded to the minute step and
// reported to the listeners.
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SingleDateAndTimePicker extends LinearLayout {

    public interface OnDateChangedListener {
        void onDateChanged(String displayed, Date date);
    }

    private final DatePicker datePicker;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private final List<OnDateChangedListener> listeners = new ArrayList<>();
    private final Calendar selected = Calendar.getInstance();
    private Date minDate;
    private int stepMinutes = 1;
    private boolean updating;

    public SingleDateAndTimePicker(Context context) {
        this(context, null);
    }

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The library draws its own day, hour and minute wheels in one row. Here the platform
        // DatePicker sits above two platform NumberPickers.
        datePicker = new DatePicker(context);
        hourPicker = new NumberPicker(context);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        minutePicker = new NumberPicker(context);
        setStepMinutes(1);
        LinearLayout time = new LinearLayout(context);
        time.addView(hourPicker);
        time.addView(minutePicker);
        addView(datePicker);
        addView(time);
        show();
        datePicker.setOnDateChangedListener((view, year, month, day) -> {
            if (updating)
                return;
            selected.set(year, month, day);
            changed();
        });
        hourPicker.setOnValueChangedListener((view, old, hour) -> {
            selected.set(Calendar.HOUR_OF_DAY, hour);
            changed();
        });
        minutePicker.setOnValueChangedListener((view, old, step) -> {
            selected.set(Calendar.MINUTE, step * stepMinutes);
            changed();
        });
    }

    public void setDefaultDate(Date date) {
        selected.setTime(date);
        show();
    }

    public void setMinDate(Date date) {
        minDate = date;
        if (selected.getTime().before(date)) {
            selected.setTime(date);
            show();
        }
    }

    public void setStepMinutes(int minutes) {
        stepMinutes = Math.max(1, minutes);
        String[] labels = new String[60 / stepMinutes];
        for (int i = 0; i < labels.length; i++)
            labels[i] = String.format(Locale.ROOT, "%02d", i * stepMinutes);
        minutePicker.setDisplayedValues(null);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(labels.length - 1);
        minutePicker.setDisplayedValues(labels);
        show();
    }

    public void addOnDateChangedListener(OnDateChangedListener listener) {
        listeners.add(listener);
    }

    private void changed() {
        selected.set(Calendar.MINUTE, selected.get(Calendar.MINUTE) / stepMinutes * stepMinutes);
        if (minDate != null && selected.getTime().before(minDate))
            selected.setTime(minDate);
        show();
        Date date = selected.getTime();
        String displayed = new SimpleDateFormat("EEE d MMM HH:mm", Locale.getDefault()).format(date);
        for (OnDateChangedListener l : new ArrayList<>(listeners))
            l.onDateChanged(displayed, date);
    }

    private void show() {
        updating = true;
        datePicker.updateDate(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH));
        hourPicker.setValue(selected.get(Calendar.HOUR_OF_DAY));
        minutePicker.setValue(selected.get(Calendar.MINUTE) / stepMinutes);
        updating = false;
    }
}
