// Stand-in for the vendored camera recorder (CameraRecorder-android is not served; the camera is a
// device): builds the recorder for a preview surface.
package com.obnovia.utils.Views.camerarecorder;

import android.app.Activity;
import android.opengl.GLSurfaceView;

public class CameraRecorderBuilder {

    private CameraRecordListener listener;

    public CameraRecorderBuilder(Activity activity, GLSurfaceView surfaceView) {
    }

    // With no camera, the preview, lens, sound and size change nothing.
    public CameraRecorderBuilder lensFacing(LensFacing lensFacing) {
        return this;
    }

    public CameraRecorderBuilder mute(boolean mute) {
        return this;
    }

    public CameraRecorderBuilder videoSize(int width, int height) {
        return this;
    }

    public CameraRecorderBuilder cameraRecordListener(CameraRecordListener listener) {
        this.listener = listener;
        return this;
    }

    public CameraRecorder build() {
        return new CameraRecorder(listener);
    }
}
