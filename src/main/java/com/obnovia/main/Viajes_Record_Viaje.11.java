package com.obnovia.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.obnovia.R;
import com.obnovia.external.obdReader.trip.TripRecord;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_EstacionesServicios;
import com.obnovia.utils.commonFunctions;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class Viajes_Record_Viaje extends
    AppCompatActivity
    implements SensorEventListener, OnMapReadyCallback
{
    public boolean isOnline;
    public boolean isObdConnected;
    public boolean isTripPaused;
    public boolean isTripSaved;
    public boolean isScreenOn;
    public double tripDistance;
    public boolean isCallActive;
    public boolean callPending;
    public int brakingCount;
    public int accelerationCount;
    public BatteryManager bm;
    public long elapsedTimeMillis;
    public int speedViolationCount;
    public RelativeLayout pnlEventos;
    public File fileTrip;
    public ObnoViaDatabase db;
    public float currentAcceleration = 0.0F;
    public boolean darkMode = false;
    public boolean screenOn = true;
    public boolean isNotificationShown = false;
    public boolean canExitActivity = false;
    public boolean isCallIconSet = false;
    public boolean isAutoRedirect = false;
    public boolean isObdReady = false;
    public boolean autoStart = true;
    public boolean alarmEnabled = false;
    public boolean dataSent = false;
    public boolean autoStart2 = true;
    public boolean callInProgress = false;
    public boolean flagE1 = false;
    public boolean cameraEnabled = false;
    public boolean flagH1 = false;
    public boolean calibrated = false;
    public boolean finishing = false;
    public boolean errorPanelShown = false;
    public int gpsStatusCode = 0;

    public ArrayList<ST_EstacionesServicios> gasStations = null;

    public class ScreenStateReceiver extends
        BroadcastReceiver
    {
        @Override
        public void onReceive(
            Context context,
            Intent intent)
        {
            String action = intent.getAction();

            // Only screen on and off are handled; any other action leaves the flag unchanged.
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                Viajes_Record_Viaje.setScreenOn(Viajes_Record_Viaje.this, true);
                Log.i("obnovia", "Pantalla ON");
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                Viajes_Record_Viaje.setScreenOn(Viajes_Record_Viaje.this, false);
                Log.i("obnovia", "Pantalla OFF");
            }
        }

    }

    public class ObdDataReceiver extends
        BroadcastReceiver
    {
        public ObdDataReceiver() {}

        @Override
        public void onReceive(
            Context context,
            Intent i)
        {
            String action = i.getAction();
            // The intent must carry an action; with none, this call throws.
            if (action.equals("ACTION_OBD_CONNECTION_STATUS")) {
                String message = i.getStringExtra(
                    "com.obnovia.external.obdReader.INTENT_OBD_EXTRA_DATA");
                // The status intent must carry the extra data string, otherwise this comparison
                // throws.
                if (message.equals(getString(
                    R.string.obd_connected))) {
                    Viajes_Record_Viaje.setObdConnected(Viajes_Record_Viaje.this, true);
                    Viajes_Record_Viaje.setSpeedViolationCount(Viajes_Record_Viaje.this, 0);
                } else if (message.equals(getString(
                    R.string.connect_lost))) {
                    // The counter is reset to 0 on connect and counts failed links since then.
                    // Counts 1 and 2 trigger a reconnect; from the third failure on, the error is
                    // shown and OBD is marked not ready.
                    Viajes_Record_Viaje.incrementSpeedViolationCount(Viajes_Record_Viaje.this);
                    if (Viajes_Record_Viaje.getSpeedViolationCount(Viajes_Record_Viaje.this) > 0
                        && Viajes_Record_Viaje.getSpeedViolationCount(Viajes_Record_Viaje.this) < 3) {
                        Viajes_Record_Viaje.disconnectObd(Viajes_Record_Viaje.this);
                        Viajes_Record_Viaje.connectObd(Viajes_Record_Viaje.this);
                    } else {
                        Viajes_Record_Viaje.showObdError(Viajes_Record_Viaje.this, message);
                        Viajes_Record_Viaje.setObdReady(Viajes_Record_Viaje.this, false);
                    }
                } else {
                    // Any status other than connected or lost is handled as a failure, using the
                    // same counter and retry limit.
                    Viajes_Record_Viaje.incrementSpeedViolationCount(Viajes_Record_Viaje.this);
                    if (Viajes_Record_Viaje.getSpeedViolationCount(Viajes_Record_Viaje.this) > 0
                        && Viajes_Record_Viaje.getSpeedViolationCount(Viajes_Record_Viaje.this) < 3) {
                        Viajes_Record_Viaje.disconnectObd(Viajes_Record_Viaje.this);
                        Viajes_Record_Viaje.connectObd(Viajes_Record_Viaje.this);
                    } else {
                        Viajes_Record_Viaje.showObdError(Viajes_Record_Viaje.this, message);
                        Viajes_Record_Viaje.setObdReady(Viajes_Record_Viaje.this, false);
                    }
                }
            } else if (action.equals("com.obnovia.external.obdReader.ACTION_READ_OBD_REAL_TIME_DATA")) {
                // Refresh the trip record before reading speed and distance from it below.
                Viajes_Record_Viaje.setTripRecord(Viajes_Record_Viaje.this,
                    TripRecord.getTripRecode(Viajes_Record_Viaje.this));

                // Each real-time data packet marks OBD as ready, even after an earlier error.
                Viajes_Record_Viaje.setObdReady(Viajes_Record_Viaje.this, true);

                // a speed factor of 3.6 means metric units
                String label = new DecimalFormat("###").format(
                    Viajes_Record_Viaje.getTripRecord(Viajes_Record_Viaje.this).getSpeed())
                    + (Viajes_Record_Viaje.getSpeedFactor(Viajes_Record_Viaje.this) == 3.5999999046325684
                    ? " Km/h" : " Mph");
                Viajes_Record_Viaje.getSpeedLabel(Viajes_Record_Viaje.this).setText(label);

                label = new DecimalFormat("###.#").format(
                    Viajes_Record_Viaje.getTripRecord(Viajes_Record_Viaje.this).getmDistanceTravel())
                    + " Km";
                Viajes_Record_Viaje.getTimeLabel(Viajes_Record_Viaje.this).setText(label);
            }
        }
    }

    public class PhoneReceiver extends
        BroadcastReceiver
    {
        @Override
        public void onReceive(
            Context context,
            Intent intent)
        {
            Viajes_Record_Viaje.setInitialized(Viajes_Record_Viaje.this, true);

            Viajes_Record_Viaje.getBottomPanel(Viajes_Record_Viaje.this).setVisibility(View.VISIBLE);

            Bundle bd = intent.getExtras();
            // The sender must supply "type", or the comparisons below throw. Values are matched
            // exactly as "INCOMMING" and "OUTGOING".
            String state = bd.getString("type");

            Viajes_Record_Viaje.setLastSpokenText(Viajes_Record_Viaje.this, bd.getString("phoneContact"));

            if (state.equals("INCOMMING")) {
                Viajes_Record_Viaje.getSpeechIcon(Viajes_Record_Viaje.this).setImageResource(R.drawable.drop_call);
                String contact = commonFunctions.getContactNameFromPhoneNumber(Viajes_Record_Viaje.getAppContext(
                    Viajes_Record_Viaje.this), Viajes_Record_Viaje.getLastSpokenText(Viajes_Record_Viaje.this));
                // A number with no matching contact shows the blocked-call text.
                if (contact == null)
                    Viajes_Record_Viaje.getTimeText(Viajes_Record_Viaje.this).setText(getResources().getString(
                        R.string.call_blocked));
                else
                    Viajes_Record_Viaje.getTimeText(Viajes_Record_Viaje.this).setText(contact);
            }

            if (state.equals("OUTGOING")) {
                Log.e("obnovia", "Llamada Saliente: "
                    + Viajes_Record_Viaje.getLastSpokenText(Viajes_Record_Viaje.this));

                // emergency numbers do not bring the trip screen back
                if (Viajes_Record_Viaje.getLastSpokenText(Viajes_Record_Viaje.this).equals("112")
                    || Viajes_Record_Viaje.getLastSpokenText(Viajes_Record_Viaje.this).equals("911")
                    || Viajes_Record_Viaje.getLastSpokenText(Viajes_Record_Viaje.this).equals("091")
                    || Viajes_Record_Viaje.getLastSpokenText(Viajes_Record_Viaje.this).equals("062")) {

                } else {
                    Viajes_Record_Viaje.setLowSpeedMode(Viajes_Record_Viaje.this, true);
                    Intent callIntent = new Intent();
                    // SINGLE_TOP reuses this activity when it is already on top instead of
                    // stacking a second copy.
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    callIntent.setClass(Viajes_Record_Viaje.this,
                        Viajes_Record_Viaje.class);
                    startActivity(callIntent);
                }
            }
        }
    }

    public class BatteryStateReceiver extends
        BroadcastReceiver
    {
        public BatteryStateReceiver() {}

        @Override
        public void onReceive(
            Context context,
            Intent intent)
        {
            // Empty default, so the alert still gets a title when the extras cannot be read.
            String title = "";
            String text;

            // -1 stands for "no code" when the extra is absent. It is read again inside the try
            // with the same default.
            int notificationCode = intent.getIntExtra(
                "Notification Code", -1);

            // Visibility is set again just below. The panel stays hidden while the average fuel is
            // 0.
            Viajes_Record_Viaje.getBottomPanel(Viajes_Record_Viaje.this).setVisibility(View.VISIBLE);

            if (Viajes_Record_Viaje.getAverageFuel(Viajes_Record_Viaje.this) == 0)
                Viajes_Record_Viaje.getBottomPanel(Viajes_Record_Viaje.this).setVisibility(View.GONE);
            else
                Viajes_Record_Viaje.getBottomPanel(Viajes_Record_Viaje.this).setVisibility(View.VISIBLE);

            // With no extras the saved state is null. The reads below then throw, and the outer
            // catch resets the title to "".
            Viajes_Record_Viaje.setSavedState(Viajes_Record_Viaje.this, intent.getExtras());

            try {
                title = Viajes_Record_Viaje.getSavedState(Viajes_Record_Viaje.this).getString(
                    NotificationCompat.EXTRA_TITLE);
                CharSequence textCS = Viajes_Record_Viaje.getSavedState(Viajes_Record_Viaje.this).getCharSequence(
                    NotificationCompat.EXTRA_TEXT);
                Viajes_Record_Viaje.getSavedState(Viajes_Record_Viaje.this).getCharSequence(
                    NotificationCompat.EXTRA_SUB_TEXT);
                notificationCode = intent.getIntExtra(
                    "Notification Code", -1);

                String contact = commonFunctions.getContactNameFromPhoneNumber(Viajes_Record_Viaje.getAppContext(
                    Viajes_Record_Viaje.this), title);
                // A title that matches a contact is shown as the contact name; otherwise the raw
                // title is kept.
                if (contact != null)
                    title = contact;

                try {
                    // Without body text, only the title and a newline are shown.
                    if (textCS == null) {
                        text = title + "\n";
                    } else {
                        text = title + "\n" + textCS;
                    }
                    Viajes_Record_Viaje.getTimeText(Viajes_Record_Viaje.this).setText(text);
                } catch (NullPointerException e) {
                    Log.d("obnovia", e.toString());
                }
            } catch (NullPointerException e) {
                title = "";
                Log.d("obnovia", e.toString());
            }

            Viajes_Record_Viaje.setInitialized(Viajes_Record_Viaje.this, true);
            // Runs on every broadcast, including when the extras were missing, in which case the
            // title is empty.
            Viajes_Record_Viaje.showNotificationAlert(Viajes_Record_Viaje.this, notificationCode, title);
        }
    }

}
