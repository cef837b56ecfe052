// Stand-in for the vendored camera recorder (CameraRecorder-android is not served; the camera is a
// device): what the recorder reports.
package com.obnovia.utils.Views.camerarecorder;

public interface CameraRecordListener {

    void onGetFlashSupport(boolean flashSupport);

    void onRecordStart();

    void onRecordComplete();

    void onError(Exception exception);

    void onCameraThreadFinish();
}
