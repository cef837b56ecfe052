// Replacement for the vendored speech recognition view (com.github.zagum:SpeechRecognitionView is
// not served): a row of bars that stand idle, rotate while waiting and follow the voice level.
package com.obnovia.external.speechRecognition;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.AttributeSet;
import android.view.View;

/**
 * Listens to the given SpeechRecognizer and hands every callback on to the listener set with
 * setRecognitionListener. Drawn as one bar per colour: at rest (play) they breathe with the idle
 * amplitude, while speech is heard they grow with the voice level up to their maximum heights,
 * after the end of speech they turn around the centre until a result or error comes.
 */
public class RecognitionProgressView extends View implements RecognitionListener {

    private static final long FRAME_MS = 40;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private RecognitionListener listener;
    private int[] colors = {0xff000000};
    private int[] barMaxHeights = {20};
    private float circleRadius = 5;
    private float spacing = 11;
    private float idleAmplitude = 2;
    private float rotationRadius = 25;
    private float level;
    private boolean animating;
    private boolean speaking;
    private boolean rotating;
    private long startTime;

    public RecognitionProgressView(Context context) {
        this(context, null);
    }

    public RecognitionProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setSpeechRecognizer(SpeechRecognizer recognizer) {
        recognizer.setRecognitionListener(this);
    }

    public void setRecognitionListener(RecognitionListener listener) {
        this.listener = listener;
    }

    public void setColors(int[] colors) {
        this.colors = colors.clone();
        invalidate();
    }

    public void setBarMaxHeightsInDp(int[] heights) {
        barMaxHeights = heights.clone();
        invalidate();
    }

    public void setCircleRadiusInDp(int radius) {
        circleRadius = radius;
    }

    public void setSpacingInDp(int spacing) {
        this.spacing = spacing;
    }

    public void setIdleStateAmplitudeInDp(int amplitude) {
        idleAmplitude = amplitude;
    }

    public void setRotationRadiusInDp(int radius) {
        rotationRadius = radius;
    }

    /** Starts the idle animation. */
    public void play() {
        animating = true;
        speaking = false;
        rotating = false;
        startTime = System.currentTimeMillis();
        invalidate();
    }

    /** Stops every animation; the bars rest at their smallest. */
    public void stop() {
        animating = false;
        speaking = false;
        rotating = false;
        level = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = colors.length;
        float width = circleRadius * 2 * density;
        float step = width + spacing * density;
        float left = getWidth() / 2f - (n * step - spacing * density) / 2f;
        float centreY = getHeight() / 2f;
        double time = (System.currentTimeMillis() - startTime) / 1000.0;
        for (int i = 0; i < n; i++) {
            paint.setColor(colors[i]);
            float x = left + i * step + width / 2;
            float y = centreY;
            float half = circleRadius * density;
            if (rotating) {
                double angle = time * 2 * Math.PI + i * 2 * Math.PI / n;
                x = getWidth() / 2f + (float) (rotationRadius * density * Math.cos(angle));
                y = centreY + (float) (rotationRadius * density * Math.sin(angle));
            } else if (speaking) {
                half = Math.max(half, barMaxHeights[i % barMaxHeights.length] * density * level / 2);
            } else if (animating) {
                y += (float) (idleAmplitude * density * Math.sin(time * 2 * Math.PI + i));
            }
            canvas.drawRoundRect(x - width / 2, y - half, x + width / 2, y + half, width / 2, width / 2, paint);
        }
        if (animating)
            postInvalidateDelayed(FRAME_MS);
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        if (listener != null)
            listener.onReadyForSpeech(params);
    }

    @Override
    public void onBeginningOfSpeech() {
        speaking = true;
        rotating = false;
        if (listener != null)
            listener.onBeginningOfSpeech();
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        // The recogniser reports about -2 dB in silence and up to 10 dB for a loud voice.
        level = Math.max(0f, Math.min(1f, (rmsdB + 2f) / 12f));
        invalidate();
        if (listener != null)
            listener.onRmsChanged(rmsdB);
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        if (listener != null)
            listener.onBufferReceived(buffer);
    }

    @Override
    public void onEndOfSpeech() {
        speaking = false;
        rotating = true;
        invalidate();
        if (listener != null)
            listener.onEndOfSpeech();
    }

    @Override
    public void onError(int error) {
        play();
        if (listener != null)
            listener.onError(error);
    }

    @Override
    public void onResults(Bundle results) {
        play();
        if (listener != null)
            listener.onResults(results);
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        if (listener != null)
            listener.onPartialResults(partialResults);
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
        if (listener != null)
            listener.onEvent(eventType, params);
    }
}
