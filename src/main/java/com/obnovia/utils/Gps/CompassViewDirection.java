/*
 * Draws a compass: a circle with four direction labels and a filled, outlined arrowhead that turns
 * to the degree passed to setCompassDegree. Colours, and whether the numeric degree is shown, come
 * from the compass styleable attributes or from built-in defaults. initPaints must run before any
 * draw, because onDraw uses the paints it creates. onMeasure fixes the centre and radius that
 * onDraw scales every size from. The degree is kept as text in degreeText and parsed back to a
 * float both for the rotation and for getCompassDegree.
 */
package com.obnovia.utils.Gps;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.obnovia.R;

public class CompassViewDirection extends View {
	public String degreeText = "0";
	/**
	 * Holds the degreeText value that the last setCompassDegree call replaced; it is null until
	 * then.
	 */
	public String previousDegree;
	public Paint circlePaint;
	public Paint degreeTextPaint;
	public Paint textPaint;
	public Path path;
	public Paint strokePaint;
	public Paint fillPaint;
	public int centerX;
	public int centerY;
	public int radius;
	public String eastLabel;
	public String westLabel;
	public String northLabel;
	public String southLabel;
	public boolean showDegreeText;

	public final void initPaints(Context context, int circleColor, int textColor,
			int fillColor, int strokeColor, int degreeTextColor,
			boolean showDegree) {
		showDegreeText = showDegree;

		circlePaint = new Paint();
		textPaint = new Paint();
		path = new Path();
		strokePaint = new Paint();
		fillPaint = new Paint();

		// degreeTextPaint is created only when the degree is shown, and onDraw checks the same
		// flag before using it.
		if (showDegreeText) {
			degreeTextPaint = new Paint();
			degreeText = "0";
			degreeTextPaint.setAntiAlias(true);
			degreeTextPaint.setColor(degreeTextColor);
			degreeTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT,
					Typeface.BOLD));
		}

		Resources resources = context.getResources();

		eastLabel = resources.getString(R.string.abbreviation_east);
		westLabel = resources.getString(R.string.abbreviation_west);
		northLabel = resources.getString(R.string.abbreviation_north);
		southLabel = resources.getString(R.string.abbreviation_south);

		circlePaint.setColor(circleColor);
		circlePaint.setAntiAlias(true);
		circlePaint.setStyle(Paint.Style.STROKE);

		textPaint.setColor(textColor);
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

		fillPaint.setAntiAlias(true);
		fillPaint.setColor(fillColor);

		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(strokeColor);
	}

	public final void applyAttributes(Context context, AttributeSet attrs) {
		TypedArray obtainStyledAttributes = context.getTheme()
				.obtainStyledAttributes(attrs, R.styleable.compass, 0, 0);

		// Indexes into the compass styleable are 0 fill, 1 stroke, 2 circle, 3 show-degree flag, 4
		// label text and 5 degree text; the defaults match those of the constructor without
		// attributes.
		int fillColor = obtainStyledAttributes.getColor(0, Color.RED);
		int strokeColor = obtainStyledAttributes.getColor(1, Color.BLACK);
		int circleColor = obtainStyledAttributes.getColor(2, Color.BLACK);
		int normalTextColor = obtainStyledAttributes.getColor(4, Color.BLACK);
		int degreeTextColor = obtainStyledAttributes.getColor(5, Color.BLACK);
		boolean showDegree = obtainStyledAttributes.getBoolean(3, true);

		initPaints(context, circleColor, normalTextColor, fillColor,
				strokeColor, degreeTextColor, showDegree);

		// The TypedArray is recycled only after every value has been read from it.
		obtainStyledAttributes.recycle();
	}

	public CompassViewDirection(Context context) {
		super(context);
		initPaints(context, Color.BLACK, Color.BLACK, Color.RED, Color.BLACK,
				Color.BLACK, true);

	}

	public CompassViewDirection(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(context, attrs);
	}

	public CompassViewDirection(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(context, attrs);
	}

	public float getCompassDegree() {
		return Float.parseFloat(degreeText);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Every size scales from radius: a 150 px square gives centre 75 and radius 65, so font
		// 16, text offset about 5.3, arrow tip 38 above centre, arrowhead half-width 26, and notch
		// at 75 + 65/6 = 85 by integer division.
		int fontSize = Math.round(radius * 2 / 7.89f);
		float offsetCircle = fontSize / 3f;
		float horizontalTextOffset = centerX - offsetCircle;
		float verticalTextOffset = centerY + offsetCircle;

		int arrowHeadMaxY = Math.round(radius / 1.7f);
		int arrowHeadMinXY = Math.round(radius / 2.5f);
		int cutMark = centerY + radius / 6;

		// radius / 10000 is integer division, so it adds 0 below 10000 px and the width is about
		// 5% of the radius: radius 65 gives 3.
		circlePaint.setStrokeWidth(Math.round(radius
				* ((float) (radius / 10000) + 0.05f)));
		textPaint.setTextSize(fontSize);
		strokePaint.setStrokeWidth(radius / 43.75f);

		// Arrowhead outline: tip above centre, lower-right corner, notch below centre, lower-left
		// corner, back to the tip; the last segment retraces the first edge so the stroke meets
		// itself at the tip.
		path.reset();
		path.moveTo(centerX, centerY - arrowHeadMaxY);
		path.lineTo(centerX + arrowHeadMinXY, centerY + arrowHeadMinXY);
		path.lineTo(centerX, cutMark);
		path.lineTo(centerX - arrowHeadMinXY, centerY + arrowHeadMinXY);
		path.lineTo(centerX, centerY - arrowHeadMaxY);
		path.lineTo(centerX + arrowHeadMinXY, centerY + arrowHeadMinXY);

		// Labels are drawn before the canvas is rotated, so they stay fixed while only the arrow
		// turns.
		float northWestX = horizontalTextOffset;
		float northWestY = centerY - radius + fontSize;
		canvas.drawText(northLabel, northWestX, northWestY, textPaint);

		float southWestX = horizontalTextOffset;
		float southWestY = centerY + radius - offsetCircle;
		canvas.drawText(southLabel, southWestX, southWestY, textPaint);

		float eastWestX = centerX + radius - fontSize;
		float eastWestY = verticalTextOffset;
		canvas.drawText(eastLabel, eastWestX, eastWestY, textPaint);

		float westDegreeX = centerX - radius + offsetCircle;
		float westDegreeY = verticalTextOffset;
		canvas.drawText(westLabel, westDegreeX, westDegreeY, textPaint);

		canvas.drawCircle(centerX, centerY, radius, circlePaint);

		// save and restore confine the rotation to the arrow, which keeps the degree text below
		// upright.
		canvas.save();
		canvas.rotate(Float.parseFloat(degreeText), centerX, centerY);

		canvas.drawPath(path, fillPaint);
		canvas.drawPath(path, strokePaint);

		canvas.restore();
		if (showDegreeText) {
			// Shifts the text left by radius/24.5 per character as a rough centring: "123.45" with
			// radius 65 moves it about 16 px.
			int degreeTextX = Math.round(centerX
					- ((radius / 24.5f) * degreeText.length()));
			int degreeTextY = centerY + 20;
			degreeTextPaint.setTextSize(fontSize / 2.23f);
			canvas.drawText(degreeText, degreeTextX, degreeTextY,
					degreeTextPaint);
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int compassSize = 150;
		ViewGroup.LayoutParams layoutParams = getLayoutParams();

		// -2 is ViewGroup.LayoutParams.WRAP_CONTENT; in that case the side becomes 150 px.
		int i = heightMeasureSpec;
		if (layoutParams.height == -2) {
			i = compassSize;
		}

		int j = widthMeasureSpec;
		if (layoutParams.width == -2) {
			j = compassSize;
		}

		setMeasuredDimension(j, i);
		centerX = getMeasuredWidth() / 2;
		centerY = getMeasuredHeight() / 2;
		// Leaves 10 px between the circle and the nearer edge of the view.
		radius = Math.min(centerX, centerY) - 10;
	}

	public void setCompassDegree(float degree) {
		// Accepts 0 to 360 inclusive; any other value throws before any state changes.
		if (degree > 360 || degree < 0) {
			throw new IllegalArgumentException(
					"The value of degree must be between 0 and 360");
		}
		previousDegree = degreeText;
		// %.2f follows the default locale, so commas become dots for Float.parseFloat in onDraw
		// and getCompassDegree; e.g. 45 becomes "45.00". invalidate then schedules the redraw.
		degreeText = String.format("%.2f", degree).replace(",", ".");
		invalidate();
	}
}
