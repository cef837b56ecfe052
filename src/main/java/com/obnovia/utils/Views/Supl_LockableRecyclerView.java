/*
 * Three overrides check one flag. When it is false, canScrollVertically reports no scroll, and
 * both touch hooks return false without running the RecyclerView code, so events pass on to the
 * parent and the child views. The flag starts true and may change at any time, but changing it
 * does not stop a scroll already in motion.
 */
package com.obnovia.utils.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView whose scrolling can be switched off: while locked it neither scrolls nor takes
 * drags, so they go to the layout around it; taps still reach its rows.
 */
public class Supl_LockableRecyclerView extends RecyclerView {

    private boolean scrollingEnabled = true;

    public Supl_LockableRecyclerView(Context context) {
        super(context);
    }

    public Supl_LockableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return scrollingEnabled && super.canScrollVertically(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollingEnabled && super.onTouchEvent(ev);
    }
}
