/*
 * Each setter stores a value and calls invalidate, and onDraw redraws the whole bar from that
 * state. The list is kept by reference, so later changes to it appear on the next draw. Any
 * orientation value other than HORIZONTAL draws vertically.
 */
package com.obnovia.utils.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One bar split into segments, each as long as its share of the sum of the values, in the order
 * given; HORIZONTAL runs left to right, VERTICAL bottom to top.
 */
public class StackedBarChartView extends View {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<StackedBarChartData> barData = new ArrayList<>();
    private int orientation = HORIZONTAL;
    private int marginInBetween;

    public StackedBarChartView(Context context) {
        super(context);
    }

    public StackedBarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBarData(List<StackedBarChartData> barData) {
        this.barData = barData;
        invalidate();
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        invalidate();
    }

    public void setMarginInBetween(int margin) {
        this.marginInBetween = margin;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The sum is kept in a long so that many large int values cannot overflow it. Negative
        // values count as 0, and a zero total draws nothing, which also avoids dividing by zero.
        long total = 0;
        for (StackedBarChartData d : barData)
            total += Math.max(0, d.getValue());
        if (total == 0)
            return;
        // The gaps are taken off first. For example, width 300, three segments and margin 10 leave
        // 280 to share, so values 1, 1 and 2 get 70, 70 and 140.
        float length = (orientation == HORIZONTAL ? getWidth() : getHeight())
                - marginInBetween * Math.max(0, barData.size() - 1);
        float start = 0;
        for (StackedBarChartData d : barData) {
            float size = length * Math.max(0, d.getValue()) / total;
            paint.setColor(d.getColor());
            // Vertical bars measure start from the bottom edge, so the first segment sits lowest.
            if (orientation == HORIZONTAL)
                canvas.drawRect(start, 0, start + size, getHeight(), paint);
            else
                canvas.drawRect(0, getHeight() - start - size, getWidth(), getHeight() - start, paint);
            // The margin is added after every segment, including zero-size ones, so a value of 0
            // still leaves a gap.
            start += size + marginInBetween;
        }
    }
}
