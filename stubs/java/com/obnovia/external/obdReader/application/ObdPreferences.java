// Stand-in for the vendored OBD-II reader (com.sohrab:obd-reader is not served; the reader is a
// Bluetooth device): the reader's own preferences.
package com.obnovia.external.obdReader.application;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The reader's preferences: whether its service runs and the fuel price.
 */
public class ObdPreferences {

    private final SharedPreferences preferences;

    private ObdPreferences(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("obd_preferences", Context.MODE_PRIVATE);
    }

    public static ObdPreferences get(Context context) {
        return new ObdPreferences(context);
    }

    public void setServiceRunningStatus(boolean running) {
        preferences.edit().putBoolean("service_running", running).apply();
    }

    public void setGasPrice(float price) {
        preferences.edit().putFloat("gas_price", price).apply();
    }
}
