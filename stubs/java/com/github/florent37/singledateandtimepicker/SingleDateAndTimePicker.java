// Replacement for singledateandtimepicker's SingleDateAndTimePicker
// (com.github.florent37:singledateandtimepicker is not served): a date picker and a time picker
// side by side; every change is kept at or after the minimum date, rounded to the minute step and
// reported to the listeners.
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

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
    private final TimePicker timePicker;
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
        datePicker = new DatePicker(context);
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        addView(datePicker);
        addView(timePicker);
        show();
        datePicker.setOnDateChangedListener((view, year, month, day) -> {
            if (updating)
                return;
            selected.set(year, month, day);
            changed();
        });
        timePicker.setOnTimeChangedListener((view, hour, minute) -> {
            if (updating)
                return;
            selected.set(Calendar.HOUR_OF_DAY, hour);
            selected.set(Calendar.MINUTE, minute);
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
        timePicker.setHour(selected.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(selected.get(Calendar.MINUTE));
        updating = false;
    }
}
