// Replacement for the vendored SuperToolTips (com.nhaarman.supertooltips has no Position nor
// ToolTipManager): shows one tooltip at a time beside its view.
package com.obnovia.external.supertooltips;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The tooltip is a popup with its text on its colour, beside the view on the side its position
 * says; a tap on it or closeActiveTooltip closes it.
 */
public class ToolTipManager {

    private final Activity activity;
    private PopupWindow active;

    public ToolTipManager(Activity activity) {
        this.activity = activity;
    }

    public void showToolTip(ToolTip toolTip, View view) {
        closeActiveTooltip();
        TextView text = new TextView(activity);
        if (toolTip.text != null)
            text.setText(toolTip.text);
        else
            text.setText(toolTip.textResId);
        text.setBackgroundColor(toolTip.color);
        int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        if (toolTip.shadow)
            text.setElevation(padding / 2f);
        final PopupWindow popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActiveTooltip();
            }
        });
        if (toolTip.animationType != ToolTip.AnimationType.NONE)
            popup.setAnimationStyle(android.R.style.Animation_Dialog);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int x = location[0];
        int y = location[1];
        switch (toolTip.position) {
            case RIGHT:
                x += view.getWidth();
                break;
            case LEFT:
                x -= text.getMeasuredWidth();
                break;
            case TOP:
                y -= text.getMeasuredHeight();
                break;
            default:
                y += view.getHeight();
        }
        popup.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
        active = popup;
    }

    public void closeActiveTooltip() {
        if (active != null) {
            active.dismiss();
            active = null;
        }
    }
}
