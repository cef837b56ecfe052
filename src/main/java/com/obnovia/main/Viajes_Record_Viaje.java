package com.obnovia.main;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.obnovia.external.obdReader.trip.TripRecord;
import com.obnovia.external.speechRecognition.RecognitionProgressView;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_EstacionesServicios;
import com.obnovia.utils.Views.MapStyleManager;
import com.obnovia.utils.Views.camerarecorder.CameraRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * Activity for recording a new trip
 */
public class Viajes_Record_Viaje extends AppCompatActivity
		implements SensorEventListener,OnMapReadyCallback {

	/**
	 * Receives screen on/off broadcasts and passes the new state to the enclosing activity.
	 * Android delivers these two actions only to receivers registered in code, so this has to be
	 * registered at runtime rather than declared in the manifest.
	 */
	public class ScreenStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action may be null. Each comparison calls equals on the constant, so a null or
			// any other action matches neither branch and is ignored without an exception.
			String action = intent.getAction();

			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				// Viajes_Record_Viaje.this binds the receiver to the activity instance that
				// created it. The receiver therefore has to be unregistered before that activity
				// is destroyed, or the broadcast keeps a reference to a dead activity.
				Viajes_Record_Viaje.setScreenOn(Viajes_Record_Viaje.this, true);
				Log.i("obnovia", "Pantalla ON");
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				Viajes_Record_Viaje.setScreenOn(Viajes_Record_Viaje.this, false);
				Log.i("obnovia", "Pantalla OFF");
			}
		}
	}

	public static final String KEY_LAST_ORIENTATION = "last_orientation";

	// ----------------------------------------------------------
	// Cache/Global Variables
	// ----------------------------------------------------------
	public Sensor gyroscope;
	public double distanceTravelled;
	public String tripId;
	/**
	 * Must be non-null before periodicTask first runs, because its finally block posts to this
	 * handler unconditionally.
	 */
	public Handler uiHandler;
	public double bearing;
	public double prevLatitude;
	public RecognitionProgressView speechProgressView;
	public double prevLongitude;
	public ImageView navigationButton;
	public float accelX;
	public double altitude;
	public TripRecord tripRecord;
	public float accelY;
	public double currentLatitude;
	public GLSurfaceView glView;
	public float accelZ;
	public double currentLongitude;
	public boolean isAutoRedirect;
	public ImageView appInterceptedIcon;
	public double maxSpeed;
	public ImageView closeIcon;
	public double averageSpeed;
	public ImageView incidentButton;
	public double fuelConsumption;
	public boolean isRefueling;
	public ImageView alertImage;
	public ValueAnimator markerAnimator;
	public double maxRpm;
	public boolean calibrated;
	public ImageView radarImage;
	public double rollAngle;
	public boolean isTripSaved;
	public ImageView fuelStationsButton;
	public double pitchAngle;
	public boolean isObdConnected;
	public ImageView stopIcon;
	public double averageSpeedKmh;
	public boolean isOnline;
	public CardView infoCard;
	public double accelerationOffset;
	public double bearingAngle;
	public boolean isObdReady;
	public double rpmAverage;
	public double maxFuel;
	public boolean isStopped;
	public double xPos;
	public TextView speedText;
	public double yPos;
	public TextView addressText;
	public double currentAcceleration;
	public TextView distanceText;
	public double distanceToDestination;
	public TextView phoneContactView;
	public double topSpeed;
	public boolean autoStart;
	public TextView radarDescriptionText;
	public double gravityMagnitude;
	public TextView radarDistanceText;
	public double accelerationMagnitude;
	public int eventCount;
	public double accelerationMean;
	public long startTime;
	public int lapCount;
	public long pauseTime;
	public int alertCount;
	public long lastSaveTime;
	public int loopCount;
	public long elapsedTime;
	public BatteryManager batteryManager;
	public int followerCount;
	public long elapsedTimeMillis;
	public MapFragment mapFragment;
	public int overSpeedCount;
	public long lastRecordTime;
	public GoogleMap googleMap;
	public int deviceFaultCount;
	public MapStyleManager mapStyleManager;
	public int faultCodeCount;
	public float gyroRate;
	public Marker currentMarker;
	public float accuracy;
	public Marker alertMarker;
	public String currentDate;
	public View rootView;
	public String endDate;
	public RelativeLayout bottomPanel;
	public int queryCount;
	public String startCountry;
	public RelativeLayout infoPanel;
	public int eventLevel;
	public String stopCountry;
	public RelativeLayout alertLayout;
	public String address;
	public JSONObject tripJson;
	public RelativeLayout controlLayout;
	public ActionBar actionBar;
	public RelativeLayout mapContainer;
	public FrameLayout cameraContainer;
	public String destinationLabel;
	public IntentFilter intentFilter;
	public String statusText;
	public File tripFile;
	public ObnoViaDatabase database;
	public double averageFuel;
	public String startAddress;
	public Bundle savedState;
	public float alarmLevel;
	public String endAddress;
	public Toolbar toolbar;
	public int gpsStatusCode;
	public String lastRecordingName;
	public Dialog alertDialog;
	public Context appContext;
	public int elapsedSeconds;
	public Chronometer chronometer;
	public String errorMessage;
	public SensorManager sensorManager;
	public Sensor accelerometer;
	/**
	 * Event and alert counters start at zero. The increment helpers below return the value from
	 * before the increase.
	 */
	public int eventCounter = 0;
	public int brakeCount = 0;
	public int accelCount = 0;
	public int callStatus = 0;
	public int counter = 0;
	public int brakingEvents = 0;
	public int curveEvents = 0;
	public int accelerationEvents = 0;
	public int counterError = 0;
	public int speedAlertCount = 0;
	public int brakeAlertCount = 0;
	public int accelAlertCount = 0;
	public int curveAlertCount = 0;
	public int errorCount = 0;
	public double accumulatedDistance = 0.0;
	public float batteryLevel = 0.0F;
	public String spokenText = "";
	public String lastAddress = null;
	public String currentObdError = null;
	public String lastSpokenText = null;
	public String destinationAddress = null;
	public String pendingMessage = null;
	public String lastStatusText = null;
	public boolean alarmEnabled = false;
	public boolean alarmTriggered = false;
	public boolean finishing = false;
	public boolean isResumedTrip = false;
	public boolean isTripPaused = false;
	public boolean darkMode = false;
	public boolean locationUpdates = true;
	public boolean callInProgress = false;
	public boolean paused = false;
	public boolean cameraEnabled = false;
	public boolean isCallActive = false;
	public boolean isCallIconSet = false;
	public boolean permissionGranted = true;
	public boolean brakingDetected = false;
	public boolean bluetoothConnected = false;
	public boolean playNotification = true;
	public boolean charging = false;
	public boolean overSpeeded = false;
	public boolean recording = false;
	public boolean apiConnected = false;
	public boolean endOfTrip = false;
	public boolean pauseRequested = false;
	public boolean textToSpeech = false;
	public boolean speechVoice = false;
	public boolean cameraRecording = false;
	public int callStatusCode = 0;
	/**
	 * The references from here down stay null until they are assigned, so every reader has to
	 * check for null first.
	 */
	public ArrayList<ST_EstacionesServicios> serviceStations = null;
	public List<Address> addresses = null;
	public PowerManager powerManager = null;
	/**
	 * Stays null until a lock is assigned through setWakeLock or directly. getWakeLock can return
	 * null.
	 */
	public PowerManager.WakeLock wakeLock = null;
	public SpeechRecognizer speechRecognizer = null;
	public CameraRecorder cameraRecorder = null;
	public boolean cameraActive = false;
	public boolean alertActive = false;
	public boolean stopRequested = false;
	public boolean successfulTrip = false;
	public MyReceiver tripReceiver = null;
	public PhoneReceiver phoneReceiver = null;
	public BatteryStateReceiver batteryReceiver = null;
	public ObdDataReceiver obdReceiver = null;
	public ScreenStateReceiver screenStateReceiver = null;
	/**
	 * Holds the same string that the log calls in this class use as their tag.
	 */
	public final String deviceId = "obnovia";
	public boolean screenActive = false;
	public double headingDegrees = 0.0;
	/**
	 * Three components each (x, y, z), matching the values array of accelerometer and
	 * magnetic-field sensor events.
	 */
	public float[] gravityValues = new float[3];
	public float[] geomagneticValues = new float[3];
	public float[] orientationValues = new float[3];
	public float[] linearAccelValues = new float[3];
	/**
	 * Sized 9 for 3x3 matrices. SensorManager.getRotationMatrix accepts arrays of either 9 or 16
	 * elements, and getOrientation reads the 9-element form into orientationValues.
	 */
	public float[] rotationMatrix = new float[9];
	public float[] inclinationMatrix = new float[9];
	public boolean initialized = false;
	/**
	 * Runs every 60000 ms (60 s) once first posted. Because it re-posts itself in finally, it
	 * keeps going until it is removed from uiHandler with removeCallbacks.
	 */
	public Runnable periodicTask = new Runnable() {
		@Override
		public void run() {
			// Each tick prepares the storage folder, then calls stopTripRecording and
			// refreshTripView, in that order.
			try {
				// Replaces tripFile with a fresh File on every tick. A value stored through
				// setTripFile therefore lasts only until the next run.
				tripFile = new File(appContext.getExternalFilesDir(null).getAbsolutePath() +
						"/ObnoVia");
				Log.i("obnovia", "directorio Video: " + tripFile);
				// The exists() check comes first because mkdirs() returns false for a folder that
				// already exists. Without it, every tick after the first would log an error.
				if (!tripFile.exists() && !tripFile.mkdirs())
				{
					// A failure is only logged. stopTripRecording and refreshTripView still run
					// even when the folder could not be created.
					Log.e("obnovia", "Problem creating Image folder");
				}
				stopTripRecording(Viajes_Record_Viaje.this);
				refreshTripView(Viajes_Record_Viaje.this);
			}
			finally {
				// 100% guarantee that this always happens, even if
				// your update method throws an exception
				uiHandler.postDelayed(periodicTask, 60000L);
			}
		}
	};
	public int lastOrientation = 0;
	public float brakingDistance = -1.0F;
	public float gapDistance = -1.0F;
	public LatLng lastLatLng = null;

	// ----------------------------------------------------------
	// End Global Variables
	// ----------------------------------------------------------

	public static float setBatteryLevel(Viajes_Record_Viaje viaje, float level) {
		// Every setter returns the value it just stored, so a call can stand where an assignment
		// expression would. For example, setBatteryLevel(v, 0.5F) both stores and yields 0.5.
		viaje.batteryLevel = level;
		return level;
	}

	public static long getElapsedTimeMillis(Viajes_Record_Viaje viaje) {
		return viaje.elapsedTimeMillis;
	}

	public static double getPrevLongitude(Viajes_Record_Viaje viaje) {
		return viaje.prevLongitude;
	}

	public static long getElapsedTime(Viajes_Record_Viaje viaje) {
		return viaje.elapsedTime;
	}

	public static void showMessage(Viajes_Record_Viaje viaje, String text) {
		// Static forwarders like this one let code that holds only a reference call the instance
		// method. They only delegate and add no checks, so viaje must be non-null.
		viaje.showMessage(text);
	}

	public static double getPitchAngle(Viajes_Record_Viaje viaje) {
		return viaje.pitchAngle;
	}

	public static double setPrevLongitude(Viajes_Record_Viaje viaje, double value) {
		viaje.prevLongitude = value;
		return value;
	}

	public static long setElapsedTime(Viajes_Record_Viaje viaje, long time) {
		viaje.elapsedTime = time;
		return time;
	}

	public static boolean isCameraActive(Viajes_Record_Viaje viaje) {
		return viaje.cameraActive;
	}

	public static int getLapCount(Viajes_Record_Viaje viaje) {
		return viaje.lapCount;
	}

	public static double getAltitude(Viajes_Record_Viaje viaje) {
		return viaje.altitude;
	}

	public static double setAccelerationMean(Viajes_Record_Viaje viaje, double value) {
		viaje.accelerationMean = value;
		return value;
	}

	public static boolean setCameraActive(Viajes_Record_Viaje viaje, boolean active) {
		viaje.cameraActive = active;
		return active;
	}

	public static double getAverageSpeedKmh(Viajes_Record_Viaje viaje) {
		return viaje.averageSpeedKmh;
	}

	public static double setAltitude(Viajes_Record_Viaje viaje, double value) {
		viaje.altitude = value;
		return value;
	}

	public static double getFuelConsumption(Viajes_Record_Viaje viaje) {
		return viaje.fuelConsumption;
	}

	public static ImageView getCloseIcon(Viajes_Record_Viaje viaje) {
		return viaje.closeIcon;
	}

	public static int getFollowerCount(Viajes_Record_Viaje viaje) {
		return viaje.followerCount;
	}

	public static double setCurrentLatitude(Viajes_Record_Viaje viaje, double value) {
		viaje.currentLatitude = value;
		return value;
	}

	public static double setFuelConsumption(Viajes_Record_Viaje viaje, double value) {
		viaje.fuelConsumption = value;
		return value;
	}

	public static boolean isDarkMode(Viajes_Record_Viaje viaje) {
		return viaje.darkMode;
	}

	public static int getOverSpeedCount(Viajes_Record_Viaje viaje) {
		return viaje.overSpeedCount;
	}

	public static long getPauseTime(Viajes_Record_Viaje viaje) {
		return viaje.pauseTime;
	}

	public static float setGyroRate(Viajes_Record_Viaje viaje, float rate) {
		viaje.gyroRate = rate;
		return rate;
	}

	public static boolean setDarkMode(Viajes_Record_Viaje viaje, boolean enabled) {
		viaje.darkMode = enabled;
		return enabled;
	}

	public static boolean isSuccessfulTrip(Viajes_Record_Viaje viaje) {
		return viaje.successfulTrip;
	}

	public static double setCurrentLongitude(Viajes_Record_Viaje viaje, double value) {
		viaje.currentLongitude = value;
		return value;
	}

	public static void saveTrip(Viajes_Record_Viaje viaje) {
		viaje.saveTrip();
	}

	public static CardView getInfoCard(Viajes_Record_Viaje viaje) {
		return viaje.infoCard;
	}

	public static RelativeLayout getBottomPanel(Viajes_Record_Viaje viaje) {
		return viaje.bottomPanel;
	}

	public static long setPauseTime(Viajes_Record_Viaje viaje, long time) {
		viaje.pauseTime = time;
		return time;
	}

	public static int getCounter(Viajes_Record_Viaje viaje) {
		return viaje.counter;
	}

	public static long getStartTime(Viajes_Record_Viaje viaje) {
		return viaje.startTime;
	}

	public static double getXPos(Viajes_Record_Viaje viaje) {
		return viaje.xPos;
	}

	public static double setMaxSpeed(Viajes_Record_Viaje viaje, double value) {
		viaje.maxSpeed = value;
		return value;
	}

	// Returns the value before incrementing
	public static int incrementCounter(Viajes_Record_Viaje viaje) {
		// With counter at 4, this call returns 4 and leaves counter at 5.
		return viaje.counter++;
	}

	public static Handler getUiHandler(Viajes_Record_Viaje viaje) {
		return viaje.uiHandler;
	}

	public static double setXPos(Viajes_Record_Viaje viaje, double value) {
		viaje.xPos = value;
		return value;
	}

	public static boolean isCameraRecording(Viajes_Record_Viaje viaje) {
		return viaje.cameraRecording;
	}

	public static int getEventCounter(Viajes_Record_Viaje viaje) {
		return viaje.eventCounter;
	}

	public static Handler setUiHandler(Viajes_Record_Viaje viaje, Handler handler) {
		viaje.uiHandler = handler;
		return handler;
	}

	public static Bundle getSavedState(Viajes_Record_Viaje viaje) {
		return viaje.savedState;
	}

	public static boolean setCameraRecording(Viajes_Record_Viaje viaje, boolean recording) {
		viaje.cameraRecording = recording;
		return recording;
	}

	public static double getMaxRpm(Viajes_Record_Viaje viaje) {
		return viaje.maxRpm;
	}

	/**
	 * Returns the same Runnable instance that is posted to uiHandler. Passing it to
	 * removeCallbacks is the way to end the 60-second loop.
	 */
	public static Runnable getPeriodicTask(Viajes_Record_Viaje viaje) {
		return viaje.periodicTask;
	}

	public static Bundle setSavedState(Viajes_Record_Viaje viaje, Bundle state) {
		viaje.savedState = state;
		return state;
	}

	public static RelativeLayout getMapContainer(Viajes_Record_Viaje viaje) {
		return viaje.mapContainer;
	}

	public static double setMaxRpm(Viajes_Record_Viaje viaje, double value) {
		viaje.maxRpm = value;
		return value;
	}

	public static void updateTripStatus(Viajes_Record_Viaje viaje) {
		viaje.updateTripStatus();
	}

	public static Context getAppContext(Viajes_Record_Viaje viaje) {
		return viaje.appContext;
	}

	public static boolean isRefueling(Viajes_Record_Viaje viaje) {
		return viaje.isRefueling;
	}

	// Returns the value before incrementing
	public static int incrementEventCounter(Viajes_Record_Viaje viaje) {
		// With eventCounter at 0, the first call returns 0 and leaves 1, so the returned values
		// count from zero.
		return viaje.eventCounter++;
	}

	public static boolean isAlertActive(Viajes_Record_Viaje viaje) {
		return viaje.alertActive;
	}

	public static TextView getDistanceText(Viajes_Record_Viaje viaje) {
		return viaje.distanceText;
	}

	public static boolean setRefueling(Viajes_Record_Viaje viaje, boolean refueling) {
		viaje.isRefueling = refueling;
		return refueling;
	}

	public static boolean isCallActive(Viajes_Record_Viaje viaje) {
		return viaje.isCallActive;
	}

	public static boolean setAlertActive(Viajes_Record_Viaje viaje, boolean active) {
		viaje.alertActive = active;
		return active;
	}

	public static boolean isScreenActive(Viajes_Record_Viaje viaje) {
		return viaje.screenActive;
	}

	public static int getCurveEvents(Viajes_Record_Viaje viaje) {
		return viaje.curveEvents;
	}

	public static boolean setCallActive(Viajes_Record_Viaje viaje, boolean active) {
		viaje.isCallActive = active;
		return active;
	}

	public static ImageView getIncidentButton(Viajes_Record_Viaje viaje) {
		return viaje.incidentButton;
	}

	public static boolean setScreenActive(Viajes_Record_Viaje viaje, boolean active) {
		viaje.screenActive = active;
		return active;
	}

	public static int setCurveEvents(Viajes_Record_Viaje viaje, int count) {
		viaje.curveEvents = count;
		return count;
	}

	public static ObnoViaDatabase getDatabase(Viajes_Record_Viaje viaje) {
		return viaje.database;
	}

	public static boolean isBrakingDetected(Viajes_Record_Viaje viaje) {
		return viaje.brakingDetected;
	}

	public static int getAlertCount(Viajes_Record_Viaje viaje) {
		return viaje.alertCount;
	}

	// Returns the value before incrementing
	public static int incrementCurveEvents(Viajes_Record_Viaje viaje) {
		return viaje.curveEvents++;
	}

	public static boolean isTripSaved(Viajes_Record_Viaje viaje) {
		return viaje.isTripSaved;
	}

	public static boolean setBrakingDetected(Viajes_Record_Viaje viaje, boolean detected) {
		viaje.brakingDetected = detected;
		return detected;
	}

	public static void showAlert(Viajes_Record_Viaje viaje, int type, String text) {
		viaje.showAlert(type, text);
	}

	public static double getYPos(Viajes_Record_Viaje viaje) {
		return viaje.yPos;
	}

	/**
	 * Returns null until a lock has been stored, since the field starts as null.
	 */
	public static PowerManager.WakeLock getWakeLock(Viajes_Record_Viaje viaje) {
		return viaje.wakeLock;
	}

	public static void stopSensors(Viajes_Record_Viaje viaje) {
		viaje.stopSensors();
	}

	public static String getLastRecordingName(Viajes_Record_Viaje viaje) {
		return viaje.lastRecordingName;
	}

	public static double setYPos(Viajes_Record_Viaje viaje, double value) {
		viaje.yPos = value;
		return value;
	}

	/**
	 * Only swaps the reference. Any lock previously held in the field is neither acquired nor
	 * released here.
	 */
	public static PowerManager.WakeLock setWakeLock(Viajes_Record_Viaje viaje, PowerManager.WakeLock lock) {
		viaje.wakeLock = lock;
		return lock;
	}

	public static boolean isStopRequested(Viajes_Record_Viaje viaje) {
		return viaje.stopRequested;
	}

	public static String setLastRecordingName(Viajes_Record_Viaje viaje, String name) {
		viaje.lastRecordingName = name;
		return name;
	}

	public static double getCurrentAcceleration(Viajes_Record_Viaje viaje) {
		return viaje.currentAcceleration;
	}

	public static PowerManager getPowerManager(Viajes_Record_Viaje viaje) {
		return viaje.powerManager;
	}

	public static boolean setStopRequested(Viajes_Record_Viaje viaje, boolean requested) {
		viaje.stopRequested = requested;
		return requested;
	}

	public static ImageView getNavigationButton(Viajes_Record_Viaje viaje) {
		return viaje.navigationButton;
	}

	public static double setCurrentAcceleration(Viajes_Record_Viaje viaje, double value) {
		viaje.currentAcceleration = value;
		return value;
	}

	public static boolean isAlarmTriggered(Viajes_Record_Viaje viaje) {
		return viaje.alarmTriggered;
	}

	public static ImageView getAlertImage(Viajes_Record_Viaje viaje) {
		return viaje.alertImage;
	}

	public static boolean setCharging(Viajes_Record_Viaje viaje, boolean isCharging) {
		viaje.charging = isCharging;
		return isCharging;
	}

	public static long getLastSaveTime(Viajes_Record_Viaje viaje) {
		return viaje.lastSaveTime;
	}

	public static boolean setAlarmTriggered(Viajes_Record_Viaje viaje, boolean triggered) {
		viaje.alarmTriggered = triggered;
		return triggered;
	}

	public static boolean isAutoStart(Viajes_Record_Viaje viaje) {
		return viaje.autoStart;
	}

	public static boolean setApiConnected(Viajes_Record_Viaje viaje, boolean connected) {
		viaje.apiConnected = connected;
		return connected;
	}

	public static long setLastSaveTime(Viajes_Record_Viaje viaje, long time) {
		viaje.lastSaveTime = time;
		return time;
	}

	public static double setAccelerationOffset(Viajes_Record_Viaje viaje, double value) {
		viaje.accelerationOffset = value;
		return value;
	}

	public static boolean setAutoStart(Viajes_Record_Viaje viaje, boolean enabled) {
		viaje.autoStart = enabled;
		return enabled;
	}

	public static int getAccelerationEvents(Viajes_Record_Viaje viaje) {
		return viaje.accelerationEvents;
	}

	public static double getDistanceToDestination(Viajes_Record_Viaje viaje) {
		return viaje.distanceToDestination;
	}

	public static String setEndDate(Viajes_Record_Viaje viaje, String date) {
		viaje.endDate = date;
		return date;
	}

	public static String getLastAddress(Viajes_Record_Viaje viaje) {
		return viaje.lastAddress;
	}

	public static int setAccelerationEvents(Viajes_Record_Viaje viaje, int count) {
		viaje.accelerationEvents = count;
		return count;
	}

	public static double setDistanceToDestination(Viajes_Record_Viaje viaje, double value) {
		viaje.distanceToDestination = value;
		return value;
	}

	public static double setDistanceTravelled(Viajes_Record_Viaje viaje, double value) {
		viaje.distanceTravelled = value;
		return value;
	}

	public static RecognitionProgressView getSpeechProgressView(Viajes_Record_Viaje viaje) {
		return viaje.speechProgressView;
	}

	// Returns the value before incrementing
	public static int incrementAccelerationEvents(Viajes_Record_Viaje viaje) {
		return viaje.accelerationEvents++;
	}

	public static double getPrevLatitude(Viajes_Record_Viaje viaje) {
		return viaje.prevLatitude;
	}

	public static void updateMapView(Viajes_Record_Viaje viaje) {
		viaje.updateMapView();
	}

	public static void updateDashboard(Viajes_Record_Viaje viaje) {
		viaje.updateDashboard();
	}

	public static String getCurrentDate(Viajes_Record_Viaje viaje) {
		return viaje.currentDate;
	}

	public static void updateViews(Viajes_Record_Viaje viaje) {
		viaje.updateViews();
	}

	public static void updateLocationViews(Viajes_Record_Viaje viaje) {
		viaje.updateLocationViews();
	}

	public static String setCurrentDate(Viajes_Record_Viaje viaje, String date) {
		viaje.currentDate = date;
		return date;
	}

	public static File getTripFile(Viajes_Record_Viaje viaje) {
		return viaje.tripFile;
	}

	public static void processSpeech(Viajes_Record_Viaje viaje, String text) {
		viaje.processSpeech(text);
	}

	public static double setPrevLatitude(Viajes_Record_Viaje viaje, double value) {
		viaje.prevLatitude = value;
		return value;
	}

	public static File setTripFile(Viajes_Record_Viaje viaje, File file) {
		viaje.tripFile = file;
		return file;
	}

	public static boolean isCallInProgress(Viajes_Record_Viaje viaje) {
		return viaje.callInProgress;
	}

	public static boolean isSpeechVoice(Viajes_Record_Viaje viaje) {
		return viaje.speechVoice;
	}

	// ----------------------------------------------------------

}
