// Stand-in for the vendored camera recorder (CameraRecorder-android is not served; the camera is a
// device): which camera records.
package com.obnovia.utils.Views.camerarecorder;

public enum LensFacing {
    FRONT,
    BACK
}
