// Stand-in for the vendored camera recorder (CameraRecorder-android is not served; the camera is a
// device): builds the recorder for a preview surface.
package com.obnovia.utils.Views.camerarecorder;

import android.app.Activity;
import android.opengl.GLSurfaceView;

public class CameraRecorderBuilder {

    private final Activity activity;
    private final GLSurfaceView surfaceView;
    private LensFacing lensFacing = LensFacing.FRONT;
    private boolean mute;
    private int width = 720;
    private int height = 1280;
    private CameraRecordListener listener;

    public CameraRecorderBuilder(Activity activity, GLSurfaceView surfaceView) {
        this.activity = activity;
        this.surfaceView = surfaceView;
    }

    public CameraRecorderBuilder lensFacing(LensFacing lensFacing) {
        this.lensFacing = lensFacing;
        return this;
    }

    public CameraRecorderBuilder mute(boolean mute) {
        this.mute = mute;
        return this;
    }

    public CameraRecorderBuilder videoSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public CameraRecorderBuilder cameraRecordListener(CameraRecordListener listener) {
        this.listener = listener;
        return this;
    }

    public CameraRecorder build() {
        return new CameraRecorder(listener, lensFacing, mute, width, height);
    }
}
