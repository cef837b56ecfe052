// Stand-in for the vendored OBD-II reader (com.sohrab:obd-reader is not served; the reader is a
// Bluetooth device): the intake manifold pressure command (the app reads no value of it).
package com.obnovia.external.obdReader.obdCommand.pressure;

import android.content.SharedPreferences;

import com.obnovia.external.obdReader.obdCommand.ObdCommand;
import com.obnovia.external.obdReader.trip.TripRecord;

public class IntakeManifoldPressureCommand extends ObdCommand {

    @Override
    public void run(SharedPreferences device, TripRecord record) {
    }
}
