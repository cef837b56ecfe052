// Stand-in for the vendored OBD-II reader (com.sohrab:obd-reader is not served; the reader is a
// Bluetooth device): the vehicle speed command.
package com.obnovia.external.obdReader.obdCommand;

import android.content.SharedPreferences;

import com.obnovia.external.obdReader.trip.TripRecord;

public class SpeedCommand extends ObdCommand {

    @Override
    public void run(SharedPreferences device, TripRecord record) {
        record.setSpeed(device.getInt("speed", 0));
    }
}
