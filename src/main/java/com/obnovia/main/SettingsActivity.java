/*
 * Hosts a preference screen whose switches do more than store a value. The radar switch flips a
 * stored activity flag. Turning it on enqueues a daily background update and shows a notice that
 * closes itself; turning it off cancels that work. Bluetooth and language changes go through a
 * shared-preferences listener that is registered only while the screen is resumed. A language
 * change sets the default locale, which attachBaseContext reads, and restarts the main screen so
 * it is rebuilt in the new language.
 */
package com.obnovia.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.util.Log;
import android.view.ViewGroup;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.obnovia.R;
import com.obnovia.structures.obnovia.ST_VehicleData;
import com.obnovia.utils.Comms.Bluetooth;
import com.obnovia.utils.Locale.LocaleHelper;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.commonFunctions;
import com.obnovia.workers.UpdateRadares;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class SettingsActivity extends Activity {

    @Override
    public void attachBaseContext(Context newBase) {
        // Uses the language of the JVM default locale. The "idioma" branch below sets that
        // default before restarting, so recreated screens pick it up here.
        super.attachBaseContext(LocaleHelper.onAttach(newBase, Locale.getDefault().getLanguage()));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Configuration config = newConfig;

        MainActivity main = new MainActivity();
        main.duoDrawerToggle.onConfigurationChanged(config);
        main.duoDrawerToggle.syncState();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole screen is the preference fragment, placed in the root content view; no layout
        // of its own is inflated.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsActivityFragment()).commit();
    }

    /**
     * The radar switch is handled by a preference-change listener, which runs before the value is
     * saved. Every other switch is handled by the shared-preferences listener, which runs after.
     */
    public static class SettingsActivityFragment extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener {


        public SharedPreferences preferences;
        public Context _context;
        public SwitchPreference bluetoothSwitch;
        public ArrayList<ST_VehicleData> modelos = null;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings);
            // The application context, not the activity, is kept for the helper calls, WorkManager
            // and toasts below.
            this._context = getActivity().getApplicationContext();

            preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

            bluetoothSwitch = (SwitchPreference) findPreference("bluetooth");
            SwitchPreference radaresSwitcher = (SwitchPreference) findPreference("radares");

            // On or off is decided by the stored radarActivo flag, not by newValue, so the flag
            // flips on each change: false becomes true and schedules work, true becomes false and
            // cancels it.
            radaresSwitcher.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if(preference.getKey().equals("radares")){
                        if(!commonFunctions.getActivityValue(_context, "radarActivo")){
                            commonFunctions.updateActivity(_context, "radarActivo", true);

                            // Enqueuing is skipped when work named Radares is already scheduled;
                            // the KEEP policy below would also leave an existing request
                            // untouched.
                            if(!commonFunctions.isWorkScheduled("Radares", _context)){
                                try {
                                    // The update runs only with a network connection and with
                                    // battery and storage not low; charging is not required.
                                    Constraints constraints = new Constraints.Builder()
                                            .setRequiresCharging(false)
                                            .setRequiredNetworkType(NetworkType.CONNECTED)
                                            .setRequiresBatteryNotLow(true)
                                            .setRequiresStorageNotLow(true)
                                            .build();

                                    // Repeats every 24 hours. The Radares tag is what
                                    // cancelAllWorkByTag matches when the switch is turned off,
                                    // while the unique name below prevents duplicate requests.
                                    PeriodicWorkRequest updateRadaresRequest =
                                            new PeriodicWorkRequest.
                                                    Builder(UpdateRadares.class, 24, TimeUnit.HOURS)
                                                    .setConstraints(constraints)
                                                    .addTag("Radares")
                                                    .build();

                                    WorkManager.getInstance(_context).enqueueUniquePeriodicWork("Radares", ExistingPeriodicWorkPolicy.KEEP, updateRadaresRequest);
                                }catch (Exception e){
                                    Log.e("obnovia", e.toString());
                                }
                            }

                            showRadarDialog();
                        }else{
                            commonFunctions.updateActivity(_context, "radarActivo", false);
                            Toast_Dynamic.errorMessage(_context, "Aviso Radares Desactivado");
                            try {
                                WorkManager.getInstance(_context).cancelAllWorkByTag("Radares");
                            }catch (Exception e){
                                Log.e("obnovia", e.toString());
                            }
                        }
                    }
                     // Returning true lets the switch store newValue; the later shared-preferences
                     // callback for this key matches no case and does nothing.
                     return true;
                }
            });
        }


        /**
         * Asks before turning Bluetooth off. The dialog cannot be dismissed with back, so it
         * closes only through its buttons: Yes turns Bluetooth off when tipo is bluetooth, and No
         * turns it back on and re-checks the switch.
         */
        public final void showBluetoothDialog(String title, String message, final String tipo) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogMessage);

            builder.setTitle(title);
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.txt_yes, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            switch (tipo) {
                                case "bluetooth":
                                    Bluetooth.offBluetooth();
                                    break;
                            }
                            dialog.cancel();    //Cancel the dialog
                        }
                    })
                    .setNegativeButton(R.string.txt_no, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            Bluetooth.onBluetooth();
                            // Re-checking stores true, which reaches onSharedPreferenceChanged
                            // while the listener is registered and calls Bluetooth.onBluetooth
                            // again through the bluetooth case.
                            bluetoothSwitch.setChecked(true);
                            dialog.cancel();    //Cancel the dialog
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }

        /**
         * Shows the radar notice with no buttons and not cancelable, so it closes only when the
         * timer below dismisses it.
         */
        public final void showRadarDialog() {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemeException);

            builder.setTitle(R.string.title_radares);
            builder.setIcon(R.drawable.radar)
                    .setMessage(R.string.mensaje_radares)
                    .setCancelable(false);

            final AlertDialog alert = builder.show();

            int width = getResources().getDisplayMetrics().widthPixels;

            alert.show();
            // Sets the dialog to six sevenths of the screen width in integer pixels, e.g. 1080 * 6
            // / 7 = 925, with the height fitting the content.
            alert.getWindow().setLayout(width*6 / 7, ViewGroup.LayoutParams.WRAP_CONTENT);

            // One-shot timer: after 10000 ms it dismisses the dialog and cancels itself, which
            // ends the timer's background thread.
            final java.util.Timer timer = new java.util.Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    alert.dismiss();
                    timer.cancel();
                }
            }, 10000);

        }

        @Override
        public void onResume() {
            super.onResume();
            // Registered only between onResume and onPause, so preference changes made while the
            // screen is paused are not handled here.
            getPreferenceScreen().getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            getPreferenceScreen().getSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(this);
        }


        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                              String key) {

            // Only bluetooth and idioma have cases; other keys, including radares, pass through
            // without effect.
            switch (key) {
                case "bluetooth":
                    // Switching off does not act at once: the dialog decides, and choosing No
                    // turns Bluetooth back on.
                    if (!sharedPreferences.getBoolean(key, false)) {
                        showBluetoothDialog(getResources().getString(R.string.txt_title_bluetooth), getResources().getString(R.string.txt_message_bluetooth), key);
                    } else {
                        Bluetooth.onBluetooth();
                    }
                    break;
                case "idioma":
                    String lang;
                    // The language is read back through LocaleHelper and made the JVM default,
                    // which each attachBaseContext here passes to LocaleHelper.onAttach when
                    // screens are recreated.
                    lang = LocaleHelper.getLanguage(_context);
                    Locale myLocale = new Locale(lang);
                    Locale.setDefault(myLocale);
                    Configuration config = getResources().getConfiguration();
                    // Before Android N the resources are updated in place through the deprecated
                    // locale field; from N on, setLocale is applied to the configuration instead.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        config.locale = myLocale;
                        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                    } else {
                        config.setLocale(myLocale);
                        getActivity().createConfigurationContext(config);

                    }
                    // Restarts MainActivity with clear-top, so activities above an existing
                    // instance are removed. Settings is then finished so the rebuilt screens pick
                    // up the new default locale.
                    Intent refresh = new Intent(_context, MainActivity.class);
                    refresh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    refresh.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(refresh);
                    getActivity().finish();
                    break;
                   }
        }
    }
}
