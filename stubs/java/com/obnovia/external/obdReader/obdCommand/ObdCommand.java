// Stand-in for the vendored OBD-II reader (com.sohrab:obd-reader is not served; the reader is a
// Bluetooth device): one command sent to the car's adapter.
package com.obnovia.external.obdReader.obdCommand;

import android.content.SharedPreferences;

import com.obnovia.external.obdReader.trip.TripRecord;

/**
 * A command of the reader. The stand-in has no adapter: the answer is what the device setting
 * (see ObdReaderService) holds under the command's key, and it goes into the trip record.
 */
public abstract class ObdCommand {

    /** Reads the command's answer from the device setting into the record. */
    public abstract void run(SharedPreferences device, TripRecord record);
}
