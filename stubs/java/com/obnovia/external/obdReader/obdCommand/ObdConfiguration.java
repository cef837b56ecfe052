// Stand-in for the vendored OBD-II reader (com.sohrab:obd-reader is not served; the reader is a
// Bluetooth device): the commands the reader's service sends.
package com.obnovia.external.obdReader.obdCommand;

import android.content.Context;

import com.obnovia.external.obdReader.obdCommand.control.PendingTroubleCodesCommand;
import com.obnovia.external.obdReader.obdCommand.control.PermanentTroubleCodesCommand;
import com.obnovia.external.obdReader.obdCommand.control.TroubleCodesCommand;
import com.obnovia.external.obdReader.obdCommand.engine.RPMCommand;
import com.obnovia.external.obdReader.obdCommand.pressure.IntakeManifoldPressureCommand;
import com.obnovia.external.obdReader.obdCommand.temperature.AirIntakeTemperatureCommand;

import java.util.ArrayList;

/**
 * The command list for the service; with none set (null), every command the reader knows.
 */
public class ObdConfiguration {

    private static ArrayList<ObdCommand> mObdCommands;

    public static void setmObdCommands(Context context, ArrayList<ObdCommand> commands) {
        mObdCommands = commands;
    }

    public static ArrayList<ObdCommand> getmObdCommands() {
        if (mObdCommands != null)
            return mObdCommands;
        ArrayList<ObdCommand> all = new ArrayList<>();
        all.add(new SpeedCommand());
        all.add(new RPMCommand());
        all.add(new IntakeManifoldPressureCommand());
        all.add(new AirIntakeTemperatureCommand());
        all.add(new TroubleCodesCommand());
        all.add(new PendingTroubleCodesCommand());
        all.add(new PermanentTroubleCodesCommand());
        return all;
    }
}
