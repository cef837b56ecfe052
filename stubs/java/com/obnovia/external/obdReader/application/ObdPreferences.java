// Stand-in for the vendored OBD-II reader (com.sohrab:obd-reader is not served; the reader is a
// Bluetooth device): the reader's own preferences.
package com.obnovia.external.obdReader.application;

import android.content.Context;

/**
 * The reader's preferences: whether its service runs and the fuel price. The stand-in reads no
 * fuel figures and nothing asks whether the service runs, so neither is kept.
 */
public class ObdPreferences {

    private ObdPreferences() {
    }

    public static ObdPreferences get(Context context) {
        return new ObdPreferences();
    }

    public void setServiceRunningStatus(boolean running) {
    }

    public void setGasPrice(float price) {
    }
}
