// Replacement for the vendored bottom navigation (com.aurelhubert:ahbottomnavigation is not served):
// tabs switch, colour and report to the listener.
package com.obnovia.external.BottomNavigation;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar of tabs (icon over title) at the bottom of a screen. Tapping a tab selects it, colours it
 * with the accent colour (the others with the inactive colour) and reports it to the listener.
 */
public class AHBottomNavigation extends LinearLayout {

    public interface OnTabSelectedListener {
        boolean onTabSelected(int position, boolean wasSelected);
    }

    private final List<AHBottomNavigationItem> items = new ArrayList<>();
    private final List<TextView> views = new ArrayList<>();
    private OnTabSelectedListener listener;
    private int currentItem = -1;
    private int accentColor = 0xFF2196F3;
    private int inactiveColor = 0xFF747474;
    private int defaultBackgroundColor = 0xFFFFFFFF;
    private boolean colored = false;

    public AHBottomNavigation(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addItems(List<AHBottomNavigationItem> newItems) {
        for (final AHBottomNavigationItem item : newItems) {
            final int position = items.size();
            items.add(item);
            TextView tab = new TextView(getContext());
            tab.setText(item.getTitle());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 12, 0, 12);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            views.add(tab);
        }
        updateItems();
    }

    public void setAccentColor(int color) {
        accentColor = color;
        updateItems();
    }

    public void setInactiveColor(int color) {
        inactiveColor = color;
        updateItems();
    }

    /**
     * Here coloured mode only paints the bar with the accent colour and the tabs white; the
     * library's coloured mode takes the background from each item's own colour.
     */
    public void setColored(boolean colored) {
        this.colored = colored;
        updateItems();
    }

    public void setDefaultBackgroundColor(int color) {
        defaultBackgroundColor = color;
        updateItems();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Selects a tab (-1 selects none) and reports it to the listener, telling whether it was the
     * selected one already.
     */
    public void setCurrentItem(int position) {
        if (position >= items.size() || position < -1) {
            return;
        }
        boolean wasSelected = position == currentItem;
        currentItem = position;
        updateItems();
        // The tab is already selected and repainted before the listener runs, and the listener's
        // boolean answer is ignored; in AHBottomNavigation a false answer keeps the previous tab
        // selected.
        if (listener != null && position >= 0) {
            listener.onTabSelected(position, wasSelected);
        }
    }

    private void updateItems() {
        // Coloured mode paints the bar with the accent colour and the tabs in white.
        setBackgroundColor(colored ? accentColor : defaultBackgroundColor);
        for (int i = 0; i < views.size(); i++) {
            int color = colored ? 0xFFFFFFFF : (i == currentItem ? accentColor : inactiveColor);
            TextView tab = views.get(i);
            tab.setTextColor(color);
            tab.setSelected(i == currentItem);
            Drawable icon = ContextCompat.getDrawable(getContext(), items.get(i).getDrawableRes());
            if (icon != null) {
                icon = icon.mutate();
                icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
            tab.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        }
    }
}
