package com.obnovia.main;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.media.RingtoneManager;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.obnovia.R;
import com.obnovia.external.obdReader.service.ObdReaderService;
import com.obnovia.external.obdReader.trip.TripRecord;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_EstacionesServicios;
import com.obnovia.utils.Views.MapStyleManager;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.Views.camerarecorder.CameraRecorder;
import com.obnovia.utils.commonFunctions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class Viajes_Record_Viaje extends AppCompatActivity
        implements SensorEventListener, OnMapReadyCallback {

    private static final String TAG = "obnovia";

    /**
     * Fixed id shared by every OBD notification posted from this screen.
     */
    private static final int NOTIFICATION_BUSINESS_ERROR = 99599;

    public Sensor accelerometer;
    public String tripSummary;
    public double prevLatitude;
    public double prevLongitude;
    public TripRecord tripRecord;
    public GLSurfaceView glView;
    public boolean obdActive;
    public double bearingAngle;
    public double distanceTravelled;
    public boolean isOnline;
    public double averageSpeed;
    public boolean isTripPaused;
    public double distance;
    public boolean isTripSaved;
    public double maxSpeed;
    public boolean isScreenOn;
    public double avgSpeed;
    public boolean isResumedTrip;
    public double altitude;
    public boolean callActive;
    public double lastSpeed;
    public TextView speedText;
    public double lastAltitude;
    public TextView distanceText;
    public int tripNumber;
    public double accelerationOffset;
    public long startTime;
    public int accelerationEvents;
    public long lastSaveTime;
    public int brakingEvents;
    public int alertCount;
    public long lastEventTime;
    public BatteryManager batteryManager;
    public int alertCount2;
    public long elapsedTime;
    public MapFragment mapFragment;
    public int eventCount;
    public long lastLocationTime;
    public GoogleMap googleMap;
    public int curveEvents;
    public MapStyleManager mapStyleManager;
    public int alertCount3;
    public float lastBearing;
    public Marker alertMarker;
    public float lastAccuracy;
    public Marker positionMarker;
    public String tripStartDate;
    public View rootView;
    public String tripEndDate;
    public RelativeLayout topPanel;
    public int roadType;
    public String startAddress;
    public RelativeLayout bottomPanel;
    public int roadLanes;
    public String endAddress;
    public RelativeLayout speedPanel;
    public String statusText;
    public JSONObject tripJson;
    public RelativeLayout alertPanel;
    public ActionBar actionBar;
    public RelativeLayout cameraPanel;
    public FrameLayout cameraContainer;
    public String vehicleId;
    public IntentFilter intentFilter;
    public String vehicleName;
    public File videoFile;
    public ObnoViaDatabase database;
    public double tripCost;
    public String fuelType;
    public Bundle savedState;
    public float mapZoom;
    public String userName;
    public Toolbar toolbar;
    public int speedLimit;
    public String userEmail;
    public Dialog dialog;
    public Context appContext;
    public int batteryLevel;
    public Chronometer chronometer;
    public String lastEventType;
    public SensorManager sensorManager;
    public Sensor gyroscope;
    public int sampleCount = 0;
    public int locationCount = 0;
    public int currentSpeedLimit = 0;
    public int overSpeedCount = 0;
    public int roadCategory = 0;
    public int stopCount = 0;
    public int idleCount = 0;
    public int updateCount = 0;
    public int gpsStatusCode = 0;
    public int stationIndex = 0;
    public int phoneCallCount = 0;
    public int notificationCount = 0;
    public int commentCount = 0;
    public float gForce = 0.0F;
    public String currentAddress = "";
    public String lastStreet = null;
    public String lastAddress = null;
    public String currentObdError = null;
    public String tripId = null;
    public String routeId = null;
    public String eventId = null;
    public boolean dataLoaded = false;
    public boolean obdConnected = false;
    public boolean paused = false;
    public boolean screenOn = true;
    public boolean isRecordingVideo = false;
    public boolean stationsLoaded = false;
    public boolean alertShown = false;
    public boolean firstLocation = true;
    public boolean speechActive = false;
    public boolean commentPending = false;
    public boolean overSpeedAlert = false;
    public boolean curveAlert = false;
    public boolean brakingAlert = false;
    public boolean accelerationAlert = false;
    public boolean mapReady = false;
    public int stationCount = 0;
    public ArrayList<ST_EstacionesServicios> serviceStations = null;
    public List<Address> addresses = null;
    public PowerManager powerManager = null;
    public PowerManager.WakeLock wakeLock = null;
    public SpeechRecognizer speechRecognizer = null;
    public CameraRecorder cameraRecorder = null;
    public TripReceiver tripReceiver = null;
    public PhoneReceiver phoneReceiver = null;
    public BatteryReceiver batteryReceiver = null;
    public ObdReceiver obdReceiver = null;
    public ScreenStateReceiver screenStateReceiver = null;
    public final String deviceId;
    public boolean lowBattery;
    public double currentSpeed;
    public float[] gravityValues;
    public float[] magneticValues;

    /**
     * Tracks only whether the screen is on. Any other action leaves screenOn unchanged.
     */
    public class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action may be null. The equals calls are made on the constants, so a null action
            // matches neither branch.
            String action = intent.getAction();

            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                screenOn = true;
                Log.i(TAG, "Pantalla ON");

            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                screenOn = false;
                Log.i(TAG, "Pantalla OFF");
            }
        }
    }

    // Starts speech recognition so the user can dictate a comment on an issue
    public final void startVoiceComment() {
        commonFunctions.activateAllNotifications(this);
        Toast_Dynamic.informationMessage(appContext, getResources().getString(R.string.Toast_CommentIssue));
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "es");
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
        speechRecognizer.startListening(intent);
    }

    public final void stopObdService(){
        // The receiver field doubles as the "service running" marker. Nulling it at the end turns
        // a second call into a no-op.
        if(obdReceiver != null){
            // unregisterReceiver throws if the receiver was never registered. That is logged so
            // the service is still stopped.
            try {
                unregisterReceiver(obdReceiver);
            }catch (Exception e){
                Log.e(TAG,e.toString());
            }
            stopService(new Intent(this, ObdReaderService.class));
            obdReceiver = null;
        }
    }

    public final void pauseRecording() {
        // Does nothing unless the trip is already flagged as paused.
        if(paused) {
            Log.e(TAG,"Pausing");
            if(glView !=null)
                glView.onPause();
            // The recorder is stopped before release, and the field is nulled so a later pause
            // does not touch a released recorder.
            if(cameraRecorder!=null)
                cameraRecorder.stop();
            if(cameraRecorder!=null)
                cameraRecorder.release();
            cameraRecorder = null;
            cameraContainer.removeView(glView);
            cameraContainer.setVisibility(View.GONE);
        }
    }

    public final void unregisterSensorsAndReceivers(){
        // Both sensors are unregistered from the same listener before the manager reference is
        // dropped.
        if (sensorManager != null) {
            sensorManager.unregisterListener(this, gyroscope);
            sensorManager.unregisterListener(this, accelerometer);
            sensorManager = null;
        }
        sensorManager = null;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. If one throws, the receivers after it in this block are skipped.
        try{
            if (tripReceiver != null) unregisterReceiver(tripReceiver);
            if (batteryReceiver != null) unregisterReceiver(batteryReceiver);
            if (phoneReceiver != null) unregisterReceiver(phoneReceiver);

            if(this.screenStateReceiver!=null) unregisterReceiver(screenStateReceiver);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
        // All receiver fields are nulled whether or not unregistering succeeded, so a second call
        // unregisters nothing.
        batteryReceiver = null;
        phoneReceiver   = null;
        tripReceiver    = null;
        screenStateReceiver = null;
        sensorManager = null;
    }

    public final void resetTripValues(){
        //Set all trip values to zero, false
        prevLatitude = prevLongitude = distanceTravelled = averageSpeed = 0;
        lastSaveTime = 0;
        distance = maxSpeed = avgSpeed = 0.0;
        alertCount3 = 0;
        elapsedTime = startTime = 0;
        altitude = 0;
        accelerationOffset = 0.0;
        accelerationEvents = 0;
        brakingEvents = 0;
        alertCount = 0;
        alertCount2 = 0;
        eventCount = 0;
        curveEvents = 0;
        bearingAngle = 0;
        // The trip starts in the paused state until recording is explicitly started.
        isTripPaused = true;

        commonFunctions.updateRecordingTrip(false,this);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The user settings are re-read from the default preferences on every reset, so changes
        // made between trips take effect.
        isTripSaved   = sharedPreferences.getBoolean("viaje_screenon", false);
        isScreenOn = sharedPreferences.getBoolean("viaje_screenon_lock", false);
        isResumedTrip   = sharedPreferences.getBoolean("parking", false);
        dataLoaded = commonFunctions.getEventNotification(this);
        bearingAngle = commonFunctions.getUnity(this);
        // Online trips get a single space as status text, and offline ones a visible label.
        statusText = isOnline? " " : "Viaje Offline";

        currentObdError = commonFunctions.getFaultCodesDriving(this);
        // The trip number comes from the database, then is saved through saveTripState.
        tripNumber = database.getLastTripNumber();

        saveTripState(tripNumber);

        commonFunctions.updateNotificationListener(getApplicationContext(),"NotificationListener",0);
    }

    public final void sendObdNotification(){
        try {
            // A notification is raised only when both strings are set and still differ once
            // newlines are removed. Equal values or a null on either side do nothing.
            if (this.currentObdError != null && this.lastAddress != null){
                String errorObd = currentObdError.replace("\n","");
                String previousError = lastAddress.replace("\n","");
                if (!errorObd.equals(previousError)) {
                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Channels exist only from Android O on. Re-creating a channel with the same
                    // id leaves the existing one in place, so this is repeated on every alert
                    // without harm.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel channel = new NotificationChannel("Notificación OBD", "Notificación OBD", NotificationManager.IMPORTANCE_HIGH);
                        mNotificationManager.createNotificationChannel(channel);
                    }
                    String msg = getResources().getString(R.string.notif_obd)+" "+previousError+" al pulsar sobre la notificación podrá solicitar revisión en el taller más cercano";
                    //create the intent associated with the notification
                    Intent intent = new Intent(this, Talleres_New_Request.class);
                    // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses one
                    // PendingIntent and replaces its extras instead of creating a new one.
                    PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    // This channel id must match the one created above, or the notification will
                    // not be shown on Android O and later.
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "Notificación OBD")
                            .setSmallIcon(R.drawable.notif_launcher)
                            .setContentTitle("Error OBD detectado")
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                            .setContentText(msg)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setContentIntent(pIntent);

                    // The flag change applies to a Notification built only for this line. The
                    // notify call below builds its own instance from the builder.
                    mBuilder.build().flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_NO_CLEAR;

                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if(notificationManager!=null){
                        // The fixed id makes each new OBD alert replace the one already shown
                        // rather than stacking a second notification.
                        notificationManager.notify(NOTIFICATION_BUSINESS_ERROR, mBuilder.build());
                    }
                    sendBroadcast(new Intent("talleres"));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
