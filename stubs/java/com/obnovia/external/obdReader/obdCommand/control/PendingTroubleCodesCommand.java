// Stand-in for the vendored OBD-II reader (com.sohrab:obd-reader is not served; the reader is a
// Bluetooth device): the pending trouble codes (mode 07) command.
package com.obnovia.external.obdReader.obdCommand.control;

import android.content.SharedPreferences;

import com.obnovia.external.obdReader.obdCommand.ObdCommand;
import com.obnovia.external.obdReader.trip.TripRecord;

/**
 * The device setting "pending_trouble_codes" holds the codes, separated by commas or spaces.
 */
public class PendingTroubleCodesCommand extends ObdCommand {

    @Override
    public void run(SharedPreferences device, TripRecord record) {
        record.addFaultCodes(device.getString("pending_trouble_codes", ""));
    }
}
