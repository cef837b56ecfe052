/*
 * Draws one bitmap, by default the navigation drawable, centred in the view and turned against a
 * bearing. onMeasure records the view size that onDraw uses to find the centre. setBearing and
 * setImage change what the next draw shows, but neither calls invalidate, so a redraw has to be
 * requested separately.
 */
package com.obnovia.utils.Gps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obnovia.R;

public class CompassView extends View {
    public Matrix matrix;
    public int viewWidth = 0;
    public int viewHeight = 0;

    public float bearing;
    public Bitmap bitmap;
    public static final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    public CompassView(Context context) {
        super(context);
        initResources();
    }

    public final void initResources() {
        matrix = new Matrix();

        bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.navigation);

    }

    @Override
    public void onDraw(Canvas canvas) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        // When the bitmap is wider or taller than the canvas, it is shrunk to 85% and the field
        // keeps the smaller copy, so later draws shrink it again until it fits; e.g. 200 px on a
        // 150 px canvas becomes 170, then 144.
        if (bitmapWidth > canvasWidth || bitmapHeight > canvasHeight) {

            double sizeRatio = 0.85;
            bitmapWidth = (int) (bitmapWidth * sizeRatio);
            bitmapHeight = (int) (bitmapHeight * sizeRatio);
            bitmap = Bitmap.createScaledBitmap(bitmap,
                    (int) (bitmapWidth), (int) (bitmapHeight), true);
        }
        int x = bitmap.getWidth() / 2;
        int y = bitmap.getHeight() / 2;
        int new_x = viewWidth / 2;
        int new_y = viewHeight / 2;
        // Turns the image opposite to the bearing, truncated to whole degrees: bearing 45.7 gives
        // 314.3, which the cast makes 314.
        int rotation = (int) (360f - bearing);
        matrix.reset();
        // Rotates about the bitmap's own centre, then the translation moves that centre onto the
        // view centre from onMeasure, which is (0, 0) before the first measure.
        matrix.setRotate(rotation, x, y);
        matrix.postTranslate(new_x - x, new_y - y);
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    public void setBearing(float bearing) {

        this.bearing = bearing;

    }

    public void setImage(int resId) {

        this.bitmap = BitmapFactory.decodeResource(this.getResources(), resId);

    }
}
