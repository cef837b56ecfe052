// Replacement for the vendored ArcProgressStackView (devlight.io:arcprogressstackview is not
// served): concentric arcs, one per model, each filled to its progress out of 100.
package com.obnovia.utils.Views.gauge;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * The first model is the outer arc. Each arc runs from the start angle over the sweep angle, its
 * background in full and its progress share (0-100) over it, with its title and, if asked, its
 * progress. animateProgress grows the arcs from 0 when setIsAnimated is on.
 */
public class ArcProgressStackView extends View {

    public static class Model {
        private final String title;
        private float progress;
        private final int bgColor;
        private final int color;

        public Model(String title, int progress, int bgColor, int color) {
            this.title = title;
            this.progress = progress;
            this.bgColor = bgColor;
            this.color = color;
        }

        public void setProgress(float progress) {
            this.progress = Math.max(0, Math.min(100, progress));
        }
    }

    private ArrayList<Model> models = new ArrayList<>();
    private boolean animated;
    private boolean rounded;
    private boolean shadowed;
    private boolean showProgress;
    private int modelOffset;
    private int startAngle = 270;
    private int sweepAngle = 360;
    private float animatedFraction = 1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public ArcProgressStackView(Context context) {
        super(context);
    }

    /**
     * XML attributes are ignored here, unlike the library's ArcProgressStackView, which reads its
     * styling from them.
     */
    public ArcProgressStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setModels(ArrayList<Model> models) {
        this.models = models;
        invalidate();
    }

    public ArrayList<Model> getModels() {
        return models;
    }

    public void setIsAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setIsRounded(boolean rounded) {
        this.rounded = rounded;
        invalidate();
    }

    public void setIsShadowed(boolean shadowed) {
        this.shadowed = shadowed;
        invalidate();
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        invalidate();
    }

    public void setProgressModelOffset(int offset) {
        this.modelOffset = offset;
        invalidate();
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
        invalidate();
    }

    public void setSweepAngle(int sweepAngle) {
        this.sweepAngle = sweepAngle;
        invalidate();
    }

    public void animateProgress() {
        if (!animated) {
            invalidate();
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedFraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (models.isEmpty()) {
            return;
        }
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 2 / (models.size() + 1);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStrokeCap(rounded ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        if (shadowed) {
            paint.setShadowLayer(stroke / 4, 0, stroke / 8, 0x44000000);
        } else {
            paint.clearShadowLayer();
        }
        paint.setTextSize(stroke / 2);
        for (int i = 0; i < models.size(); i++) {
            Model model = models.get(i);
            // the offset (negative) overlaps the arcs by that many pixels
            float radius = size / 2 - stroke / 2 - i * (stroke + modelOffset);
            oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(model.bgColor);
            canvas.drawArc(oval, startAngle, sweepAngle, false, paint);
            paint.setColor(model.color);
            canvas.drawArc(oval, startAngle, sweepAngle * model.progress / 100 * animatedFraction, false, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFFFFFFF);
            String text = showProgress ? model.title + " " + Math.round(model.progress) + "%" : model.title;
            canvas.drawText(text, cx + stroke / 4, cy - radius + stroke / 5, paint);
        }
    }
}
