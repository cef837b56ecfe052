// Stand-in for the vendored OBD-II reader (com.sohrab:obd-reader is not served; the reader is a
// Bluetooth device): the permanent trouble codes (mode 0A) command.
package com.obnovia.external.obdReader.obdCommand.control;

import android.content.SharedPreferences;

import com.obnovia.external.obdReader.obdCommand.ObdCommand;
import com.obnovia.external.obdReader.trip.TripRecord;

/**
 * The device setting "permanent_trouble_codes" holds the codes, separated by commas or spaces.
 */
public class PermanentTroubleCodesCommand extends ObdCommand {

    @Override
    public void run(SharedPreferences device, TripRecord record) {
        record.addFaultCodes(device.getString("permanent_trouble_codes", ""));
    }
}
