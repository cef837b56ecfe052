/*
 * A text view that opens a date picker dialog when tapped and writes the chosen date back into
 * itself as day/month/year. A tap goes through the static helper to showDatePicker, which seeds
 * the dialog with today's date and passes this view as the listener. The dialog then calls
 * onDateSet to set the text.
 */
package com.obnovia.utils.Views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import androidx.appcompat.widget.AppCompatTextView;

import java.text.DecimalFormat;
import java.util.Calendar;

public class DateDisplayPicker  extends AppCompatTextView implements DatePickerDialog.OnDateSetListener{

    /**
     * Kept so the dialog is built against the same context the view was created with.
     */
    public Context context;

    public DateDisplayPicker(Context context) {
        super(context);
        this.context = context;
        initClickListener();
    }

    public DateDisplayPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initClickListener();
    }


    public DateDisplayPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public final void initClickListener(){
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerFrom(DateDisplayPicker.this);
            }


        });
    }

    public final void showDatePicker() {

        // Use the current date as the default date in the date picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and show it
        new DatePickerDialog(context, this, year, month, day).show();
    }



    public static void showDatePickerFrom(DateDisplayPicker that) {
        that.showDatePicker();
    }



    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Show the chosen date as day/month/year

        setText(new DecimalFormat("##00").format(day) + "/"+new DecimalFormat("##00").format(month+1)+ "/"+new DecimalFormat("##00").format(year));
    }




}
