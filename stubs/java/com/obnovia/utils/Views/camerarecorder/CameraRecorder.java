// Stand-in for the vendored camera recorder (CameraRecorder-android is not served; the camera is a
// device): records into the file it is given. With no camera to read, the file it leaves holds no
// frames; starting, stopping and errors are reported as the real recorder reports them.
package com.obnovia.utils.Views.camerarecorder;

import java.io.File;
import java.io.IOException;

public class CameraRecorder {

    private final CameraRecordListener listener;
    private String recordingPath;

    CameraRecorder(CameraRecordListener listener) {
        this.listener = listener;
    }

    public void start(String filePath) {
        try {
            File file = new File(filePath);
            if (file.getParentFile() != null)
                file.getParentFile().mkdirs();
            file.createNewFile();
            recordingPath = filePath;
            if (listener != null)
                listener.onRecordStart();
        } catch (IOException e) {
            if (listener != null)
                listener.onError(e);
        }
    }

    public void stop() {
        if (recordingPath == null)
            return;
        recordingPath = null;
        if (listener != null)
            listener.onRecordComplete();
    }

    /**
     * Does nothing here; the library's recorder asks the camera to focus again.
     */
    public void changeAutoFocus() {
    }

    /**
     * onGetFlashSupport is never called here, while the library's recorder reports flash support
     * once the camera opens.
     */
    public void release() {
        stop();
        if (listener != null)
            listener.onCameraThreadFinish();
    }
}
