/*
 * A compound view with a number field between two buttons that step the number down or up by one,
 * clamped to a minimum and a maximum. Each button has its own StepClickListener holding its step.
 * On a click, the listener reads the field through getValue, adds the step, clamps the result
 * using the bounds from the static accessors, and writes it back to the field. The field text is
 * the only stored value, so typing into it changes where the next step starts.
 */
package com.obnovia.utils.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.obnovia.R;

/**
 * Number picker
 *
 */
public class HorizontalNumberPicker extends LinearLayout
{

    /**
     * Both bounds start at 0, so until setMin and setMax are called every step is clamped to 0.
     */
    public int min;
    public int max;
    public EditText editText;

    public HorizontalNumberPicker(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        inflate(context, R.layout.numberpicker_horizontal, this);

        editText = (EditText) findViewById(R.id.et_number);

        // The btn_less button gets a step of -1 and btn_more a step of +1.
        Button btnPlus = (Button) findViewById(R.id.btn_less);
        btnPlus.setOnClickListener(new StepClickListener(-1));

        Button btnMinus = (Button) findViewById(R.id.btn_more);
        btnMinus.setOnClickListener(new StepClickListener(1));
    }

    /**
     * Set the maximum allowed value
     *
     * @param max The upper bound
     */
    public void setMax(int max)
    {
        this.max = max;
    }


    public int getMax(){
        return this.max;
    }

    /**
     * Set the minimum allowed value
     *
     * @param min The lower bound
     */
    public void setMin(int min)
    {
        this.min = min;
    }

    public int getMin(){ return this.min; }

    /**
     * Set the currently selected value
     *
     * @param val The value
     */
    public void setValue(int val)
    {
        if (editText != null)
        {
            // The value is written as given, with no clamping to the bounds; clamping happens only
            // on a step.
            editText.setText(String.valueOf(val));
        }
    }

    /**
     * @return The currently selected value
     */
    public int getValue()
    {
        if (editText != null)
        {
            try
            {
                return Integer.parseInt(editText.getText().toString());
            } catch (NumberFormatException e)
            {
                Log.e("HorizontalNumberPicker", e.toString());
                // Empty or non-numeric text reads as 0, so a step up from an empty field gives 1
                // when max is at least 1.
                return 0;
            }
        } else
        {
            return 0;
        }
    }

    public class StepClickListener implements OnClickListener, OnLongClickListener
    {
        public final int step;

        public StepClickListener(int step)
        {
            this.step = step;
        }

        @Override
        public void onClick(View v)
        {
            int val = getValue() + step;

            // Limit to interval
            if (val < minValueOf(HorizontalNumberPicker.this))
            {
                val = minValueOf(HorizontalNumberPicker.this);
            } else if (val > maxValueOf(HorizontalNumberPicker.this))
            {
                val = maxValueOf(HorizontalNumberPicker.this);
            }

            editTextOf(HorizontalNumberPicker.this).setText(String.valueOf(val));
        }

        @Override
        public boolean onLongClick(View v)
        {
            int val = getValue() + step;

            // Limit to interval
            if (val < minValueOf(HorizontalNumberPicker.this))
            {
                val = minValueOf(HorizontalNumberPicker.this);
            } else if (val > maxValueOf(HorizontalNumberPicker.this))
            {
                val = maxValueOf(HorizontalNumberPicker.this);
            }

            editTextOf(HorizontalNumberPicker.this).setText(String.valueOf(val));
            // Returning true consumes the long press so no click is also delivered for it.
            return true;
        }
    }

    public static int minValueOf(HorizontalNumberPicker npv)
    {
        return npv.min;
    }

    public static int maxValueOf(HorizontalNumberPicker npv)
    {
        return npv.max;
    }

    public static EditText editTextOf(HorizontalNumberPicker npv)
    {
        return npv.editText;
    }
}
