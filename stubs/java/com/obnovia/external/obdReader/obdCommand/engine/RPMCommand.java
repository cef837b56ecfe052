// Stand-in for the vendored OBD-II reader (com.sohrab:obd-reader is not served; the reader is a
// Bluetooth device): the engine RPM command.
package com.obnovia.external.obdReader.obdCommand.engine;

import android.content.SharedPreferences;

import com.obnovia.external.obdReader.obdCommand.ObdCommand;
import com.obnovia.external.obdReader.trip.TripRecord;

public class RPMCommand extends ObdCommand {

    @Override
    public void run(SharedPreferences device, TripRecord record) {
        record.setEngineRpm(device.getInt("rpm", 0));
    }
}
