// Replacement for the vendored SmoothCheckBox (cn.refactor.library:SmoothCheckBox is not served):
// a round check box that draws its state; setChecked may animate the change.
package com.obnovia.utils.Views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Taps do not toggle this box and it has no checked-change listener, so only setChecked changes
 * its state; the library's SmoothCheckBox toggles itself, animated, on each click.
 */
public class SmoothCheckBox extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;
    // 0 shows the empty box, 1 the full check.
    private float fraction;

    public SmoothCheckBox(Context context) {
        super(context);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChecked(boolean checked, boolean animate) {
        this.checked = checked;
        float target = checked ? 1f : 0f;
        if (animate) {
            ValueAnimator animator = ValueAnimator.ofFloat(fraction, target);
            animator.setDuration(300);
            animator.addUpdateListener(a -> {
                fraction = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            fraction = target;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float r = size / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(checked ? Color.rgb(0x4C, 0xAF, 0x50) : Color.WHITE);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r * (checked ? fraction : 1f), paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size / 12f);
        paint.setColor(Color.GRAY);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r - size / 24f, paint);
        if (checked) {
            paint.setColor(Color.WHITE);
            paint.setAlpha(Math.round(255 * fraction));
            float cx = getWidth() / 2f - r, cy = getHeight() / 2f - r;
            canvas.drawLine(cx + size * 0.28f, cy + size * 0.52f, cx + size * 0.44f, cy + size * 0.68f, paint);
            canvas.drawLine(cx + size * 0.44f, cy + size * 0.68f, cx + size * 0.74f, cy + size * 0.36f, paint);
        }
    }
}
