// Replacement for Circle-Progress-View (com.github.jakob-grabner:Circle-Progress-View is not served):
// a circle whose bar shows value / max, with the value in its centre.
package at.grabner.circleprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the rim, a bar from the top clockwise over value / max of the circle (in blocks when
 * setShowBlock is on) and the value as text. setValueAnimated moves the value there over 900 ms;
 * while spinning the bar turns and the text shows only if setShowTextWhileSpinning is on. In seek
 * mode a touch sets the value at its angle.
 */
public class CircleProgressView extends View {

    private float maxValue = 100;
    private float value;
    private int[] barColors = {0xFF2196F3};
    private int rimColor = 0xFFEEEEEE;
    private int contourColor = 0xFFBDBDBD;
    private int textColor = 0xFF000000;
    private boolean autoTextSize;
    private boolean showBlock;
    private boolean seekModeEnabled;
    private boolean spinning;
    private boolean showTextWhileSpinning;
    private float spinAngle;
    private ValueAnimator animator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleProgressView(Context context) {
        super(context);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setValue(float value) {
        if (animator != null) {
            animator.cancel();
        }
        this.value = Math.min(value, maxValue);
        invalidate();
    }

    public void setValueAnimated(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(value, Math.min(target, maxValue));
        animator.setDuration(900);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                value = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void setBarColor(int... colors) {
        barColors = colors;
        invalidate();
    }

    public void setRimColor(int color) {
        rimColor = color;
        invalidate();
    }

    public void setContourColor(int color) {
        contourColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    // VALUE, the one mode, is what onDraw always shows.
    public void setTextMode(TextMode textMode) {
    }

    public void setAutoTextSize(boolean autoTextSize) {
        this.autoTextSize = autoTextSize;
        invalidate();
    }

    public void setShowBlock(boolean showBlock) {
        this.showBlock = showBlock;
        invalidate();
    }

    public void setSeekModeEnabled(boolean seekModeEnabled) {
        this.seekModeEnabled = seekModeEnabled;
    }

    public void setShowTextWhileSpinning(boolean show) {
        showTextWhileSpinning = show;
        invalidate();
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!seekModeEnabled) {
            return super.onTouchEvent(event);
        }
        double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f)) + 90;
        setValue((float) ((angle + 360) % 360 / 360 * maxValue));
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        oval.set((getWidth() - size) / 2 + stroke, (getHeight() - size) / 2 + stroke,
                (getWidth() + size) / 2 - stroke, (getHeight() + size) / 2 - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setPathEffect(null);
        paint.setColor(rimColor);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setStrokeWidth(1);
        paint.setColor(contourColor);
        canvas.drawArc(oval, 0, 360, false, paint);

        float fraction = maxValue > 0 ? value / maxValue : 0;
        paint.setStrokeWidth(stroke);
        // several bar colours go from the first (empty) to the last (full)
        paint.setColor(barColors[Math.round(fraction * (barColors.length - 1))]);
        // The blocks here are dashes one stroke long, with gaps of a third of a stroke. The
        // library sets their number and size with setBlockCount and setBlockScale, which this
        // class lacks.
        paint.setPathEffect(showBlock ? new DashPathEffect(new float[]{stroke, stroke / 3}, 0) : null);
        if (spinning) {
            spinAngle = (spinAngle + 10) % 360;
            canvas.drawArc(oval, spinAngle - 90, 60, false, paint);
            postInvalidateOnAnimation();
        } else {
            canvas.drawArc(oval, -90, fraction * 360, false, paint);
        }

        if (!spinning || showTextWhileSpinning) {
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(autoTextSize ? size / 3 : 14 * getResources().getDisplayMetrics().scaledDensity);
            canvas.drawText(String.valueOf(Math.round(value)), getWidth() / 2f,
                    getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
