/*
 * Each public overload picks a fixed background colour and forwards to show, and the overloads
 * without a boolean pass false. show builds a standard toast for the chosen duration, then
 * replaces its view with a padded TextView of white text on that colour. Because the view is
 * replaced, the message is set twice: once in makeText and again on the TextView.
 */
package com.obnovia.utils.Views;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts coloured by kind: error, information, success and warning. The boolean asks for the long
 * duration.
 */
public class Toast_Dynamic {

    public static void errorMessage(Context context, String message) {
        show(context, message, Color.parseColor("#C62828"), false);
    }

    public static void errorMessage(Context context, String message, boolean longDuration) {
        show(context, message, Color.parseColor("#C62828"), longDuration);
    }

    public static void informationMessage(Context context, String message) {
        show(context, message, Color.parseColor("#1565C0"), false);
    }

    public static void informationMessage(Context context, String message, boolean longDuration) {
        show(context, message, Color.parseColor("#1565C0"), longDuration);
    }

    public static void successMessage(Context context, String message) {
        show(context, message, Color.parseColor("#2E7D32"), false);
    }

    public static void successMessage(Context context, String message, boolean longDuration) {
        show(context, message, Color.parseColor("#2E7D32"), longDuration);
    }

    public static void warningMessage(Context context, String message) {
        show(context, message, Color.parseColor("#E65100"), false);
    }

    public static void warningMessage(Context context, String message, boolean longDuration) {
        show(context, message, Color.parseColor("#E65100"), longDuration);
    }

    private static void show(Context context, String message, int color, boolean longDuration) {
        // makeText supplies only the duration here, since setView below discards its own text
        // view.
        Toast toast = Toast.makeText(context, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(color);
        // Padding is given in raw pixels, so its size on screen depends on the display density.
        text.setPadding(32, 24, 32, 24);
        // setView is called before show so that the custom view is the one displayed.
        toast.setView(text);
        toast.show();
    }
}
