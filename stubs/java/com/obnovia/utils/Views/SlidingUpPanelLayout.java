// Replacement for the vendored sliding-up panel with the old API the app calls (the served
// com.sothree.slidinguppanel has another API): the panel drags, collapses and reports.
package com.obnovia.utils.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A layout of two children: the main content (first child) fills it, and the panel (second child)
 * slides up over it. Collapsed, the panel shows only its top panelHeight pixels at the bottom;
 * expanded, it covers the layout. The user drags it up and down; it then settles expanded or
 * collapsed and tells the listener.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);
    }

    private PanelSlideListener panelSlideListener;
    /**
     * 68 is taken as pixels here; the library's default panel height is 68 dp, scaled by the
     * screen density.
     */
    private int panelHeight = 68;
    private View scrollableView;
    private boolean dragViewTouchEvents;
    /** Top of the panel; -1 until the first layout places it collapsed. */
    private int panelTop = -1;
    private float slideOffset;
    private final int touchSlop;
    private float downY;
    private int downTop;
    private boolean dragging;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        panelSlideListener = listener;
    }

    public void setPanelHeight(int height) {
        panelHeight = height;
        requestLayout();
    }

    /** While set, taps on the panel still reach its views (a drag is taken only once it moves). */
    public void setEnableDragViewTouchEvents(boolean enabled) {
        dragViewTouchEvents = enabled;
    }

    /**
     * The view that scrolls inside the panel; while the panel is expanded a drag on it scrolls it,
     * unless it is at its top and the drag goes down.
     */
    public void setScrollableView(View view, int offset) {
        scrollableView = view;
    }

    private boolean isExpanded() {
        return getChildCount() > 1 && panelTop == expandedTop();
    }

    public boolean collapsePane() {
        return settle(collapsedTop());
    }

    /** Moves the panel's top to newTop (kept between expanded and collapsed) and reports it. */
    public void onPanelDragged(int newTop) {
        if (getChildCount() < 2) {
            return;
        }
        panelTop = Math.max(expandedTop(), Math.min(collapsedTop(), newTop));
        int range = collapsedTop() - expandedTop();
        slideOffset = range <= 0 ? 0f : (float) (collapsedTop() - panelTop) / range;
        requestLayout();
        if (panelSlideListener != null) {
            panelSlideListener.onPanelSlide(getChildAt(1), slideOffset);
        }
    }

    private boolean settle(int top) {
        if (getChildCount() < 2) {
            return false;
        }
        // The panel jumps straight to its end position; the library slides it there with an
        // animation.
        onPanelDragged(top);
        if (panelSlideListener != null) {
            // Only expanded or collapsed is reported: onPanelAnchored is never called here, while
            // the library calls it when the panel stops at its anchor point.
            if (panelTop == expandedTop()) {
                panelSlideListener.onPanelExpanded(getChildAt(1));
            } else {
                panelSlideListener.onPanelCollapsed(getChildAt(1));
            }
        }
        return true;
    }

    private int expandedTop() {
        return getPaddingTop();
    }

    private int collapsedTop() {
        return Math.max(expandedTop(), getMeasuredHeight() - getPaddingBottom() - panelHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (panelTop < 0 || panelTop > collapsedTop()) {
            panelTop = collapsedTop();
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int top = i == 1 ? panelTop : getPaddingTop();
            child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    private boolean scrollableViewTakes(float dy) {
        if (scrollableView == null || !isExpanded()) {
            return false;
        }
        // Up (dy < 0) scrolls the list on; down scrolls it back until it is at its top.
        return dy < 0 ? scrollableView.canScrollVertically(1) : scrollableView.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downTop = panelTop;
                dragging = false;
                return !dragViewTouchEvents && ev.getY() >= panelTop;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (downY >= panelTop && Math.abs(dy) > touchSlop && !scrollableViewTakes(dy)) {
                    dragging = true;
                }
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downTop = panelTop;
                return ev.getY() >= panelTop;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                onPanelDragged(downTop + (int) (ev.getY() - downY));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    settle(slideOffset >= 0.5f ? expandedTop() : collapsedTop());
                }
                return true;
            default:
                return true;
        }
    }
}
