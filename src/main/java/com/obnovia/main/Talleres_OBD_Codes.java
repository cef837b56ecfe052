/*
 * Drives an activity that reads a vehicle's stored, pending and permanent OBD fault codes and can
 * send a report about them. The start and retry buttons register a broadcast receiver and start
 * ObdReaderService. The receiver then reacts to two actions: connection-status broadcasts drive
 * restarts through a shared retry counter, and data broadcasts read the TripRecord and switch to
 * an all-clear or fault layout. The request button, shown only with the fault layout, builds the
 * report from the latest TripRecord, so a data broadcast must have arrived before it is pressed.
 */
package com.obnovia.main;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.model.LatLng;
import com.obnovia.R;
import com.obnovia.external.obdReader.application.ObdPreferences;
import com.obnovia.external.obdReader.obdCommand.ObdConfiguration;
import com.obnovia.external.obdReader.obdCommand.control.PendingTroubleCodesCommand;
import com.obnovia.external.obdReader.obdCommand.control.PermanentTroubleCodesCommand;
import com.obnovia.external.obdReader.obdCommand.control.TroubleCodesCommand;
import com.obnovia.external.obdReader.service.ObdReaderService;
import com.obnovia.external.obdReader.trip.TripRecord;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.common.Mail;
import com.obnovia.utils.commonFunctions;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class Talleres_OBD_Codes extends AppCompatActivity {

    /**
     * Holds the activity itself, used as the Context for receiver registration, service calls,
     * dialogs and helper lookups.
     */
    private Context context;

    /**
     * Five alternative screen states. onCreate shows only initialLayout, and the button and
     * broadcast handlers toggle the rest.
     */
    private RelativeLayout checkOkLayout, faultDetectedLayout, ongoingLayout, initialLayout, commsFailLayout;
    private ImageView commsFailImage;
    private TextView errorsDetected, faultCodes, ongoingStatus, commsStatus, webObdCodes;
    private Button requestButton, retryButton, startButton, retryFailButton;

    /**
     * Null means no receiver is registered. stopObdReader relies on this to make repeated stops do
     * nothing.
     */
    private ObdStatusReceiver receiver = null;

    /**
     * Stays null until the first data broadcast, and sendFaultReport reads it without a null
     * check.
     */
    private TripRecord tripRecord;

    /**
     * Counts consecutive restart attempts. It is set back to zero only by a "connected" status
     * broadcast.
     */
    private int retryCount = 0;

    /**
     * Wires up the toolbar, the layouts and the four buttons. The reader is started only when the
     * start button is pressed, not here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_talleres_obd_codes);

        context = this;

        //Initial toolbar configuration
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(R.string.toolbar_title_mechadvisor);
            supportActionBar.setSubtitle(R.string.toolbar_subtitle_obd);
            supportActionBar.setElevation(0);
        }

        //get layout views
        faultDetectedLayout = findViewById(R.id.obd_fault_detected);
        checkOkLayout = findViewById(R.id.check_ok);
        ongoingLayout = findViewById(R.id.obd_ongoing);
        commsFailLayout = findViewById(R.id.obd_comms_fail);
        initialLayout = findViewById(R.id.obd_initial);

        //set visibility
        initialLayout.setVisibility(View.VISIBLE);
        checkOkLayout.setVisibility(View.GONE);
        faultDetectedLayout.setVisibility(View.GONE);
        ongoingLayout.setVisibility(View.GONE);
        commsFailLayout.setVisibility(View.GONE);

        //get text views
        errorsDetected = findViewById(R.id.errors_detected);
        faultCodes = findViewById(R.id.fault_codes);
        ongoingStatus = findViewById(R.id.obd_ongoing_status);
        commsStatus = findViewById(R.id.comms_status);
        commsFailImage = findViewById(R.id.image_comms_fail);
        webObdCodes = findViewById(R.id.web_obd_codes);
        webObdCodes.setMovementMethod(LinkMovementMethod.getInstance());

        //get buttons and set visibility
        requestButton = findViewById(R.id.Boton_OBD_Request);
        retryButton = findViewById(R.id.Boton_OBD_Retry);
        startButton = findViewById(R.id.Boton_OBD_Start);
        retryFailButton = findViewById(R.id.Boton_OBD_Retry_fail);

        //set visibility
        requestButton.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        startButton.setVisibility(View.VISIBLE);
        retryFailButton.setVisibility(View.GONE);

        //button onClick listeners
        requestButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendFaultReport();
            }
        });

        // Tears down any running receiver and service before starting again, so a second receiver
        // is never registered alongside the old one.
        retryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                retryFailButton.setVisibility(View.GONE);
                commsFailLayout.setVisibility(View.GONE);
                ongoingLayout.setVisibility(View.VISIBLE);
                ongoingStatus.setText(getResources().getString(R.string.pd_checking_obd));
                stopObdReader();
                startObdReader();
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ongoingLayout.setVisibility(View.VISIBLE);
                ongoingStatus.setText(getResources().getString(R.string.pd_checking_obd));
                initialLayout.setVisibility(View.GONE);
                startObdReader();
            }
        });

        // Unlike the retry button, this skips stopObdReader because retryObdConnection has already
        // stopped the reader before showing this button.
        retryFailButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                retryFailButton.setVisibility(View.GONE);
                commsFailLayout.setVisibility(View.GONE);
                ongoingLayout.setVisibility(View.VISIBLE);
                ongoingStatus.setText(getResources().getString(R.string.pd_checking_obd));
                startObdReader();
            }
        });
    }

    /**
     * Unregisters the receiver and stops the service only if a reader session is still active, so
     * a stray broadcast cannot reach a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            stopObdReader();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Start obd reader service
     */
    private void startObdReader() {

        // Registers the receiver before starting the service, so the first status or data
        // broadcast from the service is not missed. The assignment to receiver also marks the
        // session as active for stopObdReader.
        ArrayList<String> devicesList = new ArrayList<String>();

        // define obd command to be executed
        ArrayList mObdCommands = new ArrayList<>();
        mObdCommands.add(new TroubleCodesCommand());
        mObdCommands.add(new PendingTroubleCodesCommand());
        mObdCommands.add(new PermanentTroubleCodesCommand());

        ObdConfiguration.setmObdCommands(context, null);

        // register for obd service broadcasts
        receiver = new ObdStatusReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obnovia.external.obdReader.ACTION_READ_OBD_REAL_TIME_DATA");
        // The status action has no package prefix, and its string must match the one the service
        // broadcasts or the retry logic never runs.
        intentFilter.addAction("ACTION_OBD_CONNECTION_STATUS");
        context.registerReceiver(receiver, intentFilter);

        Intent intent = new Intent(context, ObdReaderService.class);
        context.startService(intent);
    }

    /**
     * Shows a non-cancellable notice and then opens the system Bluetooth settings. Only
     * retryObdConnection calls this, after the retry limit is passed.
     */
    private void showBluetoothDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogThemeException);
        builder.setTitle(R.string.dialog_title_obd);
        builder.setIcon(R.drawable.engine)
                .setMessage(R.string.dialog_OBD)
                .setCancelable(false);

        final AlertDialog dialog = builder.create();

        int width = getResources().getDisplayMetrics().widthPixels;

        dialog.show();
        // Sets the width to six sevenths of the screen using integer division, so a 1080-pixel
        // screen gives 6*1080/7 = 925 pixels. The layout is set after show() because the dialog
        // window only gets its size once it is displayed.
        dialog.getWindow().setLayout(6*width/7, WindowManager.LayoutParams.WRAP_CONTENT);

        final Timer timer = new Timer();
        // After 6000 ms the task closes the dialog, cancels the single-use timer, and launches
        // Bluetooth settings with request code 0.
        timer.schedule(new TimerTask() {
            public void run() {
                dialog.dismiss();
                timer.cancel();

                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivityForResult(intent, 0);
            }
        }, 6000);
    }

    /**
     * Builds a plain-text report of tagged "#Key: value" lines and passes it to Mail, then
     * executes it.
     */
    private void sendFaultReport() {

        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH-mm-ss", Locale.getDefault());
        String currentTimeDate = df.format(new Date());

        String latitude = "";
        String longitude = "";

        LatLng lastKnownDriverPos = commonFunctions.getLastKnownLocation(context);
        if (lastKnownDriverPos != null) {
            // The format keeps at most five decimals, so a latitude of 40.4167754 becomes
            // "40.41678". When no last location is known, both fields stay empty strings.
            DecimalFormat formaterLatitude = new DecimalFormat("##.#####");
            latitude = formaterLatitude.format(lastKnownDriverPos.latitude);

            DecimalFormat formaterLongitude = new DecimalFormat("##.#####");
            longitude = formaterLongitude.format(lastKnownDriverPos.longitude);
        }

        // The request ID is a 15-character random string from commonFunctions, with a new one made
        // for each press of the button.
        String requestID = commonFunctions.randomString(15);
        String body = "#Peticion: " + requestID
                + "\n" + "#Fecha: " + currentTimeDate
                + "\n" + "#Estado: Solicitada"
                + "\n" + "#Tipo: consulta"
                + "\n" + "#Causa: " + tripRecord.getmFaultCodes()
                + "\n" + "#Detalle: " + "Error OBD Detectado"
                + "\n\n" + "#Observaciones : " + "---------"
                + "\n\n\n" + "#Usuario: " + commonFunctions.getAppUserID(context)
                + "\n" + "#Nombre: " + commonFunctions.getPersonName(context)
                + "\n\n\n" + "#Latitude: " + latitude
                + "\n" + "#Longitude: " + longitude
                + "\n" + "#GCM: " + commonFunctions.getGCM(context) + "\n";

        // Sending mail service
        new Mail(context, "requests@mail.example", "Error Código OBD", body, "text", true).execute();
    }

    /**
     * UnRegister receiver and stop running service
     */
    private void stopObdReader() {
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered.
        // That error is caught here, but a throw then skips stopping the service and clearing the
        // field.
        try {
            if (receiver != null) {
                context.unregisterReceiver(receiver);
                context.stopService(new Intent(context, ObdReaderService.class));
                // Records in the shared preferences that the service is stopped.
                ObdPreferences.get(context).setServiceRunningStatus(false);

                receiver = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * Restarts the obd reader up to three times, then shows the connection failure
     */
    private void retryObdConnection() {
        // Counts 1 to 3 restart the reader. The fourth consecutive failure, with no "connected"
        // status in between, stops it and shows the failure layout and the Bluetooth dialog.
        // Because the counter is not reset there, any later failure also takes the failure branch
        // until a connection succeeds.
        retryCount ++;

        if (retryCount > 0 && retryCount < 4) {
            stopObdReader();
            startObdReader();
        } else {
            stopObdReader();
            commsFailLayout.setVisibility(View.VISIBLE);
            retryFailButton.setVisibility(View.VISIBLE);
            commsStatus.setText(getResources().getString(R.string.txt_obd_error_connection));
            showBluetoothDialog();
        }
    }

    /**
     * An inner class, so it updates the activity's views and fields directly. It is registered and
     * unregistered only by startObdReader and stopObdReader.
     */
    private class ObdStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("ObdCodes", "Action: " + action);

            if (action != null) {
                // Status messages are compared with localized resource strings, so they must match
                // the text the service puts in the extra. A null message is ignored.
                if (action.equals("ACTION_OBD_CONNECTION_STATUS")) {
                    String connectionStatusMsg = intent.getStringExtra("com.obnovia.external.obdReader.INTENT_OBD_EXTRA_DATA");
                    Log.e("ObdCodes", "connectionStatusMsg: " + connectionStatusMsg);

                    if (connectionStatusMsg != null) {
                        if (connectionStatusMsg.equals(getString(R.string.obd_connected))) {
                            retryCount = 0;
                        } else if (connectionStatusMsg.equals(getString(R.string.connect_lost))) {
                            retryObdConnection();
                            Toast_Dynamic.errorMessage(context, connectionStatusMsg);
                        } else if (!connectionStatusMsg.equals(getString(R.string.obd_connected))) {
                            retryObdConnection();
                            Toast_Dynamic.warningMessage(context, connectionStatusMsg);
                        }
                    }
                } else if (action.equals("com.obnovia.external.obdReader.ACTION_READ_OBD_REAL_TIME_DATA")) {

                    // Reloads the shared trip record on every data broadcast. This is what later
                    // gives sendFaultReport its fault codes.
                    tripRecord = TripRecord.getTripRecode(context);

                    //reading hasn't been started yet
                    if (tripRecord.getEngineRpm() == null)
                        return;

                    //create string with number of fault codes detected
                    if (tripRecord.getmFaultCodes().equals("")) {
                        // An empty fault-code string means the scan found no codes, so only the
                        // all-clear layout is shown.
                        errorsDetected.setVisibility(View.GONE);
                        checkOkLayout.setVisibility(View.VISIBLE);
                    }
                    else {
                        errorsDetected.setVisibility(View.GONE);
                        faultDetectedLayout.setVisibility(View.VISIBLE);
                        requestButton.setVisibility(View.VISIBLE);
                        retryButton.setVisibility(View.VISIBLE);
                        // Counts codes by assuming five characters per code and rounding down. An
                        // 11-character string such as two codes joined by a newline gives 11/5 =
                        // 2.
                        String codes = String.valueOf(tripRecord.getmFaultCodes().length() / 5);
                        //update views
                        String text = String.format(Locale.getDefault(),
                                (getResources().getString(R.string.txt_obd_fail)),
                                codes);
                        errorsDetected.setText(text);

                        // clean string of fault codes
                        String string = (tripRecord.getmFaultCodes().length() / 5 == 1) ?
                                (tripRecord.getmFaultCodes().replace("\n", "")) : (tripRecord.getmFaultCodes().replace("\n", "  "));
                        faultCodes.setText(string);
                        webObdCodes.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
