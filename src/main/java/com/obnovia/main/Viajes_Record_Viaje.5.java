package com.obnovia.main;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.StrictMode;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.Marker;
import com.obnovia.R;
import com.obnovia.external.obdReader.application.ObdPreferences;
import com.obnovia.external.obdReader.obdCommand.ObdCommand;
import com.obnovia.external.obdReader.obdCommand.ObdConfiguration;
import com.obnovia.external.obdReader.obdCommand.SpeedCommand;
import com.obnovia.external.obdReader.obdCommand.control.PendingTroubleCodesCommand;
import com.obnovia.external.obdReader.obdCommand.control.PermanentTroubleCodesCommand;
import com.obnovia.external.obdReader.obdCommand.control.TroubleCodesCommand;
import com.obnovia.external.obdReader.obdCommand.engine.RPMCommand;
import com.obnovia.external.obdReader.obdCommand.pressure.IntakeManifoldPressureCommand;
import com.obnovia.external.obdReader.obdCommand.temperature.AirIntakeTemperatureCommand;
import com.obnovia.external.obdReader.service.ObdReaderService;
import com.obnovia.external.obdReader.trip.TripRecord;
import com.obnovia.external.speechRecognition.RecognitionProgressView;
import com.obnovia.external.speechRecognition.adapters.RecognitionListenerAdapter;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.services.LocationServiceOnDemand;
import com.obnovia.utils.BackEnd.HTTP_Sync;
import com.obnovia.utils.Comms.Connectivity;
import com.obnovia.utils.Views.MapStyleManager;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.commonFunctions;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONObject;

/**
 * Activity that records a trip: sensors, broadcast receivers, OBD data, speech recognition and map.
 */
public class Viajes_Record_Viaje extends AppCompatActivity implements SensorEventListener, OnMapReadyCallback {

    public Context appContext;
    public String userId;
    public ObnoViaDatabase database;
    public TripRecord tripRecord;
    public String carId;
    public boolean isCallActive;
    public boolean isOnline;
    public boolean isTripSaved;
    public SensorManager sensorManager;
    public Sensor accelerometer;
    public Sensor magneticField;

    public View rootView;
    public Toolbar toolbar;
    public ActionBar actionBar;
    public RelativeLayout mapContainer;

    public Chronometer tripChronometer;
    public int tripNumber;
    public long startTimeMs, lastTimeMs;

    public int eventCounter = 0, eventLevel = 0;
    public int alertCount4 = 0;

    public double accumulatedDistance,
            distanceTravelled2,
            fuelConsumption,
            currentAcceleration,
            previousDistance;

    public int alertCount, alertCount3, followerCount, curveEvents, callStatus = 0;

    public ImageView appInterceptedIcon;
    public ImageView statusIcon;
    public TextView phoneContactView;
    public float gyroRate;

    public int overSpeedCount = 0;
    public int faultCodeCount = 0;
    public float currentAcceleration2 = 0.0F;

    public boolean brakingDetected = false,
            screenOn = true,
            canExitActivity = false,
            dataSent = false,
            turnAlertActive = false,
            obdConnected = false,
            cameraEnabled = false,
            calibrated = false;
    public int overspeedEvents = 0;
    public int lastOrientation;

    public BatteryManager batteryManager;
    public int gpsStatusCode = 0;

    public PowerManager powerManager = null;
    public PowerManager.WakeLock wakeLock = null;

    public SpeechRecognizer speechRecognizer = null;
    public RecognitionProgressView speechProgressView;

    public LocationStateReceiver tripReceiver = null;
    public PhoneReceiver phoneReceiver = null;
    public BatteryStateReceiver batteryReceiver = null;
    public ObdDataReceiver obdReceiver = null;
    public ScreenStateReceiver screenStateReceiver = null;

    public int elapsedSeconds;
    public MapFragment mapFragment;
    public GoogleMap googleMap;
    public IntentFilter intentFilter;
    public String currentDate, currentDate2, statusText, lastStatusMessage;
    public Marker currentMarker;
    public MapStyleManager mapStyleManager;
    public float accuracy;

    /**
     * Displays a dialog when internet connection is lost.
     */
    public final void showNoConnectivityDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogThemeException);
        builder.setTitle(R.string.no_conectividad);
        builder.setMessage(R.string.no_conectividad_message).setCancelable(false);
        final AlertDialog dialog = builder.create();

        // Retrieve screen width in pixels
        Resources resources = this.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int width = metrics.widthPixels;
        dialog.show();
        // The width is set after show() because the dialog window applies its own layout when
        // shown. Example: a 1080 px wide screen gives 6*1080/7 = 925 px.
        dialog.getWindow().setLayout((6 * width) / 7, WindowManager.LayoutParams.WRAP_CONTENT);

        // Automatically dismiss the dialog after 10 seconds
        final Timer t = new Timer();
        // After 10 seconds the dialog is dismissed, the timer cancels itself so its thread ends,
        // and navigation is marked off.
        t.schedule(new TimerTask() {
            public void run() {
                dialog.dismiss();
                t.cancel();
                setNavigating(Viajes_Record_Viaje.this, false);
            }
        }, 10000); // after 10 seconds (or 10000 milliseconds), take the action
    }

    /**
     * Plays an audio message if message notifications are enabled.
     * @param message The notification text to be read.
     */
    public final void playNotification(String message) {
        // Audio plays only when message notifications are enabled in the settings.
        if (commonFunctions.getNotificarMensajes(this))
            commonFunctions.PlayAudio(this, message, false);
    }

    /**
     * Tracks the screen state (ON/OFF).
     */
    public class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                setScreenOn(Viajes_Record_Viaje.this, true);
                Log.i("obnovia", "Pantalla ON");
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                setScreenOn(Viajes_Record_Viaje.this, false);
                Log.i("obnovia", "Pantalla OFF");
            }
        }
    }

    /**
     * Registers the trip's broadcast receivers and starts the OBD reader when it is enabled.
     */
    public final void registerReceivers() {
        try {
            // Each receiver is created and registered only while its field is null, so repeated
            // calls do not register it twice. An exception stops all remaining steps.
            if (batteryReceiver == null) {
                batteryReceiver = new BatteryStateReceiver();
                intentFilter = new IntentFilter();
                // This receiver goes through LocalBroadcastManager and only hears broadcasts sent
                // within the app through that manager. The other receivers are registered with the
                // system.
                intentFilter.addAction("com.obnovia.services.SilentNotificationDrivingService");
                if (!batteryReceiver.isOrderedBroadcast())
                    LocalBroadcastManager.getInstance(this).registerReceiver(batteryReceiver, intentFilter);
            }

            if (tripReceiver == null) {
                tripReceiver = new LocationStateReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("GPS_COMMS");
                if (!tripReceiver.isOrderedBroadcast())
                    registerReceiver(tripReceiver, filter);
            }

            if (phoneReceiver == null) {
                phoneReceiver = new PhoneReceiver();
                if (!phoneReceiver.isOrderedBroadcast())
                    registerReceiver(phoneReceiver, new IntentFilter("com.obnovia.PhoneReceiver"));
            }

            // Screen on and off broadcasts reach only receivers registered in code, not in the
            // manifest, so this registration is required to track the screen.
            if (screenStateReceiver == null) {
                screenStateReceiver = new ScreenStateReceiver();
                IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                if (!screenStateReceiver.isOrderedBroadcast())
                    registerReceiver(screenStateReceiver, filter);
            }

            // With OBD disabled in the settings no reader starts and obdConnected is set to false.
            if (commonFunctions.getOBDConnectivity(this))
                startObdReader();
            else
                obdConnected = false;

            commonFunctions.silentNotifications(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initializes the accelerometer and magnetic field sensors.
     */
    public final void initSensors() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magneticField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // The last argument is the sampling period in microseconds, so 1,000,000 asks for about
        // one reading per second from each sensor.
        sensorManager.registerListener(this, accelerometer, 1000000);
        sensorManager.registerListener(this, magneticField, 1000000);
        // Both values start at standard gravity, 9.80665 m/s², the reading of a device at rest.
        // The float literal widened to double is not exactly 9.80665.
        currentAcceleration = 9.80665f;
        fuelConsumption = 9.80665f;

        batteryManager = (BatteryManager) this.getSystemService( BATTERY_SERVICE );
    }

    /**
     * Prepares speech recognition and its progress view.
     */
    public final void initSpeechRecognition() {
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        // The five colors pair with the five bar heights below, one per bar.
        int[] colors = {
                ContextCompat.getColor(this, R.color.color_primary),
                ContextCompat.getColor(this, R.color.orange_color),
                ContextCompat.getColor(this, R.color.color_primary),
                ContextCompat.getColor(this, R.color.orange_color),
                ContextCompat.getColor(this, R.color.color_primary)
        };

        speechProgressView = findViewById(R.id.recognition_view);
        speechProgressView.setSpeechRecognizer(speechRecognizer);
        speechProgressView.setRecognitionListener(new RecognitionListenerAdapter() {
            @Override
            public void onResults(Bundle results) {
                showResults(results);
            }
        });

        speechProgressView.setColors(colors);
        speechProgressView.setBarMaxHeightsInDp(new int[]{20, 24, 18, 23, 16});
        speechProgressView.setCircleRadiusInDp(2);
        speechProgressView.setSpacingInDp(2);
        speechProgressView.setIdleStateAmplitudeInDp(2);
        speechProgressView.setRotationRadiusInDp(10);
    }

    /**
     * Starts the service that allows reading OBD data from the vehicle.
     */
    public final void startObdReader() {
        ArrayList<ObdCommand> data = new ArrayList<>();
        ArrayList<ObdCommand> commands = new ArrayList<>();

        commands.add(new SpeedCommand());
        commands.add(new RPMCommand());
        commands.add(new IntakeManifoldPressureCommand());
        commands.add(new AirIntakeTemperatureCommand());

        commands.add(new TroubleCodesCommand());
        commands.add(new PendingTroubleCodesCommand());
        commands.add(new PermanentTroubleCodesCommand());

        // The command list and gas price are stored before the service starts so it can read them
        // on startup.
        ObdConfiguration.setmObdCommands(this, commands);

        double fuelPrice = commonFunctions.getFuelPrice(this, commonFunctions.getFuel(this));
        ObdPreferences.get(this).setGasPrice((float) fuelPrice);

        obdReceiver = new ObdDataReceiver();
        IntentFilter filterOBD = new IntentFilter();
        filterOBD.addAction("com.obnovia.external.obdReader.ACTION_READ_OBD_REAL_TIME_DATA");
        filterOBD.addAction("ACTION_OBD_CONNECTION_STATUS");

        try {
            // The receiver is registered before the service starts so early data and connection
            // status broadcasts are not missed. If starting the service throws, the receiver stays
            // registered.
            registerReceiver(obdReceiver, filterOBD);
            Intent obdService = new Intent(this, ObdReaderService.class);
            obdService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startService(obdService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Smallest difference between two bearings, in degrees.
     */
    public final double angleDifference(double angle1, double angle2) {
        // Folds the raw difference into 0..180 degrees for bearings in 0..360. Example: 350 and 10
        // give |10-350| = 340, |340-180| = 160, 180-160 = 20 rather than 340.
        double diff = Math.abs((Math.abs(angle2-angle1) - 180.0));
        return 180.0 - diff;
    }

    /**
     * Checks at low speed whether the bearing change is a sharp turn; changes of at least
     * 18 degrees are counted as curve events.
     */
    public final boolean isSharpTurn(double angle1, double angle2, double currentSpeed){

        // Two thresholds apply. The return value is true from 21.5 degrees, while curveEvents
        // counts from 18, so a 19-degree change adds a curve event but returns false.
        boolean evento = false, thresholdMeasured = false;

        final double THRESHOLD = 21.5;
        final double THRESHOLD_SHARP_TURN = 18.0;

        double angleDiff;

        // Above a speed of 16 no angle is measured, so the method returns false and counts
        // nothing. Each qualifying call adds one event, so a turn reported across several calls is
        // counted several times.
        if (currentSpeed <= 16) {
            angleDiff = angleDifference(angle1,angle2);
            evento = (angleDiff >= THRESHOLD);
            thresholdMeasured = (angleDiff >= THRESHOLD_SHARP_TURN);
        }

        if (thresholdMeasured) {
            curveEvents += 1;
        }
        return evento;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gas stations are loaded for request 1002 whenever the result is anything but RESULT_OK,
        // including a cancel.
        if (requestCode == 1002 && resultCode != RESULT_OK)
            loadNearbyGasStations();
    }

    @Override
    public void onBackPressed() {
        // Back is only allowed once the activity may be left
        if (canExitActivity) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = new ObnoViaDatabase(this);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        appContext = this;
        userId = commonFunctions.getAppUserID(this);
        rootView = this.getLayoutInflater().inflate(R.layout.viajes_record_viaje, null);
        setContentView(rootView);

        // The orientation is captured only on first creation, not when the activity is recreated
        // from saved state.
        if (savedInstanceState == null)
            lastOrientation = getResources().getConfiguration().orientation;
        checkOrientationChange();
        resetTripValues();

        long today = System.currentTimeMillis();
        currentDate = (DateFormat.format("dd/MM/yyyy HH:mm", new Date(today))).toString();

        if (!commonFunctions.isGooglePlayServicesAvailable(this)) {
            commonFunctions.googleMessage(this);
        } else {
            mapFragment = (MapFragment) this.getFragmentManager().findFragmentById(R.id.mapa_recorrido);
            mapFragment.getMapAsync(this);
        }

        // While a trip is saved the screen stays on and the activity shows over the lock screen.
        if (isTripSaved) {
            rootView.setKeepScreenOn(true);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            screenOn = true;

            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }

        powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        this.getWindow().setStatusBarColor(Color.WHITE);

        bindViews();
        initSensors();
        initSpeechRecognition();
        registerReceivers();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            commonFunctions.systemBarLolipop(this);
            // Permits every operation on the main thread. onMapReady makes the sunrise and sunset
            // lookup inside runOnUiThread, which runs under this policy.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        if (actionBar != null) {
            toolbar.setLogo(R.drawable.ic_drive_eta_white);
            actionBar.setTitle(" " + getResources().getString(R.string.toolbar_title_record_trip));
        }

        if (!getIntent().getBooleanExtra("close_activity", false)) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                isOnline = bundle.getBoolean("ViajeOnline");
                carId = bundle.getString("macPaired");
                // "bluetooth" defaults to true when the extra is absent. None of these extras are
                // read when close_activity is true.
                isCallActive = bundle.getBoolean("bluetooth", true);
            }
        }

        if (!Connectivity.isNetworkAvailable(this))
            showNoConnectivityDialog();

        commonFunctions.updateStatusTrip(true, Viajes_Record_Viaje.this);

        String startingMessage = getResources().getString(R.string.toast_starting_trip) + " " + tripNumber;
        Toast_Dynamic.informationMessage(this, startingMessage);

        appInterceptedIcon = findViewById(R.id.appIntercepted);
        phoneContactView = findViewById(R.id.phoneContact);

        tripChronometer = findViewById(R.id.chrono);
        tripChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer cArg) {
                // Elapsed milliseconds since the base are split into hours, minutes and seconds.
                // Example: 7,530,000 ms gives h = 2, m = 5, s = 30 and shows "02h 05m", since
                // seconds are not displayed.
                long t = SystemClock.elapsedRealtime() - cArg.getBase();
                int h = (int) (t / (1000 * 60 * 60));
                t -= h * (1000 * 60 * 60);
                int m = (int) t / (1000 * 60);
                t -= m * (1000 * 60);
                int s = (int) t / 1000;
                cArg.setText(String.format(Locale.getDefault(), "%02dh %02dm", h, m));

                // Hours 2 and 3 turn the text orange, and 4 and above turn it red. Under two hours
                // the color is not changed.
                if (h > 1 && h < 4)
                    getChronometer(Viajes_Record_Viaje.this).setTextColor(getResources().getColor(R.color.color_orange));
                else if (h >= 4)
                    getChronometer(Viajes_Record_Viaje.this).setTextColor(getResources().getColor(R.color.holo_red_dark));
            }
        });

        // The base is set to now so the display starts at 00h 00m. The tick listener is attached
        // before start so every tick is formatted.
        tripChronometer.setBase(SystemClock.elapsedRealtime());
        tripChronometer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // All teardown below runs only when brakingDetected is true; otherwise none of it runs.
        if (brakingDetected) {
            database.close();

            if (isTripSaved && !screenOn) {
                wakeLock = commonFunctions.turnOnScreen(powerManager, 60);
                screenOn = true;
            }

            commonFunctions.StopAudio(Viajes_Record_Viaje.this);

            pauseRecording();

            // This block is posted to the UI thread and runs after onDestroy has returned.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StopTripTracking();

                    if (getChronometer(Viajes_Record_Viaje.this) != null) {
                        getChronometer(Viajes_Record_Viaje.this).stop();
                    }

                    if (commonFunctions.isServiceRunning(LocationServiceOnDemand.class, getAppContext(Viajes_Record_Viaje.this)))
                        stopService(new Intent(getAppContext(Viajes_Record_Viaje.this), LocationServiceOnDemand.class));

                    releaseSensors(Viajes_Record_Viaje.this);

                    if (getObdReceiver(Viajes_Record_Viaje.this) != null) {

                        closeObdSession(Viajes_Record_Viaje.this);

                        if (getTripRecord(Viajes_Record_Viaje.this) != null) {
                            setPreviousObdError(Viajes_Record_Viaje.this, getTripRecord(Viajes_Record_Viaje.this).getmFaultCodes());
                            postObdNotification(Viajes_Record_Viaje.this);

                            // The OBD trip is stored only when more than one sample was collected.
                            if (getSampleCount(Viajes_Record_Viaje.this) > 1)
                                addTripOBD(getDriverId(Viajes_Record_Viaje.this), getTripNumber(Viajes_Record_Viaje.this),
                                        getStartTime(Viajes_Record_Viaje.this), getLastSaveTime(Viajes_Record_Viaje.this));

                            commonFunctions.updateFaultCodesDriving(getPreviousObdError(Viajes_Record_Viaje.this), Viajes_Record_Viaje.this);
                            Log.i("obnovia", "Fault Codes" + getPreviousObdError(Viajes_Record_Viaje.this));
                        }
                    }

                    commonFunctions.GarbageCollector();

                    commonFunctions.updateNotificationListener(getApplicationContext(), "NotificationListener", 0);

                    // The task is removed only while OBD is connected; otherwise the block ends
                    // here.
                    if (!isObdConnected(Viajes_Record_Viaje.this))
                        return;

                    // Removes activity from the task
                    finishAndRemoveTask();
                }
            });

        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        // Every gesture is switched off so the map only displays. Style 0 is the normal map and
        // style 1 the dark one.
        if (googleMap != null) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            this.googleMap.getUiSettings().setCompassEnabled(false);
            UiSettings uiSettings = this.googleMap.getUiSettings();
            uiSettings.setScrollGesturesEnabled(false);
            uiSettings.setZoomGesturesEnabled(false);
            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setIndoorLevelPickerEnabled(false);
            uiSettings.setTiltGesturesEnabled(false);
            this.googleMap.setBuildingsEnabled(false);

            mapStyleManager = MapStyleManager.attachToMap(this, googleMap);
            mapStyleManager.addStyle(0, R.raw.style_normalmap);
            mapStyleManager.addStyle(1, R.raw.style_darkmap);

            isOnline = Connectivity.isNetworkAvailable(appContext);
            if (isOnline) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Skips the lookup when either value is already set, so a repeated map
                            // callback does not request it again.
                            if (getRecognizedText(Viajes_Record_Viaje.this) != null || getVehicleMake(Viajes_Record_Viaje.this) != null)
                                return;

                            Location lastKnown = commonFunctions.getBestLastKnownLocation(Viajes_Record_Viaje.this);

                            if (lastKnown != null) {
                                setTripJson(Viajes_Record_Viaje.this, HTTP_Sync.getSunRiseSunSet(lastKnown.getLatitude(), lastKnown.getLongitude(), getAppContext(Viajes_Record_Viaje.this)));

                                if (getTripJson(Viajes_Record_Viaje.this) != null) {
                                    JSONObject result = getTripJson(Viajes_Record_Viaje.this).getJSONObject("results");
                                    String status = getTripJson(Viajes_Record_Viaje.this).getString("status");

                                    // Any status other than "OK", or a null response, falls back
                                    // to style 0. A null last known location leaves the style
                                    // untouched. A missing JSON key ends in the catch with the
                                    // style unchanged.
                                    if (status.equals("OK")) {
                                        setRecognizedText(Viajes_Record_Viaje.this, result.getString("sunrise"));
                                        setVehicleMake(Viajes_Record_Viaje.this, result.getString("sunset"));
                                        pollObdState(Viajes_Record_Viaje.this);
                                    } else
                                        getMapStyleManager(Viajes_Record_Viaje.this).updateMapStyle(0);
                                } else
                                    getMapStyleManager(Viajes_Record_Viaje.this).updateMapStyle(0);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }
}
