/*
 * Records a driving trip on one screen. Location broadcasts from the location service drive the
 * main path: each one updates position, speed and distance, checks for acceleration, braking, turn
 * and speeding events, writes tracking rows through the content resolver and moves the car marker
 * on the map. Sensor readings, OBD reader data, and phone, notification and screen broadcasts
 * write into the same activity fields, many of them reached through static get and set helpers
 * that take the activity. To close a trip, set closingTrip before calling finish: only with that
 * flag does onDestroy save the trip summary, stop the services and unregister the receivers.
 */
package com.obnovia.main;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;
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
import com.obnovia.interfaces.LatLngInterpolator;
import com.obnovia.provider.Contract;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.receivers.Receiver_PhoneState;
import com.obnovia.services.LocationServiceOnDemand;
import com.obnovia.structures.obnovia.ST_EstacionesServicios;
import com.obnovia.structures.obnovia.ST_Refueling;
import com.obnovia.utils.BackEnd.HTTP_Async;
import com.obnovia.utils.BackEnd.HTTP_Sync;
import com.obnovia.utils.Comms.Connectivity;
import com.obnovia.utils.Locale.LocaleHelper;
import com.obnovia.utils.Views.MapStyleManager;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.Views.camerarecorder.CameraRecordListener;
import com.obnovia.utils.Views.camerarecorder.CameraRecorder;
import com.obnovia.utils.Views.camerarecorder.CameraRecorderBuilder;
import com.obnovia.utils.Views.camerarecorder.LensFacing;
import com.obnovia.utils.commonFunctions;
import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for recording a new trip
 */
public class Viajes_Record_Viaje extends AppCompatActivity
		implements SensorEventListener,OnMapReadyCallback {

	/**
	 * Keeps screenOn in step with the system's screen-on and screen-off broadcasts.
	 * showRadarAlert, the station prompt in LocationStateReceiver and onDestroy read that flag to
	 * decide whether to wake the screen. registerReceivers creates and registers one instance, and
	 * unregisterSensorsAndReceivers removes it.
	 */
	public class ScreenStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The constant is on the left of equals, so a null action matches neither branch and
			// is ignored, like any other action.
			String action = intent.getAction();

			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				Viajes_Record_Viaje.setScreenOn(Viajes_Record_Viaje.this, true);
				Log.i(TAG, "Pantalla ON");
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				Viajes_Record_Viaje.setScreenOn(Viajes_Record_Viaje.this, false);
				Log.i(TAG, "Pantalla OFF");
			}
		}
	}

	/**
	 * Bundle key for lastOrientation. onSaveInstanceState writes it as an int and
	 * onRestoreInstanceState reads it back.
	 */
	public static final String KEY_LAST_ORIENTATION = "last_orientation";

	// ----------------------------------------------------------
	// Cache/Global Variables
	// ----------------------------------------------------------
	public Sensor gyroscope;

	public double distanceTravelled;

	public String tripId;

	/**
	 * Handler on which periodicTask reposts itself every 60 s. Each start of loop recording
	 * (onResume or the loop button) creates a new Handler. Code that removes the task must
	 * therefore use the current instance, as onPause and the stop branch of the loop button do.
	 */
	public Handler uiHandler;

	/**
	 * Latest GPS bearing in degrees, set by each location broadcast. It is compared with
	 * prevBearing to detect turns, it rotates the navigation button in refreshCarView, and
	 * bearingDirection uses it as the reference heading for the station arrows.
	 */
	public double bearing;

	/**
	 * Position of the previous location broadcast. The step distance, the midpoint of a turn event
	 * and the initial marker heading come from it and the current position. StopTripTracking falls
	 * back to it when no current position is known. resetTripValues sets it to 0.
	 */
	public double prevLatitude;

	public RecognitionProgressView speechProgressView;

	public double prevLongitude;

	public ImageView navigationButton;

	public float accelX;

	public double altitude;

	/**
	 * Latest OBD snapshot, replaced on every real-time data broadcast and null until the first one
	 * arrives. The trip summary, the OBD trips row, the speed while OBD is ready and the
	 * fault-code icon all read it.
	 */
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

	public boolean keepScreenOn;

	public ImageView fuelStationsButton;

	public double pitchAngle;

	public boolean isObdConnected;

	public ImageView stopIcon;

	public double averageSpeedKmh;

	public boolean isOnline;

	public CardView infoCard;

	public double acceleration;

	/**
	 * Factor from the broadcast speed unit to the display unit, loaded by resetTripValues from
	 * commonFunctions.getUnity. updateTripInfo multiplies speeds by it for the label. OBD speeds
	 * are divided by it to convert the other way.
	 */
	public double speedFactor;

	/**
	 * Becomes true when OBD real-time data arrives. It is cleared when the reader gives up after
	 * its third failed connection status. While it is true, LocationStateReceiver takes the
	 * current speed from tripRecord instead of from the broadcast extra.
	 */
	public boolean isObdReady;

	public double rpmAverage;

	public double maxFuel;

	public boolean savedRecordingLoop;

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

	/**
	 * Counts the speeding events raised by processLocationUpdate. It feeds the driver score, the
	 * type-4 count in showAlert and the total_limitspeed_event column of the trip row.
	 */
	public int eventCount;

	public double accelerationMean;

	public long startTime;

	public int satellites;

	public long pauseTime;

	/**
	 * Counts the speeding-turn events raised by checkGyreEvent. addTrip stores it as
	 * total_gyre_event, and it is part of errorEventCount.
	 */
	public int alertCount;

	/**
	 * Time in ms of the previous location sample. The gap from it to currentTime drives the
	 * acceleration and g-force estimates. It is also the trip end time passed to addTrip and the
	 * source of currentDate2.
	 */
	public long lastSaveTime;

	public int loopCount;

	public long errorEventCount;

	public BatteryManager batteryManager;

	public int followerCount;

	public long elapsedTimeMillis;

	public MapFragment mapFragment;

	public int overSpeedCount;

	/**
	 * Gap between the last two samples in whole seconds, truncated by long division: 2 900 ms is
	 * stored as 2.
	 */
	public long lastRecordTime;

	public GoogleMap googleMap;

	public int deviceFaultCount;

	public MapStyleManager mapStyleManager;

	public int faultCodeCount;

	/**
	 * Accelerometer magnitude divided by standard gravity, so about 1.0 at rest; updated on every
	 * accelerometer reading. Turn grading in checkGyreEvent and checkGForceEvent uses the larger
	 * of this and gForceEstimate.
	 */
	public float gyroRate;

	public Marker currentMarker;

	/**
	 * Load estimated from GPS in LocationStateReceiver as 2·step/gap², converted to g, plus 1. It
	 * is updated only for samples that moved.
	 */
	public float gForceEstimate;

	public Marker alertMarker;

	public String currentDate;

	public View rootView;

	public String endDate;

	public RelativeLayout bottomPanel;

	/**
	 * Counts the style updates made by updateMapStyleByTime, which does nothing once it reaches 2.
	 * The failure path applies the light style without adding to it.
	 */
	public int queryCount;

	public String startCountry;

	public RelativeLayout infoPanel;

	/**
	 * Grade 0 to 3 of the most recent graded event, from gradeSpeedViolation. Tracking rows store
	 * it as flag_criteria.
	 */
	public int eventLevel;

	public String stopCountry;

	public RelativeLayout alertLayout;

	public String address;

	/**
	 * Raw sunrise and sunset response. onMapReady reads its "status" and "results" entries from
	 * it.
	 */
	public JSONObject tripJson;

	public RelativeLayout controlLayout;

	public ActionBar actionBar;

	public RelativeLayout mapContainer;

	public FrameLayout cameraContainer;

	/**
	 * Address carried by the previous location broadcast. While offline it is shown in the address
	 * view. StopTripTracking uses it as the stop address when geocoding yields nothing and address
	 * is blank.
	 */
	public String destinationLabel;

	public IntentFilter intentFilter;

	/**
	 * Text stored in the poi column of tracking rows. processLocationUpdate sets it to the offline
	 * label when there is no network, and the location receiver clears it at the end of each
	 * broadcast.
	 */
	public String statusText;

	public File tripFile;

	public ObnoViaDatabase database;

	public double averageFuel;

	/**
	 * Extras of the last notification broadcast. The click handler of the notification panel reads
	 * the title, text and text lines from it. It is null until the first notification arrives.
	 */
	public Bundle savedState;

	public float alarmLevel;

	public String endAddress;

	public Toolbar toolbar;

	/**
	 * Last handled configuration orientation, 1 or 2. updateCarPosition uses the value 2 to choose
	 * the smaller top map padding.
	 */
	public int screenOrientation;

	public String stopAddress;

	public Dialog alertDialog;

	public Context appContext;

	/**
	 * Number of the loop-recording file, cycling from 1 to 5 in startNextRecording. It is 0 before
	 * the first recording.
	 */
	public int elapsedSeconds;

	public Chronometer chronometer;

	public String errorMessage;

	public SensorManager sensorManager;

	public Sensor accelerometer;

	public int eventCounter = 0;

	public int brakeCount = 0;

	public int accelCount = 0;

	/**
	 * onNewIntent ends an outgoing call and shows its dialog only while this is 0.
	 */
	public int callStatus = 0;

	/**
	 * Number of location broadcasts received in this trip. It is the sequence number of tracking
	 * rows, paces follower updates every 12 samples and gates the first-sample start processing.
	 * It is reset to 0 when the start position cannot be resolved.
	 */
	public int counter = 0;

	/**
	 * Counts the braking events from checkAccelerationEvent. In the summary, OBD rapid
	 * decelerations are added to it while flagF1 is set.
	 */
	public int brakingEvents = 0;

	/**
	 * isSharpTurn adds one for every measured bearing change of 18 degrees or more. The trip row
	 * stores it as total_curves.
	 */
	public int curveEvents = 0;

	public int accelerationEvents = 0;

	public int counterError = 0;

	public int speedAlertCount = 0;

	public int brakeAlertCount = 0;

	public int accelAlertCount = 0;

	public int curveAlertCount = 0;

	public int errorCount = 0;

	public float markerHeading = 0.0F;

	public String spokenText = "";

	/**
	 * Last resolved street address. updateTripInfo falls back to it when a later lookup returns
	 * nothing. getPreviousObdError and setPreviousObdError also read and write this field.
	 */
	public String lastAddress = null;

	/**
	 * Fault codes saved by the previous trip, loaded in resetTripValues. sendObdNotification
	 * compares them with the codes of this trip.
	 */
	public String currentObdError = null;

	public String callNumber = null;

	public String destinationAddress = null;

	public String pendingMessage = null;

	public String lastStatusText = null;

	/**
	 * While true, every processLocationUpdate repaints both slots of the station panel. The
	 * station button toggles it, and paintInfoEESS clears it when fewer than two stations are
	 * found.
	 */
	public boolean alarmEnabled = false;

	public boolean alarmTriggered = false;

	public boolean finishing = false;

	/**
	 * Parking preference loaded in resetTripValues. When it is set, updateTripInfo announces the
	 * start to followers only from trip number 2 on.
	 */
	public boolean isResumedTrip = false;

	/**
	 * saveTripState writes it as "Viajando". resetTripValues sets it to true before storing the
	 * running trip, and StopTripTracking sets it to false before storing the closed one.
	 */
	public boolean isTripPaused = false;

	public boolean darkMode = false;

	/**
	 * Selected state of the station button icon. It is toggled together with the icon and cleared
	 * whenever the station panel is hidden.
	 */
	public boolean locationUpdates = true;

	/**
	 * Set by PhoneReceiver for an outgoing call to a number outside its emergency list.
	 * onNewIntent then ends that call, clears the flag and offers a dialog.
	 */
	public boolean callInProgress = false;

	/**
	 * True while loop video recording runs. onPause and onResume reload it from
	 * commonFunctions.getRecordingTrip, and the loop button sets it. pauseRecording tears the
	 * camera down only while it is true.
	 */
	public boolean paused = false;

	public boolean cameraEnabled = false;

	public boolean isCallActive = false;

	public boolean isCallIconSet = false;

	public boolean permissionGranted = true;

	public boolean brakingDetected = false;

	public boolean bluetoothConnected = false;

	public boolean playNotification = true;

	/**
	 * onDestroy saves and closes the trip only when this is set. The stop button, closeTrip and
	 * the empty-area check in loadNearbyGasStations set it just before finish. The station prompt
	 * skips its dialog while it is set.
	 */
	public boolean closingTrip = false;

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
	 * Stations for the current position, shared by the station panel, the stop-time prompt and the
	 * refuel dialog. Accepting a refuel clears it and sets it to null, and so does moving again
	 * with keepScreenOn set.
	 */
	public ArrayList<ST_EstacionesServicios> serviceStations = null;

	public List<Address> addresses = null;

	public PowerManager powerManager = null;

	/**
	 * Wake lock returned by commonFunctions.turnOnScreen. Several paths replace it. The navigation
	 * button and the end of a radar alert pass it to turnOffScreen.
	 */
	public PowerManager.WakeLock wakeLock = null;

	public SpeechRecognizer speechRecognizer = null;

	/**
	 * restartCameraRecorder creates it through initCameraRecorder on the first loop tick.
	 * pauseRecording stops it, releases it and sets it to null, so the next tick builds a new one.
	 */
	public CameraRecorder cameraRecorder = null;

	public boolean cameraActive = false;

	public boolean alertActive = false;

	public boolean stopRequested = false;

	public boolean successfulTrip = false;

    /**
     * Each receiver field is null while its receiver is not registered. registerReceivers creates
     * and registers only the null ones, and unregisterSensorsAndReceivers sets them back to null.
     * obdReceiver follows the same rule through startObdReader and stopObdService.
     */
    public LocationStateReceiver tripReceiver = null;

	public PhoneReceiver phoneReceiver = null;

	public NotificationReceiver notificationReceiver = null;

	public ObdDataReceiver obdReceiver = null;

	public ScreenStateReceiver screenStateReceiver = null;

	public final String deviceId = "obnovia";

	public boolean screenActive = false;

	public double headingDegrees = 0.0;

	public float[] gravityValues = new float[3];

	public float[] geomagneticValues = new float[3];

	public float[] orientationValues = new float[3];

	public float[] linearAccelValues = new float[3];

	public float[] rotationMatrix = new float[9];

	public float[] inclinationMatrix = new float[9];

	/**
	 * Set when a call or notification fills the bottom panel. LocationStateReceiver then counts
	 * broadcasts in alertCount4 and hides the panel on the third one.
	 */
	public boolean contactPanelShown = false;

	/**
	 * Loop-recording tick. The loop button or onResume runs it directly, and it then reposts
	 * itself every 60 s on uiHandler, so each file covers about a minute. onPause and the stop
	 * branch of the loop button remove it.
	 */
	public Runnable periodicTask = new Runnable() {
		@Override
		public void run() {
			// Each tick prepares the storage folder, then calls restartCameraRecorder and
			// startNextRecording, in that order.
			try {
				// Videos go to an ObnoVia folder under the app's external files directory.
				// getRecordFileName builds each file name on tripFile.
				tripFile = new File(appContext.getExternalFilesDir(null).getAbsolutePath() +
						"/ObnoVia");
				Log.i(TAG, "directorio Video: " + tripFile);
				if (!tripFile.exists() && !tripFile.mkdirs())
				{
					// A failure is only logged. restartCameraRecorder and startNextRecording still
					// run even when the folder could not be created.
					Log.e(TAG, "Problem creating Image folder");
				}
				restartCameraRecorder(Viajes_Record_Viaje.this);
				startNextRecording(Viajes_Record_Viaje.this);
			}
			finally {
				// 100% guarantee that this always happens, even if
				// your update method throws an exception
				uiHandler.postDelayed(periodicTask, 60000L);
			}
		}
	};

    /**
     * Configuration orientation last handled by checkOrientationChange, saved across recreation
     * under KEY_LAST_ORIENTATION. refreshCarView also writes the marker rotation into it and reads
     * it back as the starting angle of the next frame.
     */
    public float lastOrientation = 0;

	/**
	 * Marker rotation computed by the latest animation frame in refreshCarView; -1 before any
	 * frame has run.
	 */
	public float markerRotation = -1.0F;

	public float gapDistance = -1.0F;

	/**
	 * Marker position of the previous animation frame. refreshCarView computes the heading from
	 * it, or from the start of the animation while it is null.
	 */
	public LatLng lastLatLng = null;

	// ----------------------------------------------------------
	// End Global Variables
	// ----------------------------------------------------------

	public static float setMarkerHeading(Viajes_Record_Viaje viaje, float heading) {
		// Every setter returns the value it just stored, so a call can stand where an assignment
		// expression would. For example, setMarkerHeading(v, 0.5F) both stores and yields 0.5.
		viaje.markerHeading = heading;
		return heading;
	}

	public static long getElapsedTimeMillis(Viajes_Record_Viaje viaje) {
		return viaje.elapsedTimeMillis;
	}

	public static double getPrevLongitude(Viajes_Record_Viaje viaje) {
		return viaje.prevLongitude;
	}

	public static long getErrorEventCount(Viajes_Record_Viaje viaje) {
		return viaje.errorEventCount;
	}

	public static void showMessage(Viajes_Record_Viaje viaje, String text) {
		viaje.showMessage(text);
	}

	public static double getPitchAngle(Viajes_Record_Viaje viaje) {
		return viaje.pitchAngle;
	}

	public static double setPrevLongitude(Viajes_Record_Viaje viaje, double value) {
		viaje.prevLongitude = value;
		return value;
	}

	public static long setErrorEventCount(Viajes_Record_Viaje viaje, long count) {
		viaje.errorEventCount = count;
		return count;
	}

	public static boolean isCameraActive(Viajes_Record_Viaje viaje) {
		return viaje.cameraActive;
	}

	public static int getSatellites(Viajes_Record_Viaje viaje) {
		return viaje.satellites;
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

	public static double getSpeedLimit(Viajes_Record_Viaje viaje) {
		return viaje.speedLimit;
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

	public static long getCurrentTime(Viajes_Record_Viaje viaje) {
		return viaje.currentTime;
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

	public static long setCurrentTime(Viajes_Record_Viaje viaje, long time) {
		viaje.currentTime = time;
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
		// Reads alertCount4, the broadcast count that times the hiding of the contact panel, not
		// the alertCount field.
		return viaje.alertCount4;
	}

	// Returns the value before incrementing
	public static int incrementCurveEvents(Viajes_Record_Viaje viaje) {
		return viaje.curveEvents++;
	}

	public static boolean isKeepScreenOn(Viajes_Record_Viaje viaje) {
		return viaje.keepScreenOn;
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

	public static PowerManager.WakeLock getWakeLock(Viajes_Record_Viaje viaje) {
		return viaje.wakeLock;
	}

	public static void stopSensors(Viajes_Record_Viaje viaje) {
		viaje.stopSensors();
	}

	public static String getStopAddress(Viajes_Record_Viaje viaje) {
		return viaje.stopAddress;
	}

	public static double setYPos(Viajes_Record_Viaje viaje, double value) {
		viaje.yPos = value;
		return value;
	}

	public static PowerManager.WakeLock setWakeLock(Viajes_Record_Viaje viaje, PowerManager.WakeLock lock) {
		viaje.wakeLock = lock;
		return lock;
	}

	public static boolean isStopRequested(Viajes_Record_Viaje viaje) {
		return viaje.stopRequested;
	}

	public static String setStopAddress(Viajes_Record_Viaje viaje, String address) {
		viaje.stopAddress = address;
		return address;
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

	public static boolean setClosingTrip(Viajes_Record_Viaje viaje, boolean closing) {
		viaje.closingTrip = closing;
		return closing;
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

	public static double setAcceleration(Viajes_Record_Viaje viaje, double value) {
		viaje.acceleration = value;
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

    private static final String TAG = "obnovia";

    /**
     * Fixed notification id, so each OBD notification replaces the previous one instead of adding
     * another.
     */
    private static final int NOTIFICATION_BUSINESS_ERROR = 99599;

    public String tripSummary;

    public boolean obdActive;

    public double distance;

    public boolean isScreenOn;

    public double avgSpeed;

    public boolean callActive;

    public double lastSpeed;

    public double lastAltitude;

    public int tripNumber;

    public long lastEventTime;

    public int alertCount2;

    public long lastLocationTime;

    public int eventsCount;

    public float lastBearing;

    public float lastAccuracy;

    public Marker positionMarker;

    public String tripStartDate;

    public String tripEndDate;

    public RelativeLayout topPanel;

    public int roadType;

    public int roadLanes;

    public RelativeLayout speedPanel;

    public RelativeLayout alertPanel;

    public RelativeLayout cameraPanel;

    public String vehicleId;

    public String vehicleName;

    public File videoFile;

    public double tripCost;

    public String fuelType;

    public float mapZoom;

    public String userName;

    public double speedLimit;

    public String userEmail;

    public Dialog dialog;

    public String lastEventType;

    public int sampleCount = 0;

    public int locationCount = 0;

    public int currentSpeedLimit = 0;

    public int roadCategory = 0;

    public int stopCount = 0;

    public int idleCount = 0;

    public int updateCount = 0;

    public int stationIndex = 0;

    public int phoneCallCount = 0;

    public int notificationCount = 0;

    public int commentCount = 0;

    public float gForce = 0.0F;

    /**
     * Address of the current position, taken from the location broadcast or from geocoding in
     * updateTripInfo. Tracking rows store it as description, and the emergency dialog shows it.
     */
    public String currentAddress = "";

    public String lastStreet = null;

    public String routeId = null;

    public String eventId = null;

    public boolean dataLoaded = false;

    public boolean obdConnected = false;

    /**
     * The activity's view of whether the screen is on. The screen receiver sets it, and so does
     * each path that takes a wake lock. It is cleared when a radar alert ends. onResume applies
     * the theme colours only while it is true.
     */
    public boolean screenOn = true;

    public boolean isRecordingVideo = false;

    public boolean stationsLoaded = false;

    /**
     * True when the latest broadcast carried a non-zero speed limit. When it is false and no radar
     * is nearby, processLocationUpdate checks only g-force events.
     */
    public boolean speedLimitKnown = false;

    public boolean firstLocation = true;

    /**
     * Keeps the multi-station choice dialog from being offered again during the same stop. It is
     * reset when the vehicle moves with keepScreenOn set.
     */
    public boolean stationsPrompted = false;

    public boolean commentPending = false;

    public boolean overSpeedAlert = false;

    public boolean curveAlert = false;

    public boolean brakingAlert = false;

    public boolean accelerationAlert = false;

    public boolean mapReady = false;

    public int stationCount = 0;

    /**
     * Set when a refuel is accepted. Nothing here resets it, so after one accepted refuel the
     * stop-time station lookup does not run again during this activity.
     */
    public boolean refuelSaved;

    /**
     * Current speed in the broadcast's unit, or the OBD speed divided by speedFactor while OBD is
     * ready. It is compared directly with speedLimit.
     */
    public double currentSpeed;

    public float[] magneticValues;

    // Starts speech recognition so the user can dictate a comment on an issue
    public final void startVoiceComment() {
        commonFunctions.activateAllNotifications(this);
        Toast_Dynamic.informationMessage(appContext, getResources().getString(R.string.Toast_CommentIssue));
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Asks for Spanish free-form recognition with up to three candidates. showResults chooses
        // one of them by its confidence score.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "es");
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
        // initSpeechRecognition must already have created speechRecognizer. It also gave the
        // progress view a listener whose onResults calls showResults.
        speechRecognizer.startListening(intent);
    }

    /**
     * Acts only while obdReceiver is set: unregisters it, stops the reader service and sets the
     * field to null, so a second call does nothing. An unregister failure is logged and the
     * service is still stopped.
     */
    public final void stopObdService(){
        if(obdReceiver != null){
            try {
                unregisterReceiver(obdReceiver);
            }catch (Exception e){
                Log.e(TAG,e.toString());
            }
            stopService(new Intent(this, ObdReaderService.class));
            obdReceiver = null;
        }
    }

    /**
     * Tears loop recording down only while paused is true, meaning recording is on: pauses the GL
     * view, stops and releases the recorder and removes the preview. It does not clear paused.
     * Callers that end recording clear it themselves, as the loop button does.
     */
    public final void pauseRecording() {
        if(paused) {
            Log.e(TAG,"Pausing");
            if(glView !=null)
                glView.onPause();
            if(cameraRecorder!=null)
                cameraRecorder.stop();
            if(cameraRecorder!=null)
                cameraRecorder.release();
            // With the recorder set to null, the next restartCameraRecorder builds a new one
            // through initCameraRecorder, which also adds a new GLSurfaceView.
            cameraRecorder = null;
            cameraContainer.removeView(glView);
            cameraContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on each handled orientation change, from stopSensors and from onDestroy. Once
     * sensorManager is dropped, onSensorChanged gets no more readings until initSensors runs
     * again.
     */
    public final void unregisterSensorsAndReceivers(){
        if (sensorManager != null) {
            sensorManager.unregisterListener(this, magneticField);
            sensorManager.unregisterListener(this, accelerometer);
            sensorManager = null;
        }
        sensorManager = null;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. If one throws, the receivers after it in this block are skipped. The
        // notification receiver was registered with LocalBroadcastManager.
        try{
            if (tripReceiver != null) unregisterReceiver(tripReceiver);
            if (notificationReceiver != null) LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
            if (phoneReceiver != null) unregisterReceiver(phoneReceiver);

            if(this.screenStateReceiver!=null) unregisterReceiver(screenStateReceiver);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
        // The fields are set to null even when an unregister threw, so a later registerReceivers
        // creates and registers fresh receivers.
        notificationReceiver = null;
        phoneReceiver   = null;
        tripReceiver    = null;
        screenStateReceiver = null;
        sensorManager = null;
    }

    /**
     * onCreate calls it once, after the database is opened and before the views are bound. It
     * zeroes the counters, marks the trip as running, and loads the screen, parking, notification,
     * unit and fault-code preferences. It then stores the next trip number through saveTripState.
     */
    public final void resetTripValues(){
        //Set all trip values to zero, false
        prevLatitude = prevLongitude = distanceTravelled = averageSpeed = 0;
        lastSaveTime = 0;
        distance = maxSpeed = avgSpeed = 0.0;
        eventsCount = 0;
        errorEventCount = startTime = 0;
        altitude = 0;
        acceleration = 0.0;
        accelerationEvents = 0;
        brakingEvents = 0;
        alertCount = 0;
        alertCount2 = 0;
        eventCount = 0;
        curveEvents = 0;
        speedFactor = 0;
        isTripPaused = true;

        commonFunctions.updateRecordingTrip(false,this);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        keepScreenOn   = sharedPreferences.getBoolean("viaje_screenon", false);
        isScreenOn = sharedPreferences.getBoolean("viaje_screenon_lock", false);
        isResumedTrip   = sharedPreferences.getBoolean("parking", false);
        // dataLoaded holds the event-notification setting. showAlert shows the habits panel only
        // while it is true.
        dataLoaded = commonFunctions.getEventNotification(this);
        speedFactor = commonFunctions.getUnity(this);
        // isOnline still holds its default false here, because onCreate reads the ViajeOnline
        // extra later, so statusText starts as the offline text.
        statusText = isOnline? " " : "Viaje Offline";

        currentObdError = commonFunctions.getFaultCodesDriving(this);
        // The trip number comes from the database before saveTripState stores it, and onCreate
        // shows this number in its starting toast.
        tripNumber = database.getLastTripNumber();

        saveTripState(tripNumber);

        commonFunctions.updateNotificationListener(getApplicationContext(),"NotificationListener",0);
    }

    /**
     * Posts a high-importance notification that opens the workshop request screen. This happens
     * only when the fault codes held in lastAddress differ from currentObdError, ignoring line
     * breaks. onDestroy calls it right after storing the trip record's codes with
     * setPreviousObdError. Any exception is printed and swallowed.
     */
    public final void sendObdNotification(){
        try {
            if (this.currentObdError != null && this.lastAddress != null){
                String errorObd = currentObdError.replace("\n","");
                String previousError = lastAddress.replace("\n","");
                if (!errorObd.equals(previousError)) {
                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Notification channels exist from Android O on. The platform accepts creating
                    // a channel whose id already exists.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel channel = new NotificationChannel("Notificación OBD", "Notificación OBD", NotificationManager.IMPORTANCE_HIGH);
                        mNotificationManager.createNotificationChannel(channel);
                    }
                    String msg = getResources().getString(R.string.notif_obd)+" "+previousError+" al pulsar sobre la notificación podrá solicitar revisión en el taller más cercano";
                    //create the intent associated with the notification
                    Intent intent = new Intent(this, Talleres_New_Request.class);
                    PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "Notificación OBD")
                            .setSmallIcon(R.drawable.notif_launcher)
                            .setContentTitle("Error OBD detectado")
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                            .setContentText(msg)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setContentIntent(pIntent);

                    mBuilder.build().flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_NO_CLEAR;

                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if(notificationManager!=null){
                        notificationManager.notify(NOTIFICATION_BUSINESS_ERROR, mBuilder.build());
                    }
                    // After the notification, a "talleres" broadcast goes out for any receiver of
                    // that action.
                    sendBroadcast(new Intent("talleres"));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Limit on the speed change per second in checkAccelerationEvent: 1.4 or more counts an
     * acceleration, and -1.4 or less a braking. gradeSpeedViolation cases 1 and 2 grade from the
     * same 1.4 floor.
     */
    private static final double ACCEL_EVENT_THRESHOLD = 1.4;
   // Umbral fuerza G

    // Niveles devueltos por gradeSpeedViolation
    private static final int EVENT_MODERATE = 1;

    /**
     * gradeSpeedViolation returns 3 for the largest values, for example acceleration above 2.5 or
     * speed more than 40 % over the limit. EVENT_NORMAL is therefore the strongest grade and
     * EVENT_MODERATE the mildest.
     */
    private static final int EVENT_PRONOUNCIATE = 2;

    private static final int EVENT_NORMAL = 3;

    /**
     * Device address from the macPaired extra. When it is null, addTrip, addTripOBD and
     * TrackingTask use commonFunctions.getBluetoothMAC instead.
     */
    public String carId;

    /**
     * Trip distance in metres, summed from step distances by LocationStateReceiver. It is shown in
     * km and stored as trip_distance.
     */
    public double distance2;

    /**
     * Highest current speed seen in this trip, stored as max_velocity. While OBD figures are used,
     * the summary replaces it with the OBD maximum.
     */
    public double maxSpeed2;

    /**
     * Time in ms of the current location sample, from the broadcast's Time extra.
     */
    public long currentTime;

    public String currentDate2;

    public String userId;

    public String currentLabel = "";

    public String startAddress = null;

    public boolean flagE = false;

    public boolean flagF1 = false;

    /**
     * Result of the latest checkAccelerationEvent. LocationStateReceiver clears it at the start of
     * each broadcast.
     */
    public boolean accelerationDetected;

    /**
     * The base context is wrapped with the device's default language before any resource is read,
     * so strings follow that language.
     */
    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleHelper.onAttach(context, Locale.getDefault().getLanguage()));
    }

    // region Actividades

    public void StopTripTracking() {
        // Writes the trip summary when the trip closes. onDestroy posts it to the UI thread, and
        // saveTrip calls it too. It clears the running state, keeps or resets the trip number and
        // resolves the stop address. It then queues the final tracking row, scores the trip and
        // inserts the trip row.
        commonFunctions.activateAllNotifications(this);
        // Formats the last sample time with the same pattern as currentDate, so the first 10
        // characters of both are the day as dd/MM/yyyy.
        currentDate2 = DateFormat.format("dd/MM/yyyy HH:mm", new Date(lastSaveTime)).toString();
        isTripPaused = false;
        commonFunctions.updateRecordTrip(false, this);
        commonFunctions.updateStatusTrip(isTripPaused, this);

        // Asks the backend to delete the live movement entry. Coordinates are sent with at most
        // six decimals and a dot as the separator, whatever the locale's decimal mark.
        HTTP_Async.db_car_movement(this, "Delete", userId, new DecimalFormat("##.######").format(currentLatitude).replace(",", "."), new DecimalFormat("##.######").format(currentLongitude).replace(",", "."), currentTime, commonFunctions.getVehicleModel(appContext), "stop");
        Toast_Dynamic.informationMessage(this, getResources().getString(R.string.Toast_endTrip));
        try{
            // The trip number restarts at 1 when the stop day differs from the day in currentDate. If
            // currentDate is null, the comparison throws and the catch keeps tripNumber.
            if (!currentDate.substring(0, 10).equals(currentDate2.substring(0, 10))) {
                saveTripState(1);
            } else {
                saveTripState(tripNumber);
            }
        } catch (Exception ex){
            ex.printStackTrace();
            saveTripState(tripNumber);
        }

        // The duration becomes whole seconds by long division before the double division. Example:
        // 1 500 m over 90 500 ms gives 1 500 / 90 ≈ 16.7.
        if (counter > 0 && startTime != lastSaveTime) {
            avgSpeed = distance2 / ((lastSaveTime - startTime) / 1000);

            // A zero coordinate means there is no current fix. The best last known location is
            // used, or else the previous sample's position.
            if (currentLatitude == 0 || currentLongitude == 0) {
                LatLng lastSavedLocation = commonFunctions.getBestLastKnownLocationLatLng(this);
                if (lastSavedLocation != null) {
                    currentLatitude = lastSavedLocation.latitude;
                    currentLongitude = lastSavedLocation.longitude;
                } else {
                    currentLatitude = prevLatitude;
                    currentLongitude = prevLongitude;
                }
            }
            stopCountry = "";
            addresses = commonFunctions.getAddress(this, currentLatitude, currentLongitude);

            if (addresses != null) {
                if (addresses.size() > 0) {
                    // Keeps the first two comma-separated parts of the geocoded address line. A
                    // line without commas is used whole.
                    if (addresses.get(0).getAddressLine(0).contains(",")) {
                        String[] addressArr = addresses.get(0).getAddressLine(0).split(",");
                        stopAddress = addressArr[0] + ", " + addressArr[1];
                    } else {
                        stopAddress = addresses.get(0).getAddressLine(0);
                    }
                    stopCountry = addresses.get(0).getLocality();
                } else {
                    if (address != null && !address.equals("") && !address.equals(" ")) {
                        stopAddress = address;
                    } else {
                        stopAddress = destinationLabel;
                    }
                }
            } else {
                if (address != null && !address.equals("") && !address.equals(" ")) {
                    stopAddress = address;
                } else {
                    stopAddress = destinationLabel;
                }
            }
            addressText.setTextColor(ContextCompat.getColor(this, R.color.color_primary_dark));
            addressText.setText(address);
        }
        // A non-blank address replaces the stop address and empties the stop country. Otherwise
        // address takes the stop address.
        if (address != null && !address.equals("") && !address.equals(" ")) {
            stopAddress = address;
            stopCountry = "";
        } else {
            address = stopAddress;
        }

        // The closing row carries the last sample time, the previous position, the finish event
        // code, the stop address and the sequence counter + 1. Every measure in it is 0.
        String EVENT_STOP = commonFunctions.eventcode(getResources().getString(R.string.event_finish), appContext);
        new TrackingTask(lastSaveTime, prevLatitude, prevLongitude, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, EVENT_STOP, 0, stopAddress, (counter+1), "").execute();
        // errorEventCount is the sum of five event counters. It is passed to addTrip as
        // errorEvents.
        errorEventCount = accelerationEvents + brakingEvents + eventCount + alertCount + alertCount2;

        // The score and efficiency come from the device-side counters before the OBD counts are
        // added below, so those counts are not included.
        double driverScore = commonFunctions.calculateTotalScore(false, eventCount, accelerationEvents, alertCount, alertCount2, brakingEvents, curveEvents, eventsCount);
        double tripEfficiency = commonFunctions.calculateEfficiency(this, currentDate, tripNumber, userId);

        // OBD figures are used only while flagF1 is set. stopObdWithWarning clears it.
        if (flagF1 && obdReceiver != null && tripRecord != null) {
            accelerationEvents +=  tripRecord.getmRapidAccTimes();
            brakingEvents += tripRecord.getmRapidDeclTimes();
            // The OBD maximum speed is truncated to an int before it is divided by speedFactor.
            maxSpeed2 = tripRecord.getSpeedMax().intValue()/speedFactor;
            distance2 = tripRecord.getmDistanceTravel()*1000.0F;
        }

        addTrip(userId, tripNumber, startTime, lastSaveTime, startAddress, stopAddress, startCountry,
                stopCountry, distance2, eventsCount, errorEventCount, maxSpeed2, avgSpeed, accelerationEvents, brakingEvents,
                eventCount, alertCount, alertCount2, driverScore, tripEfficiency, 0);

        commonFunctions.removeGPSdata(this);

        commonFunctions.notificationEndTrip(this);
    }

    /**
     * Used when the OBD link keeps failing. It clears flagF1 so the summary ignores OBD figures,
     * stops the reader and shows a warning. An error toast is added when the control layout is not
     * visible.
     */
    public final void stopObdWithWarning(String text) {
        flagF1 = false;
        stopObdService();
        Toast_Dynamic.warningMessage(this, text);
        if (controlLayout.getVisibility() != View.VISIBLE) {
            Toast_Dynamic.errorMessage(this, text);
        }
    }

    // endregion

    // region Sensores y Eventos

    public final boolean checkAccelerationEvent(double val) {
        // Classifies one acceleration value: 1.4 or more counts an acceleration and -1.4 or less a
        // braking, each with a graded event code in currentLabel and the habits panel. Example:
        // 2.0 grades 2 (from 1.9 to 2.5) and -1.5 grades 1 (from -1.4 to -1.7). The result is also
        // kept in accelerationDetected.
        boolean detected = true;
        if (val >= ACCEL_EVENT_THRESHOLD) {
            accelerationEvents++;
            // Grading reads the acceleration field rather than val. processLocationUpdate passes
            // that same field, so both agree on that path.
            eventLevel = gradeSpeedViolation(acceleration, 0.0, 1);
            switch (eventLevel) {
                case EVENT_MODERATE:
                    currentLabel = commonFunctions.eventcode(getResources().getString(R.string.event_aceleration_moderate), appContext);
                    break;
                case EVENT_PRONOUNCIATE:
                    currentLabel = commonFunctions.eventcode(getResources().getString(R.string.event_aceleration_pronunciate), appContext);
                    break;
                case EVENT_NORMAL:
                    currentLabel = commonFunctions.eventcode(getResources().getString(R.string.event_aceleration), appContext);
                    break;
            }
            // Type 1 shows accelerationEvents, already incremented above, as the panel count.
            showAlert(getResources().getString(R.string.aceleracion), 1);
        } else if (val <= -ACCEL_EVENT_THRESHOLD) {
            brakingEvents++;
            eventLevel = gradeSpeedViolation(acceleration, 0.0, 2);
            switch (eventLevel) {
                case EVENT_MODERATE:
                    currentLabel = commonFunctions.eventcode(getResources().getString(R.string.event_breaking_moderate), appContext);
                    break;
                case EVENT_PRONOUNCIATE:
                    currentLabel = commonFunctions.eventcode(getResources().getString(R.string.event_breaking_pronunciate), appContext);
                    break;
                case EVENT_NORMAL:
                    currentLabel = commonFunctions.eventcode(getResources().getString(R.string.event_breaking), appContext);
                    break;
            }
            // Type 2 shows brakingEvents, already incremented above, as the panel count.
            showAlert(getResources().getString(R.string.frenado), 2);
        } else {
            detected = false;
        }
        accelerationDetected = detected;
        return detected;
    }

    /**
     * Runs only while the speed is over the limit and a sharp turn was detected. The excess is
     * graded with case 4: 130 against a limit of 100 is (130 − 100)/130 ≈ 23 %, grade 1, which
     * gives the plain overspeed-turn code. Grades 2 and 3 switch to the g-force code when the turn
     * grade is above 1. Grade 0 records nothing.
     */
    public final void checkGyreEvent() {
        int overSpeedResult = gradeSpeedViolation(currentSpeed, speedLimit, 4);
        int gyreResult;

        if (currentSpeed >= 11.11){ // 40 km/h
            // Above 40 km/h the larger of gForceEstimate and gyroRate is graded. Below it, only
            // gForceEstimate is graded.
            double maxAxis = (gForceEstimate > gyroRate) ? gForceEstimate : gyroRate;
            gyreResult = gradeSpeedViolation(maxAxis, 0.0, 5);
        } else {
            gyreResult = gradeSpeedViolation(gForceEstimate, 0.0, 5);
        }
        // eventLevel keeps the speed grade, not the turn grade, for the tracking row.
        eventLevel = overSpeedResult;
        switch (overSpeedResult) {
            case EVENT_MODERATE:
                currentLabel = commonFunctions.eventcode(getResources().getString(R.string.event_overspeed_gyre), appContext);
                alertCount++;
                showAlert(getResources().getString(R.string.giros), 4);
                break;
            case EVENT_PRONOUNCIATE:
            case EVENT_NORMAL:
                if (gyreResult > EVENT_MODERATE) {
                    currentLabel = commonFunctions.eventcode(getResources().getString(R.string.event_overspeed_gforce_gyre), appContext);
                } else {
                    currentLabel = commonFunctions.eventcode(getResources().getString(R.string.event_overspeed_gyre), appContext);
                }
                alertCount++;
                showAlert(getResources().getString(R.string.giros), 4);
                break;
        }
    }

    /**
     * Alerts are raised only when disableAlarms is true. Each level also needs a minimum
     * gForceEstimate of 1.6, 1.8 or 2.0, even when the level came from gyroRate.
     */
    public final void checkGForceEvent(boolean disableAlarms) {

        // At or below 8.33 nothing is checked, and currentLabel keeps the value it had.
        if (currentSpeed > 8.329999923706055) {
            // The label is cleared first, so a graded level that fails its g-force check leaves
            // it empty.
            currentLabel = "";
            double maxAxis = (gForceEstimate > gyroRate) ? gForceEstimate : gyroRate;
            // Example: gForceEstimate 1.7 and gyroRate 1.9 grade 2 from the larger value. Level 2
            // needs a gForceEstimate of at least 1.8, so nothing is raised and the label stays
            // empty.
            eventLevel = gradeSpeedViolation(maxAxis, 0.0, 5);

            switch (eventLevel) {
                case EVENT_MODERATE:
                    if (disableAlarms && gForceEstimate >= 1.6) {
                        currentLabel = commonFunctions.eventcode(getResources().getString(R.string.event_gyre_gforce_overspeed_moderate), appContext);
                        alertCount2++;
                        showAlert(getResources().getString(R.string.giros), 4);
                    }
                    break;
                case EVENT_PRONOUNCIATE:
                    if (disableAlarms && gForceEstimate >= 1.8) {
                        currentLabel = commonFunctions.eventcode(getResources().getString(R.string.event_gyre_gforce_overspeed_pronunciate), appContext);
                        alertCount2++;
                        showAlert(getResources().getString(R.string.giros), 4);
                    }
                    break;
                case EVENT_NORMAL:
                    if (disableAlarms && gForceEstimate >= 2.0) {
                        currentLabel = commonFunctions.eventcode(getResources().getString(R.string.event_gyre_gforce_overspeed), appContext);
                        alertCount2++;
                        showAlert(getResources().getString(R.string.giros), 4);
                    }
                    break;
            }
        }
    }

    // endregion

    // region SpeechRecognition

    public final void stopSpeechRecognition() {
        // Clears calibrated and hides the progress animation. isListening is left unchanged here;
        // showResults clears it.
        calibrated = false;

        speechProgressView.stop();
        speechProgressView.setVisibility(View.INVISIBLE);
    }

    // endregion

    // region BBDD

    public void addTrip(String user, int trip_number, long ms_start, long ms_stop, String startAddress,
                        String stopAddress, String startCountry, String stopCountry, double trip_distance,
                        long events, long errorEvents, double max_velocity, double avg_velocity,
                        int total_aceleration_event, int total_breaking_event, int total_limitspeed_event,
                        int total_gyre_event, int total_traffic_event, double evaluation_trip,
                        double efficiency, int favorite) {

        // Inserts one trip summary row with pendiente_insercion set to 1, with both times
        // formatted dd/MM/yyyy HH:mm:ss. total_curves comes from the curveEvents field rather than
        // from a parameter. Any failure is printed and no row is written.
        try {
            String start_time = DateFormat.format("dd/MM/yyyy HH:mm:ss", new Date(ms_start)).toString();
            String stop_time = DateFormat.format("dd/MM/yyyy HH:mm:ss", new Date(ms_stop)).toString();
            ContentValues insertValues = new ContentValues();
            insertValues.put("user", user);
            insertValues.put("car_id", (this.carId != null) ? this.carId : commonFunctions.getBluetoothMAC(this));
            insertValues.put("trip_number", String.valueOf(trip_number));
            insertValues.put("start_time", start_time);
            insertValues.put("stop_time", stop_time);
            // The stop address column is spelled "stop_adress".
            insertValues.put("start_address", startAddress);
            insertValues.put("stop_adress", stopAddress);
            insertValues.put("start_country", startCountry);
            insertValues.put("stop_country", stopCountry);
            insertValues.put("trip_distance", trip_distance);
            insertValues.put("events", events);
            insertValues.put("error_events", errorEvents);
            insertValues.put("max_velocity", max_velocity);
            insertValues.put("avg_velocity", avg_velocity);
            insertValues.put("total_aceleration_event", total_aceleration_event);
            insertValues.put("total_breaking_event", total_breaking_event);
            insertValues.put("total_limitspeed_event", total_limitspeed_event);
            insertValues.put("total_gyre_event", total_gyre_event);
            insertValues.put("total_traffic_event", total_traffic_event);
            insertValues.put("total_curves", curveEvents);
            insertValues.put("evaluation_trip", evaluation_trip);
            insertValues.put("efficiency", efficiency);
            insertValues.put("favorite", favorite);
            insertValues.put("pendiente_insercion", 1);
            getContentResolver().insert(Contract.CONTENT_TABLE_INFO_TRIPS, insertValues);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Inserts this trip's OBD figures from tripRecord into the OBD trips table, keyed by user, car
     * and trip number as in addTrip. tripRecord must not be null. onDestroy calls it only then,
     * and only with more than one sample. Unlike addTrip, exceptions reach the caller.
     */
    public void addTripOBD(String user, int trip_number, long ms_start, long ms_stop) {
        String start_time = DateFormat.format("dd/MM/yyyy HH:mm:ss", new Date(ms_start)).toString();
        String stop_time = DateFormat.format("dd/MM/yyyy HH:mm:ss", new Date(ms_stop)).toString();
        ContentValues insertValues = new ContentValues();
        insertValues.put("user", user);
        insertValues.put("car_id", (this.carId != null) ? this.carId : commonFunctions.getBluetoothMAC(this));
        insertValues.put("trip_number", String.valueOf(trip_number));
        insertValues.put("start_time", start_time);
        insertValues.put("stop_time", stop_time);
        insertValues.put("DrivingDistance", tripRecord.getmDistanceTravel());
        insertValues.put("DrivingDuration", tripRecord.getDrivingDuration());
        insertValues.put("IdleDrivingDuration", tripRecord.getIdlingDuration());
        insertValues.put("MaxSpeed", tripRecord.getSpeedMax());
        insertValues.put("MaxRPM", tripRecord.getEngineRpmMax());
        insertValues.put("Acelerations", tripRecord.getmRapidAccTimes());
        insertValues.put("Brakes", tripRecord.getmRapidDeclTimes());
        insertValues.put("FaultCodes", tripRecord.getmFaultCodes());
        insertValues.put("DrivingFuelConsumption", tripRecord.getmDrivingFuelConsumption());
        insertValues.put("IdleFuelConsumption", tripRecord.getmIdlingFuelConsumption());
        insertValues.put("GasCost", tripRecord.getmGasCost());
        insertValues.put("co2", tripRecord.calculateCO2FromConsumption());
        insertValues.put("pendiente_insercion", 1);
        getContentResolver().insert(Contract.CONTENT_TABLE_INFO_TRIPS_OBD, insertValues);
    }

    // endregion

    public final void showSocialMessage(int number, String message) {
        // Speaks a short message for an intercepted notification and shows the matching app icon
        // in the bottom panel. The code comes from the broadcast's Notification Code extra. Codes
        // 5 and 6 share a branch, and any other code, including the default -1, changes nothing.
        switch (number) {
            case 1:
                playNotification("Mensaje Feizbuk");
                appInterceptedIcon.setImageResource(R.drawable.facebook_logo);
                break;
            case 2:
                playNotification("Mensaje guasap de " + message);
                appInterceptedIcon.setImageResource(R.drawable.whatsapp_logo);
                break;
            case 3:
                playNotification("Mensaje instagram");
                appInterceptedIcon.setImageResource(R.drawable.instagram_logo);
                break;
            case 4:
                playNotification("Mensaje gmail");
                appInterceptedIcon.setImageResource(R.drawable.gmail_logo);
                break;
            case 5:
            case 6:
                playNotification("Mensaje escaip de " + message);
                appInterceptedIcon.setImageResource(R.drawable.skype_logo);
                break;
            case 7:
                playNotification("Mensaje mesenller de " + message);
                appInterceptedIcon.setImageResource(R.drawable.facebook_messenger_icon);
                break;
            case 8:
                playNotification("Mensaje telegram de " + message);
                appInterceptedIcon.setImageResource(R.drawable.telegram_logo);
                break;
            default:
                break;
        }
    }

    // Rumbo entre dos puntos, relativo a la orientación guardada en bearing
    public float bearingDirection(double lat1, double lon1, double lat2, double lon2) {
        // Computes the initial great-circle bearing to the second point, 0 to 360 clockwise from
        // north, then subtracts the heading in bearing and wraps the result into 0–360. Examples:
        // a target at 90 with heading 30 gives (360 − 30) + 90 − 360 = 60; a target at 10 with
        // heading 350 gives (360 − 350) + 10 = 20.
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        double dx = Math.toRadians(lon2 - lon1);
        double y = Math.sin(dx) * Math.cos(phi2);
        double x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(dx);
        float bearingN = (float) (Math.toDegrees(Math.atan2(y, x)) + 360.0) % 360.0F;
        if (bearingN < bearing) {
            return (float) (360.0 - bearing) + bearingN;
        } else {
            return (float) (360.0 - bearing) + bearingN - 360.0F;
        }
    }

    /**
     * Shows in the station panel how many days ago the last refuel was. Nothing changes when
     * checkLastRefueling returns 0 or less, and a value of 1 uses the singular day label.
     */
    public final void showLastRefueling()
    {
        long checkLastRefueling = commonFunctions.checkLastRefueling(this);
        if (checkLastRefueling > 0){
            String names;
            if (checkLastRefueling<2){
                names = " "+getResources().getString(R.string.txt_dia);
            }else{
                names = " "+getResources().getString(R.string.txt_dias);
            }
            TextView edText_dif = findViewById(R.id.dif_time);
            edText_dif.setText(getResources().getString(R.string.refueling_update)+ " "+String.valueOf(checkLastRefueling)+ names);
        }
    }

    public double speedUnitFactor;

    public double prevSpeed;

    /**
     * Marker move animation. updateCarPosition and refreshCarView cancel it before starting
     * another, so only one runs at a time.
     */
    public ValueAnimator pulseAnimator;

    /**
     * Speed limit of the previous broadcast, used as the limit while offline. A stopped broadcast
     * with no limit keeps the previous value.
     */
    public double defaultSpeedLimit;

    public double tripDistance;

    public boolean dataSent;

    public ImageView faultCodeIcon;

    public double prevBearing;

    public double eventLatitude;

    public double eventLongitude;

    /**
     * Metres between the current and the previous sample. It is 0 on the first sample and whenever
     * the position did not change; 0 selects the stopped branch in LocationStateReceiver.
     */
    public double stepDistance;

    public boolean gyreDetected;

    /**
     * Accuracy from the broadcast. isSharpTurn measures angles only when it is 16 or better.
     */
    public double gpsAccuracy;

    public TextView secondaryText;

    /**
     * Smallest bearing difference between the last two samples, stored as angle in tracking rows.
     */
    public double bearingChange;

    public int accelerationEventCount;

    public int curveEventCount;

    public int brakingEventCount;

    public long movementStartTime;

    public int gpsGoodCount;

    public int brakingCounter = 0;

    /**
     * Limits the fault-code icon animation to one run per activity.
     */
    public int faultCodeAlertCount = 0;

    /**
     * Sunrise and sunset strings from the sunrise-sunset response. onMapReady skips the request
     * once either one is set.
     */
    public String sunriseTime = null;

    public String sunsetTime = null;

    public boolean noStationsFound = false;

    public boolean darkModeActive = false;

    /**
     * updateTripInfo shows speed and distance while this is false, and checks the fault codes
     * instead while it is true.
     */
    public boolean isNotificationShown = false;

    public boolean radarNearby = false;

    public boolean isFirstStop = true;

    public boolean themeRefreshPending = false;

    public boolean themeEnabled = false;

    public int accelerometerCount = 0;

    // _________________________ Función para mostrar alerta con marcador y voz __________________
    public final void showAlertMarker(final LatLng currentPoint, String type, String alertMsg) {
        // Adds a marker for a radar type, or for "alerta" a marker chosen by the first keyword
        // found in the message. alertMarker then drops from the top edge of the screen to the
        // point over 400 ms. An "alerta" message without a known keyword adds no marker.
        final BitmapDescriptor bitmap;
        boolean draw = false;

        Log.i(TAG, "mensaje: " + alertMsg);
        switch (type) {

            case "radar":
                alertMarker = googleMap.addMarker(
                        new MarkerOptions()
                                .snippet(commonFunctions.getModel(Viajes_Record_Viaje.this) + " " +
                                        commonFunctions.getVehicleModel(Viajes_Record_Viaje.this))
                                .visible(true)
                                .position(currentPoint)
                                .icon(BitmapDescriptorFactory.
                                        fromResource(R.drawable.radar)));

                break;

            case "radarCA":
                alertMarker = googleMap.addMarker(
                        new MarkerOptions()
                                .snippet(commonFunctions.getModel(Viajes_Record_Viaje.this) + " " +
                                        commonFunctions.getVehicleModel(Viajes_Record_Viaje.this))
                                .visible(true)
                                .position(currentPoint)
                                .icon(BitmapDescriptorFactory.
                                        fromResource(R.drawable.posible_radar)));

                break;

            case "radarTU":
                alertMarker = googleMap.addMarker(
                        new MarkerOptions()
                                .snippet(commonFunctions.getModel(Viajes_Record_Viaje.this) + " " +
                                        commonFunctions.getVehicleModel(Viajes_Record_Viaje.this))
                                .visible(true)
                                .position(currentPoint)
                                .icon(BitmapDescriptorFactory.
                                        fromResource(R.drawable.radar_tunel)));

                break;
            case "radarPN":
                alertMarker = googleMap.addMarker(
                        new MarkerOptions()
                                .snippet(commonFunctions.getModel(Viajes_Record_Viaje.this) + " " +
                                        commonFunctions.getVehicleModel(Viajes_Record_Viaje.this))
                                .visible(true)
                                .position(currentPoint)
                                .icon(BitmapDescriptorFactory.
                                        fromResource(R.drawable.punto_negro)));
                break;

            case "alerta":
                    // Keywords are tested in this order and the first match wins, so "accidente
                    // con radar" gets the accident icon. sendRoadEvent lower-cases the text before
                    // calling.
                    if (alertMsg.contains("atasco")) {
                        bitmap=BitmapDescriptorFactory.
                                fromResource(R.drawable.atasco);
                        draw=true;
                    }

                    else if (alertMsg.contains("accidente")) {
                        bitmap=BitmapDescriptorFactory.
                                fromResource(R.drawable.accidente);

                        draw=true;
                    }

                    else if (alertMsg.contains("radar")) {
                        bitmap=BitmapDescriptorFactory.
                                fromResource(R.drawable.radar);

                        draw=true;
                    }

                    else if (alertMsg.contains("incendio")) {
                        bitmap=BitmapDescriptorFactory.
                                fromResource(R.drawable.fuego);

                        draw=true;
                    }

                    else if (alertMsg.contains("policía")) {
                        bitmap=BitmapDescriptorFactory.
                                fromResource(R.drawable.policia);

                        draw=true;
                    }

                    else if (alertMsg.contains("emergencia") ||
                            alertMsg.contains("112") ||
                            alertMsg.contains("unounodos") ||
                            alertMsg.contains("uno uno dos")) {
                        bitmap=BitmapDescriptorFactory.
                                fromResource(R.drawable.ambulancia);

                        // Cuando se produce una alerta del tipo ambulancia, se muestra el botón de llamar al 112
                        show112button();
                        draw=true;
                    } else {
                        bitmap=null;
                    }

                    if (draw) {
                        alertMarker = googleMap.addMarker(
                                new MarkerOptions()
                                        .visible(true)
                                        .icon(bitmap)
                                        .position(currentPoint));
                    }

                break;

        }

        // Animate marker after creating it in map: it drops from the top edge of the screen
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = googleMap.getProjection();
        Point startPoint = proj.toScreenLocation(currentPoint);
        // Setting y to 0 keeps the point's screen x and moves it to the top edge, which is where
        // the drop starts.
        startPoint.y = 0;
        final LatLng startPosition2 = proj.fromScreenLocation(startPoint);
        final long duration = 400;
        final Interpolator interpolator = new LinearInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    long elapsed = SystemClock.uptimeMillis() - start;
                    float t = interpolator.getInterpolation((float) elapsed / duration);
                    double lng = t * currentPoint.longitude + (1 - t) * startPosition2.longitude;
                    double lat = t * currentPoint.latitude + (1 - t) * startPosition2.latitude;

                    // The position is updated about every 10 ms on the marker returned by
                    // getAlertMarker. At 200 ms elapsed, t is 0.5, halfway between the top-edge
                    // point and currentPoint.
                    getAlertMarker(Viajes_Record_Viaje.this).setPosition(new LatLng(lat, lng));

                    if (t < 1.0) {
                        handler.postDelayed(this, 10);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    //___________________________ Función para actualizar posición del vehículo __________________
    public final void updateCarPosition() {

        // Replaces the car marker at the current position, rotated by the heading from the
        // previous sample to the current one, then lets refreshCarView animate it. processMovement
        // calls it after processLocationUpdate, while prevLatitude and prevLongitude still hold
        // the previous sample.
        navigationButton.setImageDrawable(getBaseContext().getDrawable(R.drawable.navigation_clic));

        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }

        // The animated value from 0 to 100 is never read. Each frame over the 150 ms sets the top
        // map padding to 75 dp when getScreenOrientation is 2, and to 350 dp otherwise.
        ValueAnimator paddingAnimator = ValueAnimator.ofInt(0, 100);
        paddingAnimator.setDuration(150);
        paddingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int height;
                if (getScreenOrientation(Viajes_Record_Viaje.this) == 2) {
                    height = commonFunctions.dp2px(75, Viajes_Record_Viaje.this);
                } else {
                    height = commonFunctions.dp2px(350, Viajes_Record_Viaje.this);
                }

                getGoogleMap(Viajes_Record_Viaje.this).setPadding(0, height, 0, 0);
            }
        });

        paddingAnimator.start();

        // Removing the old marker first keeps only one car marker on the map.
        if (currentMarker != null) {
            currentMarker.remove();
        }

        // computeHeading returns degrees from north between −180 and 180, and the value is used
        // directly as the marker rotation.
        currentMarker = googleMap.addMarker(
                new MarkerOptions()
                        .snippet(commonFunctions.getModel(Viajes_Record_Viaje.this) + " " +
                                commonFunctions.getVehicleModel(Viajes_Record_Viaje.this))
                        .visible(true)
                        .position(new LatLng(currentLatitude, currentLongitude))
                        .rotation((float)  SphericalUtil.computeHeading(new LatLng(prevLatitude, prevLongitude),
                                                                        new LatLng(currentLatitude, currentLongitude)) )
                        .icon(BitmapDescriptorFactory.
                                fromResource(R.drawable.auto_north)));

        refreshCarView();
    }

    /**
     * Stores the stations within 25 of the current position in serviceStations. When there are
     * none, closingTrip is set before finish so that onDestroy saves the trip. onActivityResult
     * and a close_activity intent call it.
     */
    public final void loadNearbyGasStations() {
        // Sin estaciones de servicio en un radio de 25 se cierra la pantalla
        if ((serviceStations = database.getEstacionesWithinArea(currentLatitude, currentLongitude, 25)).isEmpty()) {
            closingTrip = true;
            finish();
        }

    }

    //_________________________________ Location Update Handler ___________________________________
    public final void processLocationUpdate() {

        // Runs for each sample that moved, through processMovement. While offline, the previous
        // broadcast's address and limit stand in for the current ones. Acceleration is checked
        // first; only when it raised nothing are turns, speeding and g-force looked at. A tracking
        // row is then written when the position changed, and the maximum speeds are updated.
        if (!isOnline) {
            addressText.setText(destinationLabel);
            speedLimit = defaultSpeedLimit;
        }

        if (!(accelerationDetected = checkAccelerationEvent(acceleration))) {
            // detectGyre also adds to curveEvents for changes of 18 degrees or more, whatever is
            // decided afterwards.
            gyreDetected = detectGyre(prevBearing, bearing, gpsAccuracy);
            // Example: bearings 350 and 10 give |20 − 180| = 160, then 180 − 160 = 20 degrees.
            bearingChange = angleDifference(prevBearing, bearing);

            // Condición normal
            if (!speedLimitKnown && !radarNearby) {
                checkGForceEvent(gyreDetected);
            }
            // Condición exceso de velocidad
            else if (currentSpeed > speedLimit) {
                // This branch is reached only while a speed limit is known or a radar is nearby. A
                // speeding event needs more than 5 % over the limit: with a limit of 100, a speed
                // of 104 records nothing and 106 does. Between the limit and that margin, only a
                // gyre is checked.
                if (gyreDetected) {
                    checkGyreEvent();
                } else if (currentSpeed > speedLimit * 1.05D) {
                    eventCount++;
                    // Se agrega evento de detección exceso velocidad
                    currentLabel = commonFunctions.eventcode(getResources()
                            .getString(R.string.event_limitspeed), appContext);
                    eventLevel = gradeSpeedViolation(currentSpeed, speedLimit, 3);
                    showAlert(getResources().getString(R.string.velocidad), 3);
                }
            }
            // Condición Baja Velocidad
            else if (currentSpeed < 25) {
                // This branch is also reached only with a speed limit known or a radar nearby, and
                // only when the speed is not above the limit.
                checkGForceEvent(gyreDetected);
            }

            // El evento se registra en el punto medio entre la posición anterior y la actual
            if (gyreDetected && currentLabel.length() > 1) {
                // Example: moving from 40.0000 to 40.0010 places the event at 40.0005.
                eventLatitude = prevLatitude + (currentLatitude - prevLatitude) / 2D;
                eventLongitude = prevLongitude + (currentLongitude - prevLongitude) / 2D;

                new TrackingTask(currentTime, eventLatitude, eventLongitude, currentSpeed, speedLimit,
                        stepDistance, gpsAccuracy, altitude, satellites, acceleration,
                        bearingChange, gForceEstimate, bearing, elapsedSeconds <= 7L && elapsedSeconds > 4L ?
                        currentLabel : "", elapsedSeconds <= 7L && elapsedSeconds > 4L ?
                        eventLevel : 0,
                        currentAddress, counter, statusText).execute();
                // The label and level are cleared, so the ordinary row written next does not
                // repeat the event.
                currentLabel = "";
                eventLevel = 0;
            }
        }

        statusText = (!isOnline ? getResources().getString(R.string.db_TripOffline) : statusText);

        // A row is written only when latitude and longitude both differ from the previous sample.
        if (prevLatitude != currentLatitude && prevLongitude != currentLongitude) {
            new TrackingTask(currentTime, currentLatitude, currentLongitude, currentSpeed,
                    speedLimit, stepDistance, gpsAccuracy,
                    altitude, satellites, acceleration,
                    bearingChange, gForceEstimate, bearing, elapsedSeconds <= 7L && elapsedSeconds > 4L ?
                    currentLabel : "", elapsedSeconds <= 7L && elapsedSeconds > 4L ?
                    eventLevel : 0,
                    currentAddress, counter, statusText).execute();

        }

        // Running maxima of the current speed. maxSpeed2 is the one stored with the trip.
        maxSpeed = currentSpeed > maxSpeed ? currentSpeed : maxSpeed;
        maxSpeed2 = currentSpeed > maxSpeed2 ? currentSpeed : maxSpeed2;
        brakingCounter = 0;

        // Para encontrar las eess en la ruta:
        if (alarmEnabled) {
            // With hasOrder false, each call reloads and sorts the stations, so both slots are
            // painted from a fresh list on every sample.
            paintInfoEESS(currentLatitude, currentLongitude, 0, false);
            paintInfoEESS(currentLatitude, currentLongitude, 1, false);
        }
    }

    //___________________________ Aviso de batería agotada ___________________
    public final void showNoBatteryDialog() {
        // Speaks and shows a non-cancelable battery warning at 6/7 of the screen width. After one
        // second a Timer thread dismisses it, cancels the Timer and closes the trip through
        // closeTrip.
        commonFunctions.PlayAudio(this, getResources().getString(R.string.dialog_no_battery_message), false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogThemeException);
        builder.setTitle(R.string.dialog_no_battery);
        builder.setIcon(R.drawable.no_battery)
                .setMessage(R.string.dialog_no_battery_message).setCancelable(false);
        final AlertDialog dialog = builder.create();
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        dialog.show();
        dialog.getWindow().setLayout(widthPixels * 6 / 7, ViewGroup.LayoutParams.WRAP_CONTENT);

        // El diálogo se cierra al cabo de un segundo
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dialog.dismiss();
                timer.cancel();
                closeTrip(Viajes_Record_Viaje.this);
            }
        }, 1000L);
    }

    /**
     * Picks the light style (0) between sunrise and sunset and the dark style (1) otherwise, then
     * recenters on the current position. Times arrive as "hh:mm:ss a" in English, for example
     * "7:12:05 AM" becomes "07:12:05". A parse failure, such as a null sunriseTime, applies the
     * light style without counting in queryCount.
     */
    public final void updateMapStyleByTime() {
        if (queryCount < 2) {
            try {
                String stopTime;

                SimpleDateFormat stringformat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                SimpleDateFormat systemformat = new SimpleDateFormat("hh:mm:ss a", Locale.ENGLISH);

                Date startTime = systemformat.parse(sunriseTime);
                stopTime = stringformat.format(systemformat.parse(sunsetTime));
                String startText = stringformat.format(startTime);
                String nowText = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());

                try {
                    // Customise the styling of the base map depending on the time of day.
                    if (commonFunctions.isTimeBetweenTwoTime(
                            startText, stopTime, nowText)) {

                        mapStyleManager.updateMapStyle(0);

                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(currentLatitude, currentLongitude)));
                        queryCount += 1;

                    } else {

                        // clear removes every marker and shape from the map before the dark style
                        // is applied. The next updateCarPosition adds a new car marker.
                        googleMap.clear();
                        mapStyleManager.updateMapStyle(1);

                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(currentLatitude, currentLongitude)));
                        queryCount += 1;
                    }

                } catch (Resources.NotFoundException e1) {
                    // Oops, looks like the map style resource couldn't be found!
                    Log.e(TAG, "Can't find style. Error: ", e1);

                }
            } catch (Exception p) {
                mapStyleManager.updateMapStyle(0);
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(currentLatitude, currentLongitude)));
                p.printStackTrace();
            }
        }
    }

    /**
     * Only the light theme sets colours; while darkModeActive is true it just clears
     * themeRefreshPending. With themeEnabled only the panel and the address are recoloured.
     * Otherwise speed and distance also get the grey colour.
     */
    public final void applyThemeColors() {
        if(themeEnabled) {
            if (!darkModeActive) {
                alertPanel.setBackgroundColor(getResources().getColor(R.color.color_background));
                addressText.setTextColor(getResources().getColor(R.color.color_primary_dark));

            } else {
                themeRefreshPending = false;
            }
        }
        else if(!darkModeActive)
        {
            alertPanel.setBackgroundColor(getResources().getColor(R.color.color_background));

            addressText.setTextColor(getResources().getColor(R.color.material_blue_grey_700));
            distanceText.setTextColor(getResources().getColor(R.color.material_blue_grey_700));
            speedText.setTextColor(getResources().getColor(R.color.material_blue_grey_700));
        }
        else
        {
            themeRefreshPending = false;
        }

    }

    /**
     * The configuration orientation is 1 for portrait and 2 for landscape.
     * onScreenOrientationChanged runs only when it differs from lastOrientation, which is then
     * updated.
     */
    public final void checkOrientationChange() {
        int orientation = getResources().getConfiguration().orientation;

        if (orientation != lastOrientation) {
            onScreenOrientationChanged(orientation);
            lastOrientation = orientation;
        }
    }

    // Devuelve la ruta del fichero de grabación, borrando antes cualquier fichero previo con el mismo nombre
    public String getRecordFileName(int recordNumber) {
        // Example: file number 3 gives .../ObnoVia/Recorded_Trip_3.mp4. The five names are reused,
        // so each cycle overwrites the file recorded about five minutes earlier.
        String fileName = tripFile + "/Recorded_Trip_" + recordNumber + ".mp4";
        try {
            File file = new File(fileName);
            // Deletion is tried by path, then by canonical path, then among the app's private
            // files by name. Failures are only logged.
            file.delete();
            if (file.exists()) {
                file.getCanonicalFile().delete();
                if (file.exists()) {
                    getApplicationContext().deleteFile(file.getName());
                }
            }
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
        Log.i(TAG, "File Name: " + fileName);
        return fileName;
    }

    /**
     * updateTripStatus calls it with counter, which is 1 on the first sample; processMovement
     * calls it with 0. With 1 and a network it resolves the start address, writes the start
     * tracking row, announces the start and copies the sample into the prev fields. Every call
     * then refreshes the address and either the speed and distance or the fault-code icon.
     */
    public final void updateTripInfo(int statusTrip) {
        final DecimalFormat scanfVelocidad = new DecimalFormat("##.######");
        Address addressPoint;

        Log.i(TAG, "Contador: " + counter);

        if (statusTrip == 1) {

            if(isOnline) {
                // A zero coordinate means there is no fix yet. The best last known location
                // replaces it when one exists.
                if (currentLatitude == 0 || currentLongitude == 0) {
                    LatLng currentLocation = commonFunctions.getBestLastKnownLocationLatLng(this);
                    if (currentLocation != null) {
                        currentLatitude = currentLocation.latitude;
                        currentLongitude = currentLocation.longitude;
                    }
                }

                if (currentLatitude != 0 && currentLongitude != 0) {
                    addresses = commonFunctions.getAddress(appContext, currentLatitude, currentLongitude);
                    if (addresses != null) {
                        if (addresses.size() > 0) {
                            addressPoint = addresses.get(0);
                            if (addresses.get(0).getAddressLine(0).contains(",")) {
                                String[] addressArray = addresses.get(0).getAddressLine(0).split(",");
                                currentAddress = lastAddress = addressArray[0] + ", " + addressArray[1];
                            } else {
                                currentAddress = lastAddress = addresses.get(0).getAddressLine(0);
                            }
                            // Guardamos la localidad donde inicia la ruta
                            startCountry = addressPoint.getLocality();
                        } else {
                            // Without a geocoding result or any address, counter drops to 0, so
                            // the sequence numbers of tracking rows restart.
                            if (currentAddress == null || (currentAddress.equals(""))||(currentAddress.equals(" ")))
                                counter=0;
                        }
                    } else {
                        if (currentAddress == null || (currentAddress.equals(""))||(currentAddress.equals(" ")))
                            counter=0;
                    }

                    // A non-blank currentAddress is remembered in lastAddress, and a blank one is
                    // replaced with the last remembered address.
                    if (currentAddress != null && !(currentAddress.equals("")) && !(currentAddress.equals(" ")))
                        lastAddress = currentAddress;
                    else
                        currentAddress = lastAddress;

                    addressText.setTextColor(ContextCompat.getColor(this, R.color.color_primary_dark));
                    addressText.setText(currentAddress);
                    // The trip's start time is the time of this first sample.
                    startTime = currentTime;

                    currentLabel = commonFunctions.eventcode(getResources().getString(R.string.event_start), appContext);

                    new TrackingTask(currentTime, currentLatitude, currentLongitude, 0, 0,
                            0, 0, 0, 0, 0, 0,
                            0, 0, currentLabel, 0, lastAddress, counter, "").execute();
                    String lat1=String.valueOf(currentLatitude);
                    String lon1=String.valueOf(currentLongitude);
                    movementStartTime = currentTime;
                    // The start is announced to followers only for trip numbers above 1 when
                    // resuming from parking, or above 0 otherwise.
                    if(      (isResumedTrip && tripNumber > 1)
                        ||(!isResumedTrip && tripNumber > 0)) {

                        HTTP_Async.db_car_movement(this, "Insert",
                                userId,
                                lat1,
                                lon1,
                                movementStartTime,
                                commonFunctions.getVehicleModel(appContext),
                                "start");

                        //_________ Veo quienes me están siguiendo y le envío un Frame___
                        followerCount = HTTP_Async.findFollowers(commonFunctions.getPersonEmail(this));
                    }
                }
                else
                    counter=0;

            }
            else
                counter=0;

            // Actualizamos Posición del dispositivo para mostrarlo luego en el mapa
            prevLatitude=currentLatitude;
            prevLongitude=currentLongitude;
            prevSpeed=currentSpeed;
            lastSaveTime=currentTime;
            prevBearing=bearing;
        }

        if(currentAddress!=null) {
            addressText.setTextColor(ContextCompat.getColor(this, R.color.color_primary_dark));
            addressText.setText(currentAddress);
        }
        try {
            applyThemeColors();

            if(!isNotificationShown) {
                // Example: 13.9 with factor 3.6 is 50.04, rounded to 50 and shown as "50 Km/h".
                speedText.setText(new DecimalFormat("###")
                        .format(Math.round(currentSpeed * speedFactor)) + (speedFactor == 3.60f ? " Km/h" : " Mph"));

                // Example: 12 345 m shows as 12.3 Km, with the locale's decimal mark.
                distanceText.setText(new DecimalFormat("###.#")
                        .format((distance2 / 1000)) + " Km");
            } else {
                if (obdReceiver != null)
                    if (tripRecord != null) {
                        if (tripRecord.getmFaultCodes() != null) {
                            // Any of the letters P, B, C or U anywhere in the fault-code text
                            // shows the engine icon and starts its blink, once per activity.
                            if (faultCodeAlertCount == 0)
                                if (tripRecord.getmFaultCodes().contains("P")
                                    || tripRecord.getmFaultCodes().contains("B")
                                        || tripRecord.getmFaultCodes().contains("C")
                                            || tripRecord.getmFaultCodes().contains("U")) {
                                                    faultCodeAlertCount++;
                                                    faultCodeIcon.setVisibility(View.VISIBLE);
                                                    commonFunctions.animateBlinkImageView(faultCodeIcon,5000);
                            }
                        }
                    }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Cada 12 ciclos se envía la posición a los seguidores
        if(followerCount>0 && (counter % 12)==0) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    HTTP_Async.db_car_movement(Viajes_Record_Viaje.this, "Update",
                            getDriverId(Viajes_Record_Viaje.this),
                            scanfVelocidad.format(getCurrentLatitude(Viajes_Record_Viaje.this)).replace(",", ".")
                            , scanfVelocidad.format(getCurrentLongitude(Viajes_Record_Viaje.this)).replace(",",".")
                            ,getCurrentTime(Viajes_Record_Viaje.this),
                            commonFunctions.getVehicleModel(getAppContext(Viajes_Record_Viaje.this)),
                            "ongoing");
                }
            });
        }
    }

    public Sensor magneticField;

    /**
     * Chronometer counting trip time from onCreate. Its base is saved and restored, so the count
     * survives recreation.
     */
    public Chronometer tripChronometer;

    public long startTimeMs, lastTimeMs;

    /**
     * Broadcast count that times the hiding of the contact panel. incrementAlertCount,
     * setAlertCount and getAlertCount all use it.
     */
    public int alertCount4 = 0;

    public double distanceTravelled2;
    public double previousDistance;

    public ImageView statusIcon;

    public float currentAcceleration2 = 0.0F;

    public boolean canExitActivity = false;
    public boolean turnAlertActive = false;

    public int overspeedEvents = 0;

    public String lastStatusMessage;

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
        dialog.getWindow().setLayout((6 * width) / 7, WindowManager.LayoutParams.WRAP_CONTENT);

        // Automatically dismiss the dialog after 10 seconds
        final Timer t = new Timer();
        // After 10 seconds the dialog is dismissed, the timer cancels itself so its thread ends,
        // and the trip is marked offline.
        t.schedule(new TimerTask() {
            public void run() {
                dialog.dismiss();
                t.cancel();
                // LocationStateReceiver overwrites isOnline with network availability on its next
                // broadcast, so this offline mark lasts only until then.
                setOnline(Viajes_Record_Viaje.this, false);
            }
        }, 10000); // after 10 seconds (or 10000 milliseconds), take the action
    }

    /**
     * Plays an audio message if message notifications are enabled.
     * @param message The notification text to be read.
     */
    public final void playNotification(String message) {
        if (commonFunctions.getNotificarMensajes(this))
            commonFunctions.PlayAudio(this, message, false);
    }

    /**
     * Registers the trip's broadcast receivers and starts the OBD reader when it is enabled.
     */
    public final void registerReceivers() {
        // Each receiver is created and registered only when its field is null, so a second call
        // registers nothing twice. The notification receiver uses LocalBroadcastManager, the
        // location and phone receivers are registered as not exported, and the screen receiver
        // uses plain registerReceiver. OBD reading starts only when it is enabled in the settings.
        try {
            if (notificationReceiver == null) {
                notificationReceiver = new NotificationReceiver();
                intentFilter = new IntentFilter();
                intentFilter.addAction("com.obnovia.services.SilentNotificationDrivingService");
                // A new receiver has no broadcast in progress, so isOrderedBroadcast returns false
                // and registration goes ahead.
                if (!notificationReceiver.isOrderedBroadcast())
                    LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, intentFilter);
            }

            if (tripReceiver == null) {
                tripReceiver = new LocationStateReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(LocationServiceOnDemand.BROADCAST_ACTION);
                if (!tripReceiver.isOrderedBroadcast())
                    ContextCompat.registerReceiver(this, tripReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            }

            if (phoneReceiver == null) {
                phoneReceiver = new PhoneReceiver();
                if (!phoneReceiver.isOrderedBroadcast())
                    ContextCompat.registerReceiver(this, phoneReceiver, new IntentFilter(Receiver_PhoneState.BROADCAST_REFRESH), ContextCompat.RECEIVER_NOT_EXPORTED);
            }

            if (screenStateReceiver == null) {
                screenStateReceiver = new ScreenStateReceiver();
                IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                if (!screenStateReceiver.isOrderedBroadcast())
                    registerReceiver(screenStateReceiver, filter);
            }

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
        // The sampling period is in microseconds: 1 000 000 asks for about one reading per second.
        sensorManager.registerListener(this, accelerometer, 1000000);
        sensorManager.registerListener(this, magneticField, 1000000);
        // Both start at standard gravity, so the first accelerometer reading measures its change
        // against 1 g rather than 0.
        currentAcceleration = 9.80665f;
        fuelConsumption = 9.80665f;

        batteryManager = (BatteryManager) this.getSystemService( BATTERY_SERVICE );
    }

    /**
     * Prepares speech recognition and its progress view.
     */
    public final void initSpeechRecognition() {
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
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

        // Besides live speed, RPM, intake pressure and intake temperature, the three trouble-code
        // queries supply the fault codes read later from tripRecord.
        commands.add(new TroubleCodesCommand());
        commands.add(new PendingTroubleCodesCommand());
        commands.add(new PermanentTroubleCodesCommand());

        ObdConfiguration.setmObdCommands(this, commands);

        double fuelPrice = commonFunctions.getFuelPrice(this, commonFunctions.getFuel(this));
        // The price of the selected fuel is stored in the OBD preferences as the gas price.
        ObdPreferences.get(this).setGasPrice((float) fuelPrice);

        obdReceiver = new ObdDataReceiver();
        IntentFilter filterOBD = new IntentFilter();
        filterOBD.addAction("com.obnovia.external.obdReader.ACTION_READ_OBD_REAL_TIME_DATA");
        filterOBD.addAction("ACTION_OBD_CONNECTION_STATUS");

        try {
            // Registered with plain registerReceiver. stopObdService undoes both the registration
            // and the service start.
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
        // For inputs within 0–360 the result lies in 0–180. Example: 10 and 350 give |340 − 180| =
        // 160, then 180 − 160 = 20.
        double diff = Math.abs((Math.abs(angle2-angle1) - 180.0));
        return 180.0 - diff;
    }

    /**
     * Checks, while the GPS accuracy is 16 m or better, whether the bearing change is a sharp
     * turn; changes of at least 18 degrees are counted as curve events.
     */
    public final boolean isSharpTurn(double angle1, double angle2, double accuracy){

        boolean evento = false, thresholdMeasured = false;

        final double THRESHOLD = 21.5;
        final double THRESHOLD_SHARP_TURN = 18.0;

        double angleDiff;

        // With an accuracy worse than 16 m no angle is measured, so the method returns false and
        // counts nothing. Each qualifying call adds one event, so a turn reported across several
        // calls is counted several times.
        if (accuracy <= 16) {
            angleDiff = angleDifference(angle1,angle2);
            // Example: a change of 20 degrees counts a curve but returns false, while 25 degrees
            // does both.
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
        // Request code 1002 returning anything other than RESULT_OK runs the empty-area check,
        // which may close the trip.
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

    /**
     * Order matters. The database opens before resetTripValues, which reads the last trip number.
     * Views, sensors, speech and receivers come next, then the launch extras are read, and the
     * chronometer starts last.
     */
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

        if (savedInstanceState == null)
            lastOrientation = getResources().getConfiguration().orientation;
        // On a fresh start lastOrientation already equals the orientation, so nothing happens. On
        // recreation it is still 0 here, because onRestoreInstanceState runs after onCreate.
        // onScreenOrientationChanged then runs unregisterSensorsAndReceivers while nothing is
        // registered yet, and only sets screenOrientation.
        checkOrientationChange();
        resetTripValues();

        long today = System.currentTimeMillis();
        // currentDate marks the day the trip started. StopTripTracking compares its first 10
        // characters with the stop day.
        currentDate = (DateFormat.format("dd/MM/yyyy HH:mm", new Date(today))).toString();

        if (!commonFunctions.isGooglePlayServicesAvailable(this)) {
            commonFunctions.googleMessage(this);
        } else {
            mapFragment = (MapFragment) this.getFragmentManager().findFragmentById(R.id.mapa_recorrido);
            // onMapReady receives the map asynchronously, and googleMap stays null until then.
            mapFragment.getMapAsync(this);
        }

        // With the "keep screen on" setting the screen stays on and the activity shows over the
        // lock screen.
        if (keepScreenOn) {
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
            // lookup on a background thread.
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
                // isCallActive defaults to true when the bluetooth extra is missing. onNewIntent
                // checks it together with recordedSpeed.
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
                // Example: 5 430 000 ms since the base is 1 h (3 600 000 ms) with 1 830 000 ms
                // left, which is 30 min, so the text reads "01h 30m".
                long t = SystemClock.elapsedRealtime() - cArg.getBase();
                int h = (int) (t / (1000 * 60 * 60));
                t -= h * (1000 * 60 * 60);
                int m = (int) t / (1000 * 60);
                t -= m * (1000 * 60);
                int s = (int) t / 1000;
                cArg.setText(String.format(Locale.getDefault(), "%02dh %02dm", h, m));

                // The text turns orange at 2 and 3 full hours and red from 4 on. Before 2 hours it
                // keeps its colour.
                if (h > 1 && h < 4)
                    getChronometer(Viajes_Record_Viaje.this).setTextColor(getResources().getColor(R.color.color_orange));
                else if (h >= 4)
                    getChronometer(Viajes_Record_Viaje.this).setTextColor(getResources().getColor(R.color.holo_red_dark));
            }
        });

        tripChronometer.setBase(SystemClock.elapsedRealtime());
        tripChronometer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // All teardown below runs only when closingTrip is true; otherwise none of it runs.
        if (closingTrip) {
            database.close();

            // With keepScreenOn set and the screen off, the screen is woken for 60 before the
            // teardown.
            if (keepScreenOn && !screenOn) {
                wakeLock = commonFunctions.turnOnScreen(powerManager, 60);
                screenOn = true;
            }

            commonFunctions.StopAudio(Viajes_Record_Viaje.this);

            pauseRecording();

            // The remaining steps are posted to the UI thread and run after onDestroy has
            // returned.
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

                        // The OBD reader is stopped first. tripRecord keeps the last snapshot,
                        // which the following steps read.
                        closeObdSession(Viajes_Record_Viaje.this);

                        if (getTripRecord(Viajes_Record_Viaje.this) != null) {
                            // The trip's fault codes go into lastAddress, so sendObdNotification
                            // can compare them with the codes of the previous trip.
                            setPreviousObdError(Viajes_Record_Viaje.this, getTripRecord(Viajes_Record_Viaje.this).getmFaultCodes());
                            postObdNotification(Viajes_Record_Viaje.this);

                            if (getSampleCount(Viajes_Record_Viaje.this) > 1)
                                addTripOBD(getDriverId(Viajes_Record_Viaje.this), getTripNumber(Viajes_Record_Viaje.this),
                                        getStartTime(Viajes_Record_Viaje.this), getLastSaveTime(Viajes_Record_Viaje.this));

                            // resetTripValues loads the saved codes as currentObdError when the
                            // next trip starts.
                            commonFunctions.updateFaultCodesDriving(getPreviousObdError(Viajes_Record_Viaje.this), Viajes_Record_Viaje.this);
                            Log.i(TAG, "Fault Codes" + getPreviousObdError(Viajes_Record_Viaje.this));
                        }
                    }

                    commonFunctions.GarbageCollector();

                    commonFunctions.updateNotificationListener(getApplicationContext(), "NotificationListener", 0);

                    // finishAndRemoveTask is reached only when OBD was connected.
                    if (!isObdConnected(Viajes_Record_Viaje.this))
                        return;

                    // Removes activity from the task
                    finishAndRemoveTask();
                }
            });

        }
    }

    /**
     * Sets up a fixed map: all gestures, the compass and buildings are off, and both styles are
     * registered. When online, it fetches sunrise and sunset once on a background thread and
     * applies the result on the UI thread. A non-OK or missing response gives the light style.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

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
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The request is skipped when either time is already known.
                            if (getSunriseTime(Viajes_Record_Viaje.this) != null || getSunsetTime(Viajes_Record_Viaje.this) != null)
                                return;

                            Location lastKnown = commonFunctions.getBestLastKnownLocation(Viajes_Record_Viaje.this);

                            if (lastKnown != null) {
                                final JSONObject sunTimes = HTTP_Sync.getSunRiseSunSet(lastKnown.getLatitude(), lastKnown.getLongitude(), getAppContext(Viajes_Record_Viaje.this));
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            setTripJson(Viajes_Record_Viaje.this, sunTimes);

                                            if (getTripJson(Viajes_Record_Viaje.this) != null) {
                                                JSONObject result = getTripJson(Viajes_Record_Viaje.this).getJSONObject("results");
                                                String status = getTripJson(Viajes_Record_Viaje.this).getString("status");

                                                if (status.equals("OK")) {
                                                    setSunriseTime(Viajes_Record_Viaje.this, result.getString("sunrise"));
                                                    setSunsetTime(Viajes_Record_Viaje.this, result.getString("sunset"));
                                                    updateMapStyleByTime(Viajes_Record_Viaje.this);
                                                } else
                                                    getMapStyleManager(Viajes_Record_Viaje.this).updateMapStyle(0);
                                            } else
                                                getMapStyleManager(Viajes_Record_Viaje.this).updateMapStyle(0);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }

    public double accelerationCost;

    public ImageView blinkImage;

    public double recordedSpeed;

    public int speedLimitEvents;

    public int turnEvents;

    public int gForceEvents;

    public long lastTimestamp;

    public int curveCount;

    public String vehicleBrand;

    public int retryCount = 0;

    public int faultCode = 0;

    public int beaconCount = 0;

    public int collisionCount = 0;

    /**
     * Path of the file being recorded, or about to be. startNextRecording sets it through
     * getRecordFileName.
     */
    public String recordingFile = null;

    /**
     * Set after the first sample's start processing, so that processing runs once per activity.
     */
    public boolean tripStarted = false;

    public boolean accelerationSpike = false;

    public boolean tripFinished = false;

    public boolean recordingStarted = false;

    /**
     * Spike measure from onSensorChanged: 0.9 × the reading in g plus the change in magnitude
     * since the previous reading.
     */
    public double accumulatedCost;

    /**
     * Smoothed magnetic-field readings. geomagnetic below holds the low-pass accelerometer values,
     * that is the gravity estimate, and linearAcceleration holds what remains after subtracting
     * them.
     */
    public float[] accelerometerValues = new float[3];

    public float[] geomagnetic = new float[3];

    public float[] linearAcceleration = new float[3];

    public int tripSequence;

    /**
     * Handles intents delivered to the running activity, such as the single-top restart from
     * PhoneReceiver. A close_activity intent may run the empty-area check. Any other intent, while
     * an outgoing call is in progress, ends the call and asks whether to call anyway.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        boolean del = intent.getBooleanExtra("close_activity", false);
        if (del) {
            if (recordedSpeed <= 0 && isCallActive) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                loadNearbyGasStations();
            }
            if (intent.hasExtra("beacon")) {
                Toast.makeText(appContext, "BEACON", Toast.LENGTH_LONG).show();
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                loadNearbyGasStations();
            }

        } else {

            if (callInProgress && callStatus == 0) {
                commonFunctions.endCall(Viajes_Record_Viaje.this);
                commonFunctions.KillCall(Viajes_Record_Viaje.this);
                Log.e(TAG, "Killing Call to " + endAddress);
                callInProgress = false;

                rootView.bringToFront();
                rootView.getDisplay();

                AlertDialog.Builder builder = new AlertDialog.Builder(appContext, R.style.MyDialogThemeException);
                builder.setCancelable(false);

                String title = appContext.getResources().getString(R.string.dialog_errorOutgoingCalls);
                builder.setMessage(appContext.getResources().getString(R.string.dialog_errorOutgoingCalls_Message));
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(appContext.getResources().getColor(R.color.red_color));
                SpannableStringBuilder spannableString = new SpannableStringBuilder(title);
                spannableString.setSpan(foregroundColorSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setTitle(spannableString);

                // The buttons only set autoStart, and the dismiss listener acts on it: false opens
                // the dialer with the intercepted number, and true ends the call again and thanks
                // the driver.
                builder.setPositiveButton("Llamar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Viajes_Record_Viaje.setAutoStart(Viajes_Record_Viaje.this, false);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(appContext.getResources().getString(R.string.dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Viajes_Record_Viaje.setAutoStart(Viajes_Record_Viaje.this, true);
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialog) {

                        if (Viajes_Record_Viaje.isAutoStart(Viajes_Record_Viaje.this)) {
                            Toast_Dynamic.successMessage(Viajes_Record_Viaje.getAppContext(Viajes_Record_Viaje.this), "Gracias, por no llamar mientras conduce");
                            commonFunctions.KillCall(Viajes_Record_Viaje.this);
                            dialog.cancel();
                            return;
                        }

                        Log.e(TAG, "Llamando al número: " + Viajes_Record_Viaje.getCallNumber(Viajes_Record_Viaje.this));
                        dialog.cancel();
                        Viajes_Record_Viaje.nextCollisionCount(Viajes_Record_Viaje.this);
                        Uri uri = Uri.parse("tel:" + Viajes_Record_Viaje.getCallNumber(Viajes_Record_Viaje.this));
                        Intent dialIntent = new Intent(Intent.ACTION_DIAL, uri);
                        startActivity(dialIntent);
                    }
                });
                // getButton returns the buttons only after show, so the colours are applied after
                // it.
                alert.show();

                Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                if (positiveButton != null) {
                    positiveButton.setTextColor(ContextCompat.getColor(appContext, R.color.color_primary_dark));
                }

                Button negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (negativeButton != null) {
                    negativeButton.setTextColor(ContextCompat.getColor(appContext, R.color.orange_500));
                }
            }
        }
    }

    /**
     * Reloads the loop-recording flag, tears the camera down and stops the tick. onResume restarts
     * the tick while the stored flag is still set.
     */
    @Override
    public void onPause() {

        super.onPause();
        paused = commonFunctions.getRecordingTrip(Viajes_Record_Viaje.this);

        pauseRecording();
        if (uiHandler != null)
            uiHandler.removeCallbacks(periodicTask);
    }

    /**
     * Restores the counters, positions and totals written by onSaveInstanceState under the same
     * keys, restarts the chronometer and reprocesses the restored counter.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        lastOrientation = savedInstanceState.getInt(KEY_LAST_ORIENTATION);
        accelerationEvents = savedInstanceState.getInt("total_aceleration_events");
        brakingEvents = savedInstanceState.getInt("total_breaking_events");
        speedLimitEvents = savedInstanceState.getInt("total_limitsepeed_events");
        curveCount = savedInstanceState.getInt("total_curves");
        turnEvents = savedInstanceState.getInt("total_gyres_events");
        gForceEvents = savedInstanceState.getInt("total_gforce_events");

        // The base is an elapsedRealtime value, so the shown duration continues from the original
        // start after recreation.
        tripChronometer.setBase(savedInstanceState.getLong("total_elapsedTime"));

        tripChronometer.start();
        lastSaveTime = savedInstanceState.getLong("prev_time");
        prevLongitude = savedInstanceState.getDouble("prev_longitude");
        prevLatitude = savedInstanceState.getDouble("prev_latitude");
        counter = savedInstanceState.getInt("contadorViajes");
        userId = savedInstanceState.getString("UserID");
        tripNumber = savedInstanceState.getInt("actualTripNumber");
        lastSaveTime = savedInstanceState.getLong("prev_time");
        startTime = savedInstanceState.getLong("start_time");
        startAddress = savedInstanceState.getString("initilAddress");
        startCountry = savedInstanceState.getString("startCountry");
        stopCountry = savedInstanceState.getString("stopCountry");
        distance2 = savedInstanceState.getDouble("total_distance");
        eventsCount = savedInstanceState.getInt("events");
        errorEventCount = savedInstanceState.getLong("error_events");
        maxSpeed2 = savedInstanceState.getDouble("max_velocity");
        avgSpeed = savedInstanceState.getDouble("avg_velocity");
        savedRecordingLoop = savedInstanceState.getBoolean("grabacion_bucle");

        // Only a restored counter of 1 repeats the start processing. Other values just refresh the
        // display.
        updateTripInfo(counter);
    }

    /**
     * Rebinds the views once samples have arrived and applies the theme colours while screenOn is
     * true. It restarts loop recording when the stored flag is set and camera and storage
     * permissions are granted.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (counter > 0) {
            bindViews();
        }
        if (screenOn == true)
            applyThemeColors();

        paused = commonFunctions.getRecordingTrip(Viajes_Record_Viaje.this);

        if (paused && ContextCompat.checkSelfPermission(appContext, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {

            if (infoCard != null && commonFunctions.getGrabacionBucle(Viajes_Record_Viaje.this))
                infoCard.setVisibility(View.VISIBLE);
            commonFunctions.updateRecordingTrip(paused, Viajes_Record_Viaje.this);

            blinkImage.setImageDrawable(getBaseContext().getDrawable(R.drawable.video_bucle_clic));
            commonFunctions.animateBlinkImageView(blinkImage, 5000);

            if (uiHandler != null)
                uiHandler.removeCallbacks(periodicTask);
            // The old handler's callbacks are removed and a new handler is made. The tick then
            // runs at once rather than after 60 s.
            uiHandler = new Handler();
            periodicTask.run();

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        runOnUiThread(new Runnable() {
            public void run() {
                outState.putInt(KEY_LAST_ORIENTATION, Viajes_Record_Viaje.getLastOrientation(Viajes_Record_Viaje.this));
                outState.putInt("total_aceleration_events", Viajes_Record_Viaje.getAccelerationEvents(Viajes_Record_Viaje.this));
                outState.putInt("total_breaking_events", Viajes_Record_Viaje.this.brakingEvents);
                outState.putInt("total_limitsepeed_events", Viajes_Record_Viaje.getSpeedLimitEvents(Viajes_Record_Viaje.this));
                outState.putInt("total_curves", Viajes_Record_Viaje.getCurveCount(Viajes_Record_Viaje.this));
                outState.putLong("total_elapsedTime", Viajes_Record_Viaje.getChronometer(Viajes_Record_Viaje.this).getBase());
                outState.putLong("prev_time", Viajes_Record_Viaje.getLastSaveTime(Viajes_Record_Viaje.this));
                outState.putDouble("prev_longitude", Viajes_Record_Viaje.getPrevLongitude(Viajes_Record_Viaje.this));
                outState.putDouble("prev_latitude", Viajes_Record_Viaje.getPrevLatitude(Viajes_Record_Viaje.this));
                outState.putInt("contadorViajes", Viajes_Record_Viaje.getSampleCount(Viajes_Record_Viaje.this));
                outState.putString("UserID", Viajes_Record_Viaje.getDriverId(Viajes_Record_Viaje.this));
                outState.putInt("actualTripNumber", Viajes_Record_Viaje.getTripNumber(Viajes_Record_Viaje.this));
                outState.putLong("prev_time", Viajes_Record_Viaje.getLastSaveTime(Viajes_Record_Viaje.this));
                outState.putLong("start_time", Viajes_Record_Viaje.getStartTime(Viajes_Record_Viaje.this));
                outState.putString("initilAddress", Viajes_Record_Viaje.getStartAddress(Viajes_Record_Viaje.this));
                outState.putString("startCountry", Viajes_Record_Viaje.getStartCountry(Viajes_Record_Viaje.this));
                outState.putString("stopCountry", Viajes_Record_Viaje.getStopCountry(Viajes_Record_Viaje.this));
                outState.putDouble("total_distance", Viajes_Record_Viaje.getTotalDistance(Viajes_Record_Viaje.this));
                outState.putInt("events", Viajes_Record_Viaje.getEvents(Viajes_Record_Viaje.this));
                outState.putLong("error_events", Viajes_Record_Viaje.getErrorEventCount(Viajes_Record_Viaje.this));
                outState.putDouble("max_velocity", Viajes_Record_Viaje.getMaxVelocity(Viajes_Record_Viaje.this));
                outState.putDouble("avg_velocity", Viajes_Record_Viaje.getDistanceToDestination(Viajes_Record_Viaje.this));
                outState.putInt("total_gyres_events", Viajes_Record_Viaje.getTurnEvents(Viajes_Record_Viaje.this));
                outState.putInt("total_gforce_events", Viajes_Record_Viaje.getGForceEvents(Viajes_Record_Viaje.this));
                outState.putBoolean("grabacion_bucle", Viajes_Record_Viaje.getSavedRecordingLoop(Viajes_Record_Viaje.this));
            }
        });
    }

    public void onScreenOrientationChanged(int newOrientation) {
        // Only the values 1 and 2 are handled; any other orientation value leaves the sensors
        // registered and screenOrientation unchanged.
        if (newOrientation == 2) {
            unregisterSensorsAndReceivers();
            screenOrientation = 2;
            if (currentMarker != null)
                currentMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.auto_north));
        } else if (newOrientation == 1) {
            unregisterSensorsAndReceivers();
            screenOrientation = 1;
            if (currentMarker != null)
                currentMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.auto_north));
        }

    }

    /**
     * Accelerometer readings update the magnitude in m/s² and in g, the spike flag, and a low-pass
     * gravity estimate with its high-pass remainder. Magnetic-field readings are only smoothed.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        final float alpha = (float) 0.9;
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            accelX = event.values[0];
            accelY = event.values[1];
            accelZ = event.values[2];

            // LastAceleration - Aceleration
            fuelConsumption = currentAcceleration;
            // Example: a reading of (0, 0, 9.81) gives 9.81 m/s² and a gyroRate of about 1.0.
            currentAcceleration = (float) Math.sqrt((float) accelX * accelX + accelY * accelY + accelZ * accelZ);

            gyroRate = (float) (currentAcceleration / 9.80665f);

            // At rest gyroRate is about 1 and the change about 0, so the measure is about 0.9. It
            // passes 1.2 when the magnitude rises by more than about 0.3 m/s² from one reading to
            // the next.
            accumulatedCost = gyroRate * alpha + (currentAcceleration - fuelConsumption);
            accelerationSpike = accumulatedCost > 1.2;

            // Isolate the force of gravity with the low-pass filter.
            geomagnetic[0] = alpha * geomagnetic[0] + (1 - alpha) * event.values[0];
            geomagnetic[1] = alpha * geomagnetic[1] + (1 - alpha) * event.values[1];
            geomagnetic[2] = alpha * geomagnetic[2] + (1 - alpha) * event.values[2];

            // Remove the gravity contribution with the high-pass filter.
            linearAcceleration[0] = event.values[0] - geomagnetic[0];
            linearAcceleration[1] = event.values[1] - geomagnetic[1];
            linearAcceleration[2] = event.values[2] - geomagnetic[2];

        }
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            // Low pass filter
            accelerometerValues[0] = alpha * accelerometerValues[0] + (1 - alpha) * event.values[0];
            accelerometerValues[1] = alpha * accelerometerValues[1] + (1 - alpha) * event.values[1];
            accelerometerValues[2] = alpha * accelerometerValues[2] + (1 - alpha) * event.values[2];

        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Fills slot codigo (0 or 1) of the station panel with station 0 or 1 of serviceStations:
     * distance, two prices, brand logo and a direction arrow. With hasOrder false it first reloads
     * the stations within 50000 and sorts them by stored distance. Fewer than two stations hide
     * the panel and clear alarmEnabled, even for slot 0.
     */
    public void paintInfoEESS(double lat, double lng, int codigo, boolean hasOrder) {
        if (!hasOrder) {
            serviceStations = database.getEstacionesWithinArea(currentLatitude, currentLongitude, 50000);

            Collections.sort(serviceStations, new Comparator<com.obnovia.structures.obnovia.ST_EstacionesServicios>() {
                @Override
                public int compare(com.obnovia.structures.obnovia.ST_EstacionesServicios o1, com.obnovia.structures.obnovia.ST_EstacionesServicios o2) {
                    return Double.compare(o1.get_disance(), o2.get_disance());
                }
            });
        }

        TextView tvDistance, tvPrecioGasolina, tvPrecioDiesel;
        ImageView logo, logoOrientation;
        String strDistance;
        double eessLat, eessLon, eessDistancia;

        RelativeLayout layoutEESS = findViewById(R.id.eess);

        if (darkMode) {
            layoutEESS.setBackgroundColor(getResources().getColor(R.color.Abit_Black));
        } else {
            layoutEESS.setBackgroundColor(getResources().getColor(R.color.color_background));
        }

        if (serviceStations.size() > 1) {
            switch (codigo) {
                case 0:

                    // Coordinates are stored as text and may use a decimal comma, which is
                    // replaced with a dot before parsing.
                    eessLat = Double.parseDouble(serviceStations.get(0).get_latitud().replace(",", "."));
                    eessLon = Double.parseDouble(serviceStations.get(0).get_longitud().replace(",", "."));

                    eessDistancia = commonFunctions.calcDistance(lat, lng, eessLat, eessLon);
                    logo = Viajes_Record_Viaje.this.findViewById(R.id.logo_1);
                    logoOrientation = Viajes_Record_Viaje.this.findViewById(R.id.orientation_1);
                    tvDistance = Viajes_Record_Viaje.this.findViewById(R.id.es_km_1);
                    tvPrecioGasolina = Viajes_Record_Viaje.this.findViewById(R.id.es_super_1);
                    tvPrecioDiesel = Viajes_Record_Viaje.this.findViewById(R.id.es_diesel_1);

                    DecimalFormat df = new DecimalFormat("###.##");
                    // Example: 2 345.6 m becomes 2.3456 km, shown as "2.35" with the km label and
                    // the locale's decimal mark.
                    strDistance = df.format((double) (eessDistancia / 1000)) + " " + getResources().getString(R.string.txt_km);

                    tvDistance.setText(strDistance);
                    tvPrecioGasolina.setText(serviceStations.get(0).get_precio_gasolina_95());
                    tvPrecioDiesel.setText(serviceStations.get(0).get_precio_gaseleo_A());
                    logo.setImageDrawable(commonFunctions.showLogoEESS(this, serviceStations.get(0).get_rotulo()));

                    // The arrow angle is relative to the current heading, so 0 points straight
                    // ahead.
                    double bearing = bearingDirection(lat, lng, eessLat, eessLon);

                    logoOrientation.setRotation((float) bearing);

                    break;
                case 1:

                    eessLat = Double.parseDouble(serviceStations.get(1).get_latitud().replace(",", "."));
                    eessLon = Double.parseDouble(serviceStations.get(1).get_longitud().replace(",", "."));

                    eessDistancia = commonFunctions.calcDistance(lat, lng, eessLat, eessLon);

                    logo = Viajes_Record_Viaje.this.findViewById(R.id.logo_2);
                    logoOrientation = Viajes_Record_Viaje.this.findViewById(R.id.orientation_2);
                    tvDistance = Viajes_Record_Viaje.this.findViewById(R.id.es_km_2);
                    tvPrecioGasolina = Viajes_Record_Viaje.this.findViewById(R.id.es_super_2);
                    tvPrecioDiesel = Viajes_Record_Viaje.this.findViewById(R.id.es_diesel_2);

                    DecimalFormat df1 = new DecimalFormat("###.##");
                    strDistance = df1.format((double) (eessDistancia / 1000)) + " " + getResources().getString(R.string.txt_km);

                    tvDistance.setText(strDistance);
                    tvPrecioGasolina.setText(serviceStations.get(1).get_precio_gasolina_95());
                    tvPrecioDiesel.setText(serviceStations.get(1).get_precio_gaseleo_A());
                    logo.setImageDrawable(commonFunctions.showLogoEESS(this, serviceStations.get(1).get_rotulo()));

                    double bearing2 = bearingDirection(lat, lng, eessLat, eessLon);

                    logoOrientation.setRotation((float) bearing2);

                    break;
            }
        } else {
            Toast_Dynamic.warningMessage(appContext, getResources().getString(R.string.toast_noEESS));
            alarmEnabled = false;

            // Oculta el layout
            layoutEESS.setVisibility(View.GONE);
        }
    }

    // Index of the smallest value; the middle index when the first value is already the smallest.
    public final int findMinIndex(float[] numbers) {
        // showResults passes the confidence scores. Examples: {0.9, 0.4, 0.7} returns 1, and {0.2,
        // 0.5, 0.6} also returns 1, the middle index 3 / 2 by integer division. An empty array
        // throws, so callers check the length first.
        float min = numbers[0];
        int minIndex = Math.round(numbers.length / 2);
        for (int i = 0; i < numbers.length; ++i) {
            if (numbers[i] < min) {
                min = numbers[i];
                minIndex = i;
            }
        }

        return minIndex;
    }

    /**
     * Builds a muted back-camera recorder at 720 × 1280 on a new GLSurfaceView added to the
     * preview container, then triggers autofocus. When a recording completes or fails while loop
     * recording is on, the next file is started.
     */
    public final void initCameraRecorder() {
        glView = new GLSurfaceView(getApplicationContext());
        cameraContainer = findViewById(R.id.container);
        cameraContainer.addView(glView);

        cameraRecorder = new CameraRecorderBuilder(this, glView).lensFacing(LensFacing.BACK).mute(true)
                .videoSize(720, 1280)
                .cameraRecordListener(new CameraRecordListener() {
                    @Override
                    public void onGetFlashSupport(boolean flashSupport) {
                    }

                    @Override
                    public void onRecordStart() {
                    }

                    @Override
                    public void onRecordComplete() {
                        Log.i(TAG, "Entra en Boxes");

                        // onRecordComplete and onError take the same path. In both cases the view
                        // is refreshed only while paused, with a recorder present and a non-empty
                        // recording file.
                        if (Viajes_Record_Viaje.getPaused(Viajes_Record_Viaje.this) && cameraRecorder != null
                                && !Viajes_Record_Viaje.getRecordingFile(Viajes_Record_Viaje.this).isEmpty()) {
                            Viajes_Record_Viaje.startNextRecording(Viajes_Record_Viaje.this);
                        }

                    }

                    @Override
                    public void onError(Exception error) {

                        Log.i(TAG, "Boxes Error");
                        if (Viajes_Record_Viaje.getPaused(Viajes_Record_Viaje.this) && cameraRecorder != null
                                && !Viajes_Record_Viaje.getRecordingFile(Viajes_Record_Viaje.this).isEmpty()) {
                            Viajes_Record_Viaje.startNextRecording(Viajes_Record_Viaje.this);
                        }

                    }

                    @Override
                    public void onCameraThreadFinish() {
                    }
                })
                .build();
        cameraRecorder.changeAutoFocus();

    }

    public Sensor sensor;

    public double latitude;

    public double longitude;

    public double previousLatitude;

    public double previousLongitude;

    public double startLatitude;

    public double startLongitude;

    public double stopLatitude;

    public double stopLongitude;

    public ImageView mEESS;

    public ImageView mIncident;

    public double totalDistance;

    public ImageView mStopIcon;

    public double speed;

    public ImageView mNav;

    public ImageView mCloseIcon;

    public double speedSum;

    public double maxAcceleration;

    public double deceleration;

    public double maxDeceleration;

    public double gravity;

    public double maxGForce;

    public double previousBearing;

    public double gpsSpeed;

    public Marker marker;

    public RelativeLayout notificationLayout;

    public RelativeLayout drivingHabitsPanel;

    public File file;

    public Chronometer timeCounter;

    public boolean notified = false;

    public ArrayList<ST_EstacionesServicios> stationsArray = null;

    /**
     * Loop-recording toggle shown by the button icon. Each tap flips it before permissions and
     * charging are checked, and it is set back to false when recording cannot start.
     */
    public boolean isRecordingLoop = false;

    public double idleTime;

    /**
     * Looks up the views and attaches the button handlers. onCreate calls it, and onResume calls
     * it again once samples have arrived, which replaces the same listeners. The bringToFront
     * calls set the stacking: the habits panel, then the control layout, then each button above
     * both.
     */
    public final void bindViews() {

        //CAPA PRINCIPAL
        mapContainer = (RelativeLayout) findViewById(R.id.RootView);

        //MARCO DIBUJADO DEL APLICATIVO
        controlLayout = (RelativeLayout) findViewById(R.id.view_normal);

        // HÁBITOS DE CONDUCCIÓN
        drivingHabitsPanel = (RelativeLayout) findViewById(R.id.driving_habits);
        drivingHabitsPanel.bringToFront();

        //*** PREVIEW CAMARA
        cameraContainer = (FrameLayout) findViewById(R.id.container);
        cameraContainer.setVisibility(View.VISIBLE);

        infoCard = findViewById(R.id.videoTrip);

        timeCounter = findViewById(R.id.chrono);

        mCloseIcon = (ImageView) findViewById(R.id.engine_error);

        mCloseIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Shows the raw fault codes from the last OBD snapshot.
                Toast_Dynamic.errorMessage(Viajes_Record_Viaje.this, "Código: " + getTripRecord(Viajes_Record_Viaje.this).getmFaultCodes());

            }

        });

        /// - Radares
        // Imagen radares
        radarImage = (ImageView) findViewById(R.id.radar_image);
        // Descripcion del radar
        radarDescriptionText = (TextView) findViewById(R.id.radar_description);

        // Distancia al radar
        radarDistanceText = (TextView) findViewById(R.id.radar_distance);

        // Dirección
        addressText = (TextView) findViewById(R.id.address);

        // DISTANCIA HECHA DEL VIAJE
        distanceText = (TextView) findViewById(R.id.km_ongoing);

        //VELOCIDAD ACTUAL
        speedText = (TextView) findViewById(R.id.speed);

        //ICON NOTIFICATION
        notificationLayout = (RelativeLayout) findViewById(R.id.notification_view);

        // Speaks the title, the text and the text lines of the last notification, in that order,
        // through playNotification.
        notificationLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                CharSequence title = getSavedState(Viajes_Record_Viaje.this).getCharSequence(Notification.EXTRA_TITLE);
                CharSequence text = getSavedState(Viajes_Record_Viaje.this).getCharSequence(Notification.EXTRA_TEXT);
                CharSequence stringLengthLines = getSavedState(Viajes_Record_Viaje.this).getCharSequence(Notification.EXTRA_TEXT_LINES);

                if (title != null) {

                    handleNotificationText(Viajes_Record_Viaje.this, title.toString());

                }

                if (text != null) {

                    handleNotificationText(Viajes_Record_Viaje.this, text.toString());

                }

                if (stringLengthLines != null) {

                    handleNotificationText(Viajes_Record_Viaje.this, stringLengthLines.toString());

                }

            }

        });

        //alert layout
        alertLayout = (RelativeLayout) findViewById(R.id.radares_view);

        //mark the map layout in front
        controlLayout = (RelativeLayout) findViewById(R.id.view_normal);
        // controlLayout is looked up again and raised after drivingHabitsPanel, so the control
        // layer sits above the habits layer. The buttons raised after this sit above both.
        controlLayout.bringToFront();

        // BOTÓN GRABACIÓN EN BUCLE
        blinkImage = (ImageView) findViewById(R.id.video_bucle);
        blinkImage.bringToFront();
        blinkImage.setImageDrawable(getBaseContext().getDrawable(isRecordingLoop ? R.drawable.video_bucle_clic : R.drawable.video_bucle));

        // Starting needs camera and audio permission and a charging phone. It sets paused, shows
        // the info card when the loop-recording setting is on, stores the flag, may wake the
        // screen and runs periodicTask on a new handler. Stopping tears down the camera, hides the
        // card, removes the task and stores the flag.
        blinkImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!getTrackingEnabled(Viajes_Record_Viaje.this)) {
                    setTrackingEnabled(Viajes_Record_Viaje.this, true);
                    getLoopRecordingIcon(Viajes_Record_Viaje.this).setImageDrawable(getBaseContext().getDrawable(R.drawable.video_bucle_clic));
                    commonFunctions.animateBlinkImageView(getLoopRecordingIcon(Viajes_Record_Viaje.this), 5000);
                } else {
                    setTrackingEnabled(Viajes_Record_Viaje.this, false);
                    getLoopRecordingIcon(Viajes_Record_Viaje.this).setImageDrawable(getBaseContext().getDrawable(R.drawable.video_bucle));
                    commonFunctions.animateBlinkImageView(getLoopRecordingIcon(Viajes_Record_Viaje.this), 500);
                }

                final int permissionCam = ContextCompat.checkSelfPermission(Viajes_Record_Viaje.this, Manifest.permission.CAMERA);

                if (permissionCam == PackageManager.PERMISSION_GRANTED) {

                    final int permissionGranted = ContextCompat.checkSelfPermission(Viajes_Record_Viaje.this, Manifest.permission.RECORD_AUDIO);

                    if (permissionGranted == PackageManager.PERMISSION_GRANTED) {

                        if (!getPaused(Viajes_Record_Viaje.this)) { // START RECORDING

                            if (commonFunctions.isCharging(Viajes_Record_Viaje.this)) {

                                setPaused(Viajes_Record_Viaje.this, true);

                                if (getInfoCard(Viajes_Record_Viaje.this) != null && commonFunctions.getGrabacionBucle(Viajes_Record_Viaje.this)) {

                                    getInfoCard(Viajes_Record_Viaje.this).setVisibility(View.VISIBLE);

                                }

                                commonFunctions.updateRecordingTrip(getPaused(Viajes_Record_Viaje.this), Viajes_Record_Viaje.this);

                                if (getCameraActive(Viajes_Record_Viaje.this) && !isScreenOn(Viajes_Record_Viaje.this)) {

                                    setWakeLock(Viajes_Record_Viaje.this, commonFunctions.turnOnScreen(getPowerManager(Viajes_Record_Viaje.this), 60));
                                    setScreenOn(Viajes_Record_Viaje.this, true);

                                }

                                setUiHandler(Viajes_Record_Viaje.this, new Handler());
                                getPeriodicTask(Viajes_Record_Viaje.this).run();

                            } else {

                                Toast_Dynamic.warningMessage(Viajes_Record_Viaje.this, getResources().getString(R.string.toast_in_charge));

                                setTrackingEnabled(Viajes_Record_Viaje.this, false);

                                getInfoCard(Viajes_Record_Viaje.this).setVisibility(View.INVISIBLE);

                                getLoopRecordingIcon(Viajes_Record_Viaje.this).setImageDrawable(getBaseContext().getDrawable(R.drawable.video_bucle));

                            }

                        } else { // STOP RECORDING

                            stopRecording(Viajes_Record_Viaje.this);
                            setPaused(Viajes_Record_Viaje.this, false);
                            getInfoCard(Viajes_Record_Viaje.this).setVisibility(View.INVISIBLE);
                            getInfoCard(Viajes_Record_Viaje.this).setVisibility(View.GONE);
                            getUiHandler(Viajes_Record_Viaje.this).removeCallbacks(getPeriodicTask(Viajes_Record_Viaje.this));
                            commonFunctions.updateRecordingTrip(getPaused(Viajes_Record_Viaje.this), Viajes_Record_Viaje.this);

                        }

                    } else {

                        setTrackingEnabled(Viajes_Record_Viaje.this, false);

                        getLoopRecordingIcon(Viajes_Record_Viaje.this).setImageDrawable(getBaseContext().getDrawable(R.drawable.video_bucle));

                        commonFunctions.showDialogPermission(Viajes_Record_Viaje.this, getResources().getString(R.string.dp_requesting_audio), getResources().getString(R.string.permisonAudio), Manifest.permission.RECORD_AUDIO);

                    }

                } else {

                    setTrackingEnabled(Viajes_Record_Viaje.this, false);
                    getLoopRecordingIcon(Viajes_Record_Viaje.this).setImageDrawable(getBaseContext().getDrawable(R.drawable.video_bucle));
                    commonFunctions.showDialogPermission(Viajes_Record_Viaje.this, getResources().getString(R.string.dp_requesting_camera), getResources().getString(R.string.permisonCamera), Manifest.permission.CAMERA);

                }

            }

        });

        //ICONO EESS
        mEESS = (ImageView) findViewById(R.id.eess_ruta);
        mEESS.bringToFront();

        // - EESS route
        mEESS.setOnClickListener(new View.OnClickListener() {

            // The icon state (locationUpdates) and the panel state (alarmEnabled) are toggled
            // separately. Opening the panel looks up the stations within 50000 of a known
            // position, sorts them, speaks the distance to the nearest and paints one or two
            // slots. An empty result starts a download when the table holds fewer stations than
            // expected.
            @Override
            public void onClick(View v) {

                if (!getLocationUpdates(Viajes_Record_Viaje.this)) {

                    setLocationUpdates(Viajes_Record_Viaje.this, true);

                    getEessIcon(Viajes_Record_Viaje.this).setImageDrawable(getBaseContext().getDrawable(R.drawable.eess_ruta_clic));

                } else {

                    setLocationUpdates(Viajes_Record_Viaje.this, false);

                    getEessIcon(Viajes_Record_Viaje.this).setImageDrawable(getBaseContext().getDrawable(R.drawable.eess_ruta));

                }

                final RelativeLayout eessLayout = (RelativeLayout) findViewById(R.id.eess);

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (!getAlarmEnabled(Viajes_Record_Viaje.this)) {
                            setAlarmEnabled(Viajes_Record_Viaje.this, true);
                            Toast_Dynamic.informationMessage(Viajes_Record_Viaje.this, "Localizando Gasolineras...");

                            if (getCurrentLatitude(Viajes_Record_Viaje.this) != 0.e0 && getCurrentLongitude(Viajes_Record_Viaje.this) != 0.e0) {

                                setServiceStations(Viajes_Record_Viaje.this, getDatabase(Viajes_Record_Viaje.this).getEstacionesWithinArea(getCurrentLatitude(Viajes_Record_Viaje.this), getCurrentLongitude(Viajes_Record_Viaje.this), 50000));

                                Collections.sort(getServiceStations(Viajes_Record_Viaje.this), new Comparator<ST_EstacionesServicios>() {

                                    @Override
                                    public int compare(ST_EstacionesServicios a, ST_EstacionesServicios b) {

                                        return Double.compare(a.get_disance(), b.get_disance());

                                    }

                                });

                                if (!getServiceStations(Viajes_Record_Viaje.this).isEmpty()) {

                                    eessLayout.setVisibility(View.VISIBLE);
                                    showLastRefueling(Viajes_Record_Viaje.this);

                                    // Distancia a la estación más cercana, en kilómetros y metros
                                    try {

                                        // Example: 2 345 m is formatted "2,345" and split at the
                                        // comma into 2 km and 345 m. When the km part is 0, the
                                        // metres are spoken instead.
                                        DecimalFormat df = new DecimalFormat("#0.000");
                                        String s = df.format(getServiceStations(Viajes_Record_Viaje.this).get(0).get_disance() / 1000.0);
                                        int parseAverageValue = Integer.parseInt(s.substring(0, s.indexOf(",")));
                                        int metros = Integer.parseInt(s.substring(s.indexOf(",") + 1));

                                        String parseValueScheduled = new DecimalFormat("###").format(parseAverageValue);
                                        String parseMetros = new DecimalFormat("###").format(metros);

                                        String NOTIFICATION_TEXTO;
                                        if (!parseValueScheduled.equals("0") && !parseValueScheduled.equals("000")) {
                                            NOTIFICATION_TEXTO = String.format(Locale.getDefault(), getResources().getString(R.string.txt_proxima_gasolinera), parseValueScheduled) + " " + getResources().getString(R.string.kilometros);
                                        } else {
                                            NOTIFICATION_TEXTO = String.format(Locale.getDefault(), getResources().getString(R.string.txt_proxima_gasolinera), parseMetros) + " metros";
                                        }

                                        commonFunctions.PlayAudio(Viajes_Record_Viaje.this, NOTIFICATION_TEXTO, false);

                                    } catch (Exception e) {

                                        e.printStackTrace();

                                    }

                                    paintInfoEESS(getCurrentLatitude(Viajes_Record_Viaje.this), getCurrentLongitude(Viajes_Record_Viaje.this), 0, true);

                                    if (getServiceStations(Viajes_Record_Viaje.this).size() > 1) {

                                        paintInfoEESS(getCurrentLatitude(Viajes_Record_Viaje.this), getCurrentLongitude(Viajes_Record_Viaje.this), 1, true);

                                    }

                                } else {

                                    // A table with fewer records than
                                    // commonFunctions.getFuelStations expects starts a station
                                    // download. Otherwise there are simply no stations nearby.
                                    if (getDatabase(Viajes_Record_Viaje.this).getDataBaseRecords("Estaciones") < commonFunctions.getFuelStations(Viajes_Record_Viaje.this)) {

                                        eessLayout.setVisibility(View.GONE);
                                        Toast_Dynamic.errorMessage(Viajes_Record_Viaje.this, getResources().getString(R.string.toast_nobbddEESS));

                                        setLocationUpdates(Viajes_Record_Viaje.this, false);
                                        getEessIcon(Viajes_Record_Viaje.this).setImageDrawable(getBaseContext().getDrawable(R.drawable.eess_ruta));

                                        Toast_Dynamic.informationMessage(Viajes_Record_Viaje.this, "Actualización EESS en progreso...");

                                        HTTP_Async.downloadFuelStations(Viajes_Record_Viaje.this);

                                    } else {

                                        eessLayout.setVisibility(View.GONE);
                                        Toast_Dynamic.warningMessage(Viajes_Record_Viaje.this, getResources().getString(R.string.toast_noEESS));

                                        setLocationUpdates(Viajes_Record_Viaje.this, false);
                                        getEessIcon(Viajes_Record_Viaje.this).setImageDrawable(getBaseContext().getDrawable(R.drawable.eess_ruta));

                                    }

                                }

                            } else {

                                setLocationUpdates(Viajes_Record_Viaje.this, false);
                                getEessIcon(Viajes_Record_Viaje.this).setImageDrawable(getBaseContext().getDrawable(R.drawable.eess_ruta));
                                eessLayout.setVisibility(View.GONE);
                                Toast_Dynamic.warningMessage(Viajes_Record_Viaje.this, getResources().getString(R.string.toast_noLatLng));

                            }

                        } else {

                            setAlarmEnabled(Viajes_Record_Viaje.this, false);
                            eessLayout.setVisibility(View.GONE);

                            setLocationUpdates(Viajes_Record_Viaje.this, false);
                            getEessIcon(Viajes_Record_Viaje.this).setImageDrawable(getBaseContext().getDrawable(R.drawable.eess_ruta));

                        }

                    }

                });

            }

        });

        mIncident = (ImageView) findViewById(R.id.incident_trip);
        mIncident.bringToFront();

        mIncident.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //condiciones para modo en llamada
                commonFunctions.routeModeInCall(Viajes_Record_Viaje.this);

                // Each tap flips the triggered flag and swaps the incident icon.
                if (!getAlarmTriggered(Viajes_Record_Viaje.this)) {

                    setAlarmTriggered(Viajes_Record_Viaje.this, true);
                    getIncidentIcon(Viajes_Record_Viaje.this).setImageDrawable(getBaseContext().getDrawable(R.drawable.notif_incident));

                } else {

                    setAlarmTriggered(Viajes_Record_Viaje.this, false);
                    getIncidentIcon(Viajes_Record_Viaje.this).setImageDrawable(getBaseContext().getDrawable(R.drawable.notif_incident_clic));

                }

                // Listening starts only when it is not already running and audio permission is
                // granted. A tap while listening stops the animation instead.
                if (!isListening(Viajes_Record_Viaje.this)) {

                    setListening(Viajes_Record_Viaje.this, true);

                    int permission = ContextCompat.checkSelfPermission(Viajes_Record_Viaje.this, Manifest.permission.RECORD_AUDIO);

                    if (permission == PackageManager.PERMISSION_GRANTED) {

                        getSpeechProgress(Viajes_Record_Viaje.this).setVisibility(View.VISIBLE);
                        getSpeechProgress(Viajes_Record_Viaje.this).play();

                        getSpeechProgress(Viajes_Record_Viaje.this).postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                startListening(Viajes_Record_Viaje.this);

                            }

                        }, 50);

                    } else {

                        stopListening(Viajes_Record_Viaje.this);

                        commonFunctions.showDialogPermission(Viajes_Record_Viaje.this, getResources().getString(R.string.dp_requesting_audio), getResources().getString(R.string.permisonAudio), Manifest.permission.RECORD_AUDIO);

                    }

                } else {

                    stopListening(Viajes_Record_Viaje.this);

                }

            }

        });

        // A long press opens the emergency dialog directly.
        mIncident.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                Viajes_Record_Viaje.this.show112button();

                return true;

            }

        });

        mNav = (ImageView) findViewById(R.id.navigation);
        mNav.bringToFront();
        mNav.setImageDrawable(getBaseContext().getDrawable(R.drawable.navigation_clic));

        mNav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Releases the wake lock, sets the window brightness to 0.7 and reruns
                // updateTripInfo with the current counter.
                commonFunctions.turnOffScreen(getWakeLock(Viajes_Record_Viaje.this));

                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.screenBrightness = 0.7f;
                getWindow().setAttributes(params);

                refreshTripStatus(Viajes_Record_Viaje.this);

            }

        });

        mStopIcon = (ImageView) findViewById(R.id.stop_trip);
        mStopIcon.bringToFront();

        mStopIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Listening is stopped and the closing-trip flag set before the activity finishes.
                stopListening(Viajes_Record_Viaje.this);

                setClosingTrip(Viajes_Record_Viaje.this, true);

                Viajes_Record_Viaje.this.finish();

            }

        });

        // Several of these fields point at views bound above. bottomPanel is the same view as
        // notificationLayout, alertPanel as controlLayout, radarLayout as alertLayout and
        // faultCodeIcon as mCloseIcon. navigationButton is mNav, recognitionProgressView is
        // speechProgressView and notificationImage is mIncident.
        bottomPanel = (RelativeLayout) findViewById(R.id.notification_view);
        alertPanel = (RelativeLayout) findViewById(R.id.view_normal);
        radarLayout = (RelativeLayout) findViewById(R.id.radares_view);
        faultCodeIcon = (ImageView) findViewById(R.id.engine_error);
        navigationButton = (ImageView) findViewById(R.id.navigation);
        recognitionProgressView = findViewById(R.id.recognition_view);
        notificationImage = (ImageView) findViewById(R.id.incident_trip);
    }

    public RecognitionProgressView recognitionProgressView;

    public ImageView notificationImage;

    public double lastReading;

    public boolean isListening;

    public int eventTotal;

    public long refuelTimestamp;

    public int refuelIndex;

    public Marker destinationMarker;

    public String poiType;

    public String tripName;

    public File recordFile;

    public Dialog fuelStationDialog;

    public int recordingCount;

    /**
     * Amount in euros chosen on the seek bar. saveRefuelling stores a refuel only when it is above
     * 0.
     */
    public int refuelAmount = 0;

    public int turnCount = 0;

    public float rating = 0.0F;

    public String lastMessage = "";

    public String lastEvent = null;

    public boolean screenAwake = true;

    public boolean refuelDialogShown = false;

    public boolean tripEnded = false;

    /**
     * showAlert sets it when the habits panel is shown. The next location broadcast hides the
     * panel and clears it.
     */
    public boolean errorPanelShown = false;

    public boolean tripSaved;

    /**
     * The dialog's accept button calls it, and so does LocationStateReceiver when the vehicle
     * moves again with keepScreenOn set. It closes the dialog if it is showing. list must still
     * hold the station at refuelIndex.
     */
    public void saveRefuelling(ArrayList<ST_EstacionesServicios> list) {
        this.refuelDialogShown = false;
        if (this.fuelStationDialog != null && this.fuelStationDialog.isShowing()) {
            this.fuelStationDialog.dismiss();
        }
        // A refuel is stored only when an amount above zero was chosen. Station data comes from
        // the station picked in the dialog.
        if (this.refuelAmount > 0) {
            ST_Refueling refueling = new ST_Refueling();
            refueling.setUser(this.userId);
            refueling.set_direccion(list.get(this.refuelIndex).get_direccion());
            refueling.set_latitud(list.get(this.refuelIndex).get_latitud());
            refueling.set_localidad(list.get(this.refuelIndex).get_localidad());
            refueling.set_longitud(list.get(this.refuelIndex).get_longitud());
            refueling.set_municipio(list.get(this.refuelIndex).get_municipio());
            refueling.set_provincia(list.get(this.refuelIndex).get_provincia());
            refueling.set_rotulo(list.get(this.refuelIndex).get_rotulo());
            // The stored date is when the station was picked, not the moment of saving.
            refueling.set_fecha(DateFormat.format("dd/MM/yyyy  -  HH:mm:ss", new Date(this.refuelTimestamp)).toString());
            refueling.set_importe(this.refuelAmount);
            refueling.set_valoracion(this.rating);
            refueling.set_precio_gasolina_95(list.get(this.refuelIndex).get_precio_gasolina_95());
            refueling.set_precio_gasolina_98(list.get(this.refuelIndex).get_precio_gasolina_98());
            refueling.set_precio_gaseleo_A(list.get(this.refuelIndex).get_precio_gaseleo_A());
            refueling.set_precio_nuevo_gasoleo_A(list.get(this.refuelIndex).get_precio_nuevo_gasoleo_A());
            this.database.addRefueling(refueling);
        }
    }

    /**
     * Shows the emergency dialog with the current address and coordinates, to six decimals, when
     * an address and non-zero coordinates are known.
     */
    public void show112button() {
        Dialog dialog = new Dialog(this, R.style.MyDialogThemeException);
        dialog.setContentView(R.layout.emergencias_112);
        dialog.setTitle("\u00bfQuiere hacer una llamada de emergencia?");
        if (this.currentAddress != null && this.currentLatitude != 0.0 && this.currentLongitude != 0.0) {
            TextView ubicacionView = (TextView) dialog.findViewById(R.id.ubicacion_112);
            TextView latitudView = (TextView) dialog.findViewById(R.id.latitud_112);
            TextView longitudView = (TextView) dialog.findViewById(R.id.longitud_112);
            ubicacionView.setText(this.currentAddress);
            latitudView.setText(new DecimalFormat("##.######").format(this.currentLatitude));
            longitudView.setText(new DecimalFormat("##.######").format(this.currentLongitude));
        }
        ImageView emergencyImage = (ImageView) dialog.findViewById(R.id.image_112);
        dialog.show();
        // A long press on the image calls the emergency number
        emergencyImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // 0 is PackageManager.PERMISSION_GRANTED. Without the permission, the long press
                // does nothing.
                if (ContextCompat.checkSelfPermission(Viajes_Record_Viaje.this, "android.permission.CALL_PHONE") == 0) {
                    Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:112"));
                    Viajes_Record_Viaje.this.startActivity(intent);
                }
                return true;
            }
        });
    }

    /**
     * Opens a non-cancelable refuel dialog for list[index], wakes the screen for 120 and speaks a
     * prompt. Amount, rating, index and time are reset, so each dialog starts at 0. Accepting
     * saves the refuel, clears the station list and sets it to null, and sets refuelSaved, which
     * ends the stop-time lookups.
     */
    public void showDialogFuelStation(ArrayList<ST_EstacionesServicios> list, int index) {
        this.refuelDialogShown = true;
        this.wakeLock = commonFunctions.turnOnScreen(this.powerManager, 120);
        this.screenAwake = true;
        commonFunctions.PlayAudio(this, getResources().getString(R.string.event_refueling), false);
        this.fuelStationDialog = new Dialog(this, R.style.DialogMessage);
        this.fuelStationDialog.setContentView(R.layout.viajes_refueling);
        ((Button) this.fuelStationDialog.findViewById(R.id.eess_aceptar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Viajes_Record_Viaje viaje = Viajes_Record_Viaje.this;
                viaje.saveRefuelling(Viajes_Record_Viaje.getServiceStations(viaje));
                Viajes_Record_Viaje.getServiceStations(Viajes_Record_Viaje.this).clear();
                Viajes_Record_Viaje.setServiceStations(Viajes_Record_Viaje.this, null);
                Viajes_Record_Viaje.setRefuelDialogShown(Viajes_Record_Viaje.this, false);
                Viajes_Record_Viaje.setRefuelSaved(Viajes_Record_Viaje.this, true);
            }
        });
        this.refuelAmount = 0;
        this.rating = 0.0F;
        this.refuelIndex = index;
        this.refuelTimestamp = System.currentTimeMillis();
        try {
            TextView direccionView = (TextView) this.fuelStationDialog.findViewById(R.id.Direccion);
            TextView cpView = (TextView) this.fuelStationDialog.findViewById(R.id.cp);
            TextView municipioView = (TextView) this.fuelStationDialog.findViewById(R.id.municipio);
            TextView provinciaView = (TextView) this.fuelStationDialog.findViewById(R.id.provincia);
            TextView nameView = (TextView) this.fuelStationDialog.findViewById(R.id.name);
            TextView horariosView = (TextView) this.fuelStationDialog.findViewById(R.id.horarios);
            ImageView logoView = (ImageView) this.fuelStationDialog.findViewById(R.id.logo);
            TextView importeView = (TextView) this.fuelStationDialog.findViewById(R.id.importe_repostaje);
            SeekBar seekBar = (SeekBar) this.fuelStationDialog.findViewById(R.id.seekBar);
            RatingBar ratingBar = (RatingBar) this.fuelStationDialog.findViewById(R.id.ratingBar);
            cpView.setText(list.get(index).get_cp());
            direccionView.setText(list.get(index).get_direccion());
            municipioView.setText(list.get(index).get_municipio());
            provinciaView.setText(list.get(index).get_provincia());
            nameView.setText(list.get(index).get_rotulo());
            horariosView.setText(list.get(index).get_horario());
            importeView.setText("0 \u20ac");
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // Latest seek bar value. Only onStopTrackingTouch copies it into refuelAmount.
                public int progress = 0;

                @Override
                public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
                    progress = value;
                    importeView.setText(String.valueOf(progress) + " \u20ac");
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                    try {
                        String text = String.valueOf(bar.getProgress() + " \u20ac");
                        importeView.setText(text);
                        Viajes_Record_Viaje.setRefuelAmount(Viajes_Record_Viaje.this, progress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {}
            });
            // The rating is stored on every change, not only when the refuel is accepted.
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar bar, float value, boolean fromUser) {
                    Viajes_Record_Viaje.setRating(Viajes_Record_Viaje.this, value);
                }
            });
            logoView.setImageDrawable(commonFunctions.showLogoEESS(this, list.get(index).get_rotulo()));
            this.fuelStationDialog.setCancelable(false);
            this.fuelStationDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles recognizer results. The candidate at findMinIndex of the scores is sent as a road
     * event, or an error is spoken when there are no scores. The bundle keys are the
     * SpeechRecognizer confidence and results keys. A missing array ends in the
     * NullPointerException branch. In every case the animation is hidden and the incident icon
     * reset.
     */
    public void showResults(Bundle bundle) {
        this.isListening = false;
        float[] confidenceScores = bundle.getFloatArray("confidence_scores");
        ArrayList<String> results = bundle.getStringArrayList("results_recognition");
        try {
            if (confidenceScores.length > 0) {
                String message = results.get(findMinIndex(confidenceScores)).toString();
                Log.i("TripRecorder", "Mesaje enviado: " + message);
                commonFunctions.activateAllNotifications(this);
                sendRoadEvent(message);
            } else {
                commonFunctions.PlayAudio(this, getResources().getString(R.string.speech_error), false);
            }
        } catch (NullPointerException e) {
            Log.e("TripRecorder", "Exception: " + e.getMessage());
        }
        this.recognitionProgressView.stop();
        this.recognitionProgressView.setVisibility(View.INVISIBLE);
        this.poiType = getResources().getString(R.string.POI_4);
        this.notificationImage.setImageDrawable(getBaseContext().getDrawable(R.drawable.notif_incident));
    }

    /**
     * Rotates the navigation button to the bearing. When the car marker exists and the speed is
     * above 0, it slides the marker from its position to the current one over 4.5 s. Each frame
     * turns the marker from the previous frame's rotation toward the heading of the last step, and
     * moves the camera onto it at a 65.5 degree tilt, keeping the zoom.
     */
    public final void refreshCarView() {
        this.navigationButton.animate().rotation((float) this.bearing).start();
        if (this.currentMarker != null && this.currentSpeed > 0.0d) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Viajes_Record_Viaje.getCurrentMarker(Viajes_Record_Viaje.this) != null) {
                        ValueAnimator valueAnimator = Viajes_Record_Viaje.this.pulseAnimator;
                        if (valueAnimator != null) {
                            valueAnimator.cancel();
                        }
                        final LatLng from = Viajes_Record_Viaje.getCurrentMarker(Viajes_Record_Viaje.this).getPosition();
                        final LatLng to = new LatLng(Viajes_Record_Viaje.getCurrentLatitude(Viajes_Record_Viaje.this), Viajes_Record_Viaje.getCurrentLongitude(Viajes_Record_Viaje.this));
                        final float startingAngle = Viajes_Record_Viaje.getCurrentMarker(Viajes_Record_Viaje.this).getRotation();
                        final LatLngInterpolator latLngInterpolator = new LatLngInterpolator.LinearFixed();
                        Viajes_Record_Viaje.this.pulseAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                        Viajes_Record_Viaje.this.pulseAnimator.setDuration(4500L);
                        Viajes_Record_Viaje.this.pulseAnimator.setInterpolator(new LinearInterpolator());
                        Viajes_Record_Viaje.this.pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                                    try {
                                        float v = valueAnimator.getAnimatedFraction();
                                        LatLng newPosition = latLngInterpolator.interpolate(v, from, to);
                                        Viajes_Record_Viaje.getCurrentMarker(Viajes_Record_Viaje.this).setPosition(newPosition);
                                        LatLng latLng = Viajes_Record_Viaje.this.lastLatLng;
                                        Viajes_Record_Viaje.setMarkerHeading(Viajes_Record_Viaje.this, (float) SphericalUtil.computeHeading(latLng != null ? latLng : from, newPosition));
                                        // The first frame starts from lastOrientation unless it is
                                        // -1, and otherwise from the marker's own rotation.
                                        float initialAnimationAngle = Viajes_Record_Viaje.this.lastOrientation != -1.0f ? Viajes_Record_Viaje.this.lastOrientation : startingAngle;
                                        Viajes_Record_Viaje.this.markerRotation = Viajes_Record_Viaje.interpolateAngle(v, initialAnimationAngle, Viajes_Record_Viaje.getMarkerHeading(Viajes_Record_Viaje.this));
                                        Viajes_Record_Viaje.getCurrentMarker(Viajes_Record_Viaje.this).setRotation(Viajes_Record_Viaje.this.markerRotation);
                                        Viajes_Record_Viaje.getCurrentMarker(Viajes_Record_Viaje.this).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.auto_north));
                                        Viajes_Record_Viaje.getCurrentMarker(Viajes_Record_Viaje.this).setFlat(true);
                                        Viajes_Record_Viaje.getGoogleMap(Viajes_Record_Viaje.this).moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(newPosition).bearing(Viajes_Record_Viaje.this.markerRotation).zoom(Viajes_Record_Viaje.getGoogleMap(Viajes_Record_Viaje.this).getCameraPosition().zoom).tilt(65.5f).build()));
                                        Viajes_Record_Viaje.this.lastLatLng = newPosition;
                                        Viajes_Record_Viaje.this.lastOrientation = Viajes_Record_Viaje.this.markerRotation;
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                        Viajes_Record_Viaje.this.pulseAnimator.start();
                    }
                }
            });
        }
    }

    /**
     * Shows a non-cancelable GPS-off dialog and, at once, the end-of-trip toast. After 10 s a
     * Timer thread dismisses the dialog and tears down loop recording on the UI thread.
     */
    public final void showGpsDisabledDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogThemeException);
        builder.setTitle(R.string.dialog_gps_deactivated);
        builder.setIcon(R.drawable.ic_my_location).setTitle(R.string.dialog_gps_deactivated).setMessage(R.string.dialog_message_gps_deactivated).setCancelable(false);
        final AlertDialog dialogoAlerta = builder.create();
        int ancho = getResources().getDisplayMetrics().widthPixels;
        dialogoAlerta.show();
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, and the width is 6/7 of the screen.
        dialogoAlerta.getWindow().setLayout((ancho * 6) / 7, -2);
        final Timer endTime = new Timer();
        endTime.schedule(new TimerTask() {
            @Override
            public void run() {
                dialogoAlerta.dismiss();
                endTime.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Viajes_Record_Viaje.stopRecording(Viajes_Record_Viaje.this);
                    }
                });
            }
        }, 10000L);
        Toast_Dynamic.informationMessage(this, getResources().getString(R.string.Toast_endTrip));
    }

    // Cycles through five record files and starts the next one after a short delay
    public final void startNextRecording() {
        // The index runs 1, 2, 3, 4, 5, 1 and so on; from 0 it starts at 1.
        int i = this.elapsedSeconds;
        this.elapsedSeconds = i < 5 ? i + 1 : 1;
        Log.i("TripRecorder", "Grabando fichero: " + this.elapsedSeconds);
        this.recordingFile = getRecordFileName(this.elapsedSeconds);
        // The recorder starts one second later, with the value recordingFile holds at that moment.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Viajes_Record_Viaje viaje = Viajes_Record_Viaje.this;
                viaje.cameraRecorder.start(Viajes_Record_Viaje.getRecordingFile(viaje));
            }
        }, 1000L);
    }

    /**
     * Stores today's date as dd/MM/yyyy, the given trip number, the running flag and the current
     * time in the "obnovia" preferences. apply writes them in the background.
     */
    public final void saveTripState(int i) {
        SharedPreferences pref = getSharedPreferences("obnovia", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        long currentTime = System.currentTimeMillis();
        CharSequence dateTime = DateFormat.format("dd/MM/yyyy", new Date(currentTime));
        edit.putString("fechaViaje", dateTime.toString());
        edit.putInt("actualTripNumber", i);
        edit.putBoolean("Viajando", this.isTripPaused);
        edit.putLong("ComienzoViaje", currentTime);
        edit.apply();
    }

    /**
     * Resolves the locality of the current position in upper case without accents, then posts the
     * message with position and user as a road event. On state "1" it speaks a confirmation and
     * drops an alert marker for the lower-cased text. The request is synchronous on the calling
     * thread, which the thread policy set in onCreate permits on the main thread.
     */
    public final void sendRoadEvent(String roadEvent) {
        JSONObject jSONObject = new JSONObject();
        String region;
        List<Address> addresses = commonFunctions.getAddress(this.appContext, this.currentLatitude, this.currentLongitude);
        this.addresses = addresses;
        if (addresses != null && addresses.size() > 0) {
            try {
                if (commonFunctions.stripAccents(this.addresses.get(0).getLocality()) != null) {
                    region = commonFunctions.stripAccents(this.addresses.get(0).getLocality()).toUpperCase();
                } else {
                    region = commonFunctions.stripAccents(this.addresses.get(0).getLocality());
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                region = "Error";
            }
        } else {
            // An empty geocoder result uses a fixed default region. A null result instead skips
            // the request and shows an error toast.
            region = "MADRID";
        }
        if (this.addresses != null) {
            try {
                jSONObject.put("msg", "road_event");
                jSONObject.put("event", roadEvent);
                jSONObject.put("region", region);
                jSONObject.put("latitude", String.valueOf(this.currentLatitude));
                jSONObject.put("longitude", String.valueOf(this.currentLongitude));
                jSONObject.put("user", this.userId);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            JSONObject jSONresponse = HTTP_Sync.RequestPOST("https://roadevents.example/envio-eventos-carretera", jSONObject);
            try {
                String estado = jSONresponse.getString("estado");
                String mensaje = jSONresponse.getString("mensaje");
                Log.i("TripRecorder", mensaje.toString());
                int statusCode;
                // The state string maps to a code: "1" gives 0, "2" gives 1 (only logged), and
                // anything else -1. 49 and 50 are the hash codes of "1" and "2", and equals
                // confirms the match.
                switch (estado.hashCode()) {
                    case 49:
                        if (estado.equals("1")) {
                            statusCode = 0;
                            break;
                        }
                        statusCode = -1;
                        break;
                    case 50:
                        if (estado.equals("2")) {
                            statusCode = 1;
                            break;
                        }
                        statusCode = -1;
                        break;
                    default:
                        statusCode = -1;
                        break;
                }
                if (statusCode == 0) {
                    commonFunctions.PlayAudio(this, "notificaci\u00f3n enviada a todos los conductores", false);
                    showAlertMarker(new LatLng(this.currentLatitude, this.currentLongitude), "alerta", roadEvent.toLowerCase());
                } else if (statusCode == 1) {
                    Log.i("TripRecorder", roadEvent);
                }
            } catch (Exception e3) {
            }
        } else {
            Toast_Dynamic.errorMessage(this.appContext, "La notificaci\u00f3n no ha podido ser enviada");
        }
        commonFunctions.silentNotifications(this);
    }

    /**
     * Slides the habits panel down with the text, a count and an icon for the type. This happens
     * only while the radar view is hidden and event notifications are enabled (dataLoaded). The
     * next location broadcast hides the panel again.
     */
    public final void showAlert(String description, int id) {
        if (this.alertLayout.getVisibility() != View.VISIBLE && this.dataLoaded) {
            this.errorPanelShown = true;
            this.drivingHabitsPanel.setVisibility(View.VISIBLE);
            Animation slide_down = AnimationUtils.loadAnimation(this, R.anim.slide_down);
            this.drivingHabitsPanel.startAnimation(slide_down);
            ((TextView) findViewById(R.id.error_description)).setText(description);
            TextView numberAlert = (TextView) findViewById(R.id.error_number);
            ImageView picture = (ImageView) findViewById(R.id.error_image);
            if (id == 1) {
                numberAlert.setText(new DecimalFormat("###").format(this.accelerationEvents));
                picture.setImageDrawable(getBaseContext().getDrawable(R.drawable.aceleracion));
            } else if (id == 2) {
                numberAlert.setText(new DecimalFormat("###").format(this.brakingEvents));
                picture.setImageDrawable(getBaseContext().getDrawable(R.drawable.frenazo));
            } else if (id == 3) {
                numberAlert.setText(new DecimalFormat("###").format(this.alertCount));
                picture.setImageDrawable(getBaseContext().getDrawable(R.drawable.exceso_velocidad));
            } else if (id == 4) {
                // Type 4 shows alertCount2 plus eventCount.
                numberAlert.setText(new DecimalFormat("###").format(this.alertCount2 + this.eventCount));
                picture.setImageDrawable(getBaseContext().getDrawable(R.drawable.curvas));
            }
        }
    }

    public boolean screenControlEnabled;

    public float currentDegree;

    public Marker carMarker;

    public RelativeLayout radarLayout;

    public JSONObject tripJSON;

    public ObnoViaDatabase db;

    public double radarSpeed;

    public String radarType;

    /**
     * Counts consecutive broadcasts with a radar nearby. Speech plays only at 1, and the count
     * returns to 0 when the radar is gone.
     */
    public int radarAlertCount = 0;

    public double radarDistance = 0.0;

    public boolean isSent = false;

    public boolean isAutoStart = true;

    public boolean isCallAlive = false;

    public boolean callIsMade = false;

    public boolean isControl = false;

    public boolean cameraLayoutEnabled = false;

    public boolean tripPaused = false;

    public boolean tripDiscarded = false;

    public boolean speedAlertShown = false;

    public int serviceStationIndex = 0;

    public ArrayList<ST_EstacionesServicios> st_estacionesServiciosList = null;

    // Gestion de pantalla
    public PowerManager pm = null;

    public ScreenStateReceiver mReceiver = null;

    /**
     * Muestra u oculta el aviso de radar con los datos recibidos en el intent.
     *
     * @param radarDetected true si hay un radar cercano
     * @param intent        datos del radar (tipo, velocidad y distancia)
     */
    public final void showRadarAlert(boolean radarDetected, Intent intent) {
        if (radarDetected) {
            // The radar view takes the place of alertLayout. It animates in only when it was not
            // already visible.
            alertLayout.setVisibility(View.GONE);
            if (radarLayout.getVisibility() != View.VISIBLE) {
                radarLayout.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(this, com.obnovia.R.anim.fab_open);
                radarLayout.startAnimation(animation);
            }
            if (screenControlEnabled && !screenOn) {
                wakeLock = commonFunctions.turnOnScreen(pm, 60);
                screenOn = true;
            }
            radarAlertCount++;
            radarType = intent.getStringExtra("tipo_radar");
            radarSpeed = intent.getDoubleExtra("velocidad_radar", 0.0);
            radarDistance = intent.getDoubleExtra("distancia_radar", 0.0);
            boolean isCamouflaged = radarType.contains("CAMUFLADO");
            String speedLimitText = new DecimalFormat("##").format(radarSpeed);
            String speechText = null;
            String titleText;
            // An unknown type leaves the title null and the image as it was.
            switch (radarType) {
                case "T\u00daNELES":
                    speechText = "   Atenci\u00f3n radar en t\u00fanel, l\u00edmite " + speedLimitText;
                    radarImage.setImageDrawable(getBaseContext().getDrawable(com.obnovia.R.drawable.radar_tunel));
                    titleText = "Radar en T\u00fanel";
                    break;
                case "CAMUFLADOS":
                    radarImage.setImageDrawable(getBaseContext().getDrawable(com.obnovia.R.drawable.posible_radar));
                    titleText = "Posible Radar Camuflado";
                    break;
                case "FTRA":
                    speechText = "   Atenci\u00f3n radar fin de tramo, l\u00edmite " + speedLimitText;
                    radarImage.setImageDrawable(getBaseContext().getDrawable(com.obnovia.R.drawable.radar));
                    titleText = "Radar Fin Tramo";
                    break;
                case "ITRA":
                    speechText = "   Atenci\u00f3n radar inicio de tramo, l\u00edmite " + speedLimitText;
                    radarImage.setImageDrawable(getBaseContext().getDrawable(com.obnovia.R.drawable.radar));
                    titleText = "Radar Inicio Tramo";
                    break;
                case "FIJOS":
                    speechText = "   Atenci\u00f3n radar fijo, l\u00edmite " + speedLimitText;
                    titleText = "RADAR FIJO " + speedLimitText;
                    radarImage.setImageDrawable(getBaseContext().getDrawable(com.obnovia.R.drawable.radar));
                    break;
                case "SEM\u00c1FOROS":
                    radarImage.setImageDrawable(getBaseContext().getDrawable(com.obnovia.R.drawable.semaforo));
                    speechText = "   Atenci\u00f3n radar sem\u00e1foro detectado";
                    titleText = "Radar Sem\u00e1foro";
                    break;
                case "PUNTO NEGRO":
                    radarImage.setImageDrawable(getBaseContext().getDrawable(com.obnovia.R.drawable.punto_negro));
                    speechText = "   Atenci\u00f3n Punto Negro detectado";
                    titleText = "Punto Negro";
                    break;
                default:
                    titleText = null;
                    break;
            }
            // Solo se avisa por voz la primera vez que se detecta el radar
            if (radarAlertCount == 1) {
                if (!isCamouflaged) {
                    commonFunctions.PlayAudio(this, speechText, true);
                } else {
                    commonFunctions.PlayAudio(this, speechText, true);
                }
            }
            radarImage.setVisibility(View.VISIBLE);
            radarDescriptionText.setVisibility(View.VISIBLE);
            radarDistanceText.setVisibility(View.VISIBLE);
            radarDescriptionText.setText(titleText);
            // Example: 350.26 m shows as "350.3 m.".
            String distanceText = new DecimalFormat("##.#").format(radarDistance) + " m.";
            radarDistanceText.setText(distanceText);
        } else if (radarAlertCount >= 1) {
            Animation animation = AnimationUtils.loadAnimation(this, com.obnovia.R.anim.fab_close);
            radarLayout.startAnimation(animation);
            radarLayout.setVisibility(View.GONE);
            alertActive = false;
            radarAlertCount = 0;
            commonFunctions.turnOffScreen(wakeLock);
            screenOn = false;
        }
    }

    public static float interpolateAngle(float fraction, float originAngle, float destinationAngle) {
        // Shortest signed rotation from origin to destination
        float difference = (destinationAngle - originAngle + 360.0f) % 360.0f;
        // Example: from 350 to 10 the difference is 20, so halfway gives (10 + 350 + 360) % 360 =
        // 0. From 10 to 350 the difference is 340, shortened to −20, and halfway also gives 0.
        float direction = difference > 180.0f ? -1.0f : 1.0f;
        float shortest = direction > 0.0f ? difference : difference - 360.0f;

        // Interpolate
        return (fraction * shortest + originAngle + 360.0f) % 360.0f;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * TRAMOS CON DISPOSITIVO CALIBRADO
     * <p>
     * Grado de
     * velocidad
     * sobrepasada
     * <p>
     * VALOR DE LA CALIBRACION
     *
     * @param diff
     * @param speedFix
     * @param calibratedGrade
     * @return grado de 0 a 3
     */
    public final int gradeSpeedViolation(double diff, double speedFix, int calibratedGrade) {
        int ret = 0;
        // Only cases 3 and 4 read the percent excess. Example: 140 against 100 is 40 / 140 ≈ 28.6
        // %, grade 2 in case 3 and grade 2 in case 4.
        double valueSpeedPorc = (diff - speedFix) / diff;
        valueSpeedPorc = valueSpeedPorc * 100;

        switch (calibratedGrade) {
            // Acceleration: 1.4 to 1.9 is grade 1, above 1.9 up to 2.5 is grade 2, and above 2.5
            // is grade 3. Exactly 1.9 gets 2 because that test comes first. Below 1.4 returns 0.
            case 1:
                if (diff > 2.5)
                    ret = 3;
                else if (diff <= 2.5 && diff >= 1.9)
                    ret = 2;
                else if (diff >= 1.4 && diff <= 1.9)
                    ret = 1;
                break;
            // Braking mirrors acceleration, with −1.7 as the middle bound: −1.7 gets 2, −1.5 gets
            // 1 and −3 gets 3.
            case 2:
                if (diff < -2.5)
                    ret = 3;
                else if (diff >= -2.5 && diff <= -1.7)
                    ret = 2;
                else if (diff <= -1.4 && diff >= -1.7)
                    ret = 1;
                break;
            // Speeding never returns 0: any excess under 20 % is grade 1, 20–40 % is grade 2 and
            // above 40 % is grade 3.
            case 3:
                if (valueSpeedPorc > 40.00)
                    ret = 3;
                else if (valueSpeedPorc >= 20.00 && valueSpeedPorc <= 40.00)
                    ret = 2;
                else
                    ret = 1;

                break;
            // Speeding turns return 0 below 15 %, so checkGyreEvent records nothing for a small
            // excess.
            case 4:
                if (valueSpeedPorc > 35.00)
                    ret = 3;
                else if (valueSpeedPorc >= 25.00 && valueSpeedPorc <= 35.00)
                    ret = 2;
                else if (valueSpeedPorc >= 15.00 && valueSpeedPorc <= 25.00)
                    ret = 1;
                break;
            // G-force: 1.6 to 1.8 is grade 1, 1.8 to 2.0 is grade 2, and 2.0 or more is grade 3.
            // Exactly 1.8 gets 2.
            case 5:
                if (diff >= 2.0) {
                    ret = 3;
                } else if (diff >= 1.8 && diff <= 2.0) {
                    ret = 2;
                } else if (diff >= 1.6 && diff <= 1.8) {
                    ret = 1;
                }
                break;
            default:
                break;
        }

        return ret;
    }

    /**
     * Writes one tracking row on a background thread through the content resolver. Values are
     * copied in the constructor, so later changes to the activity's fields do not alter a queued
     * row. User, car and trip number are read when the task runs. Rows with latitude or longitude
     * 0 are dropped.
     */
    public class TrackingTask extends AsyncTask<Void, Void, Void> {

        public double latitude;
        public double longitude;
        public long time;
        public double speed;

        public double speedLimit;
        public double calc_distance;
        public double accuracy;
        public double altitude;
        public double satellites;
        public double aceleration;
        public double angle;
        public double gforce;
        public double bearing;
        public String event;
        public int flag_criteria;
        public String description;
        public int sequence;
        public String poi;

        @Override
        public Void doInBackground(Void... params) {

            // Damos formato a los datos
            if (latitude != 0 && longitude != 0) {
                // Acceleration, angle, g-force and bearing go in as text with up to eight
                // decimals. The other measures go in as numbers.
                DecimalFormat decimalFormat = new DecimalFormat("#.########");
                String strDate = DateFormat.format("dd/MM/yyyy HH:mm:ss",
                        time).toString();
                String mac;

                if (getCarId(Viajes_Record_Viaje.this) == null) {
                    mac = commonFunctions.getBluetoothMAC(Viajes_Record_Viaje.this);
                    // Without a car id or Bluetooth address, the literal "MAC" is stored.
                    if (mac == null)
                        mac = "MAC";
                } else {
                    mac = getCarId(Viajes_Record_Viaje.this);
                }

                //VALUES INFO_TRACKING
                ContentValues info_tracking = new ContentValues();
                info_tracking.put("user", getDriverId(Viajes_Record_Viaje.this));
                info_tracking.put("car_id", mac);
                info_tracking.put("time", strDate);
                info_tracking.put("track_number", getTripNumber(Viajes_Record_Viaje.this));
                info_tracking.put("latitude", latitude);
                info_tracking.put("longitude", longitude);
                info_tracking.put("speed", speed);
                info_tracking.put("limitspeed", speedLimit);
                info_tracking.put("calc_distance", calc_distance);
                info_tracking.put("accuracy", accuracy);
                info_tracking.put("altitude", altitude);
                info_tracking.put("satellites", satellites);
                info_tracking.put("aceleration", decimalFormat.format(aceleration));
                info_tracking.put("angle", decimalFormat.format(angle));
                info_tracking.put("gforce", decimalFormat.format(gforce));
                info_tracking.put("bearing", decimalFormat.format(bearing));
                info_tracking.put("event", event);
                info_tracking.put("flag_criteria", flag_criteria);
                info_tracking.put("description", description);
                info_tracking.put("sequence", sequence);
                info_tracking.put("poi", poi);
                // Every row is inserted with pendiente_insercion set to 1, as addTrip and
                // addTripOBD also do.
                info_tracking.put("pendiente_insercion", 1);

                //INSERT INFO_TRACKING
                Viajes_Record_Viaje.this.getContentResolver().insert(
                        Contract.CONTENT_TABLE_INFO_TRACKING, info_tracking);

            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        /**
         * Argument order: time, position, speed, limit, step distance, accuracy, altitude,
         * satellites, acceleration, bearing change (angle), g-force, bearing, event code, grade,
         * address, sequence, poi text.
         */
        public TrackingTask(long timeNow, double latitude, double longitude, double speed,
                            double speedLimit,
                            double calc_distance, double accuracy, double altitude,
                            double satellites, double aceleration, double angle,
                            double gforce, double bearing, String event, int flag_criteria,
                            String description, int sequence, String poi) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.time = timeNow;
            this.speed = speed;
            this.speedLimit = speedLimit;
            this.calc_distance = calc_distance;
            this.accuracy = accuracy;
            this.altitude = altitude;
            this.satellites = satellites;
            this.aceleration = aceleration;
            this.angle = angle;
            this.gforce = gforce;
            this.bearing = bearing;
            this.event = event;
            this.flag_criteria = flag_criteria;
            this.description = description;
            this.sequence = sequence;
            this.poi = poi;
        }
    }

    public ImageView turnArrow;

    public ImageView estimateArrow;

    public boolean recordTrip;

    public ImageView flagIconView;

    public double cost;

    public Marker targetMarker;

    public int fuelLevel;

    public float tiltAngle;

    public int routeEstimateDuration;

    public boolean sportMode = false;

    public int speechCount = 0;

    public boolean screenTurnedOn = false;

    public boolean developmentMode = false;

    public boolean stopDetected = false;

    public Runnable updateRunnable;

    public int rpmCount;

    /**
     * Receives the location updates of the recording service and refreshes speed, distance,
     * camera zoom and the nearby fuel-station prompt on each one.
     */
    public class LocationStateReceiver extends BroadcastReceiver {
        public boolean isTripActive;

        public LocationStateReceiver() {}

        @Override
		public void onReceive(Context context, Intent intent) {
           // A failed GPS check shows the dialog, but the broadcast is still processed.
           if (!commonFunctions.checkGPS(Viajes_Record_Viaje.this)) {
    			showGpsDisabledDialog(Viajes_Record_Viaje.this);
            }

            // Reads the count before this broadcast increments it. Every 60th sample checks the
            // battery: below 15 percent capacity the no-battery dialog is shown, and the map style
            // is updated either way.
            if (getSampleCount(Viajes_Record_Viaje.this) % 60 == 0) {
    			if (getBatteryManager(Viajes_Record_Viaje.this).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)<15){
    				showNoBatteryDialog(Viajes_Record_Viaje.this);
    			}
                updateMapStyleByTime(Viajes_Record_Viaje.this);
            }
            // eventsCount also counts broadcasts. The trip row stores it as events.
            incrementEvents(Viajes_Record_Viaje.this);
			incrementSampleCount(Viajes_Record_Viaje.this);
            setFuelCost(Viajes_Record_Viaje.this, 0.0);
            setRpmLevel(Viajes_Record_Viaje.this, 0);
            setSpeechText(Viajes_Record_Viaje.this, "");
            setSatellites(Viajes_Record_Viaje.this, intent.getIntExtra("Satellites", 0));
            setTotalSatellite(Viajes_Record_Viaje.this, intent.getIntExtra("TotalSatellites", 0));
            setGPSFix(Viajes_Record_Viaje.this, intent.getBooleanExtra("HasFix", true));
           setHasSpeed(Viajes_Record_Viaje.this, intent.getBooleanExtra("HasSpeed", true));
            setFinishRequested(Viajes_Record_Viaje.this, intent.getBooleanExtra("finishTrip", false));
            setCurrentLongitude(Viajes_Record_Viaje.this, intent.getDoubleExtra ("Longitude", 0.0));
            setCurrentLatitude(Viajes_Record_Viaje.this, intent.getDoubleExtra ("Latitude", 0.0));
            // The radar coordinates from the broadcast are kept in rollAngle and pitchAngle.
            setRollAngle(Viajes_Record_Viaje.this, intent.getDoubleExtra ("lat_radar", 0.0));
            setPitchAngle(Viajes_Record_Viaje.this, intent.getDoubleExtra ("lng_radar", 0.0));
            setAltitude(Viajes_Record_Viaje.this, intent.getDoubleExtra ("Altitude", 0.0));
            accelerationDetected = false;
            // One-shot: hides the driving habits panel with the slide animation, then clears the
            // flag so later broadcasts skip it.
            if (isErrorPanelShown(Viajes_Record_Viaje.this)) {
                Animation slideDownAnimation = AnimationUtils.loadAnimation(Viajes_Record_Viaje.this,
                        R.anim.slide_up);
                getDrivingHabitsPanel(Viajes_Record_Viaje.this).startAnimation(slideDownAnimation);
                getDrivingHabitsPanel(Viajes_Record_Viaje.this).setVisibility(View.GONE);
    			setErrorPanelShown(Viajes_Record_Viaje.this, false);
            }
            // Captures the online flag before it is overwritten with plain network
            // availability on the next line.
            isTripActive = isOnline(Viajes_Record_Viaje.this);
            setOnline(Viajes_Record_Viaje.this, Connectivity.isNetworkAvailable(getAppContext(Viajes_Record_Viaje.this)));
            // With alertCount4 starting at 0, the count goes 0→1→2 over two broadcasts. The third
            // hides the bottom panel and resets both the flag and the count.
            if (isContactPanelShown(Viajes_Record_Viaje.this)) {
                if (getAlertCount(Viajes_Record_Viaje.this) > 1) {
					getAppInterceptedIcon(Viajes_Record_Viaje.this).setImageResource(R.drawable.flag_criteria_0);
					getPhoneContactView(Viajes_Record_Viaje.this).setText("");
					getBottomPanel(Viajes_Record_Viaje.this).setVisibility(View.GONE);
					setContactPanelShown(Viajes_Record_Viaje.this, false);
					setAlertCount(Viajes_Record_Viaje.this, 0);
				}
                else{
					incrementAlertCount(Viajes_Record_Viaje.this);
                }
            }
            // While the OBD reader is ready, the speed comes from the trip record scaled by
            // getSpeedFactor instead of from the broadcast.
            if (isObdReady(Viajes_Record_Viaje.this)) {
            	// The OBD speed is truncated to an int before the division: 54.7 with factor 3.6
            	// gives 54 / 3.6 = 15.0.
            	setCurrentSpeed(Viajes_Record_Viaje.this, getTripRecord(Viajes_Record_Viaje.this).getSpeed().intValue()/getSpeedFactor(Viajes_Record_Viaje.this));
            } else {
            	setCurrentSpeed(Viajes_Record_Viaje.this, intent.getDoubleExtra("Speed", 0.0));
            }
			setBearing(Viajes_Record_Viaje.this, (float) intent.getDoubleExtra("Bearing", 0.0));
            setGpsAccuracy(Viajes_Record_Viaje.this, (float) intent.getDoubleExtra("Accuracy", 0.0));
            setCurrentTime(Viajes_Record_Viaje.this, intent.getLongExtra("Time", 0));
            setSpeedLimit(Viajes_Record_Viaje.this, (float) intent.getDoubleExtra("speedLimit", 0.0));
            setCurrentAddress(Viajes_Record_Viaje.this, intent.getStringExtra("addressOngoing"));
            setRadarNearby(Viajes_Record_Viaje.this, intent.getBooleanExtra("radar", false));
            // A limit of 0 in the broadcast means no limit is known.
            setSpeedLimitKnown(Viajes_Record_Viaje.this, getSpeedLimit(Viajes_Record_Viaje.this) != 0);
			// The first broadcast with a positive count runs the start processing once and zooms
			// to 18. It also seeds the previous position with the current one, so the first step
			// is 0.
			if ((getSampleCount(Viajes_Record_Viaje.this) >0)&&(!isTripStarted(Viajes_Record_Viaje.this))) {
				refreshTripStatus(Viajes_Record_Viaje.this);
				setPrevLatitude(Viajes_Record_Viaje.this, getCurrentLatitude(Viajes_Record_Viaje.this));
				setPrevLongitude(Viajes_Record_Viaje.this, getCurrentLongitude(Viajes_Record_Viaje.this));
				setTripStarted(Viajes_Record_Viaje.this, true);
				getGoogleMap(Viajes_Record_Viaje.this).moveCamera(CameraUpdateFactory.zoomTo(18));
			} else {
				// After that, rising above 25 zooms to 18 once and falling below 25 zooms to 21.
				// sampleIndex records which zoom was last set, and a speed of exactly 25 changes
				// nothing.
				if ((getCurrentSpeed(Viajes_Record_Viaje.this)>25)&&(getSampleIndex(Viajes_Record_Viaje.this)==0)){
					getGoogleMap(Viajes_Record_Viaje.this).moveCamera(CameraUpdateFactory.zoomTo(18));
					nextSampleIndex(Viajes_Record_Viaje.this);
				}
				if ((getCurrentSpeed(Viajes_Record_Viaje.this)<25)&&(getSampleIndex(Viajes_Record_Viaje.this)>0)){
					getGoogleMap(Viajes_Record_Viaje.this).moveCamera(CameraUpdateFactory.zoomTo(21));
					setSampleIndex(Viajes_Record_Viaje.this, 0);
				}
				// A finishTrip extra closes the trip, and the rest of this broadcast still runs.
				finishTrip(Viajes_Record_Viaje.this);
			}

            setStepDistance(Viajes_Record_Viaje.this, commonFunctions.calcDistance(getCurrentLatitude(Viajes_Record_Viaje.this),
                    getCurrentLongitude(Viajes_Record_Viaje.this), getPrevLatitude(Viajes_Record_Viaje.this),
                    getPrevLongitude(Viajes_Record_Viaje.this)));
            setTotalDistance(Viajes_Record_Viaje.this, getTotalDistance(Viajes_Record_Viaje.this) + getStepDistance(Viajes_Record_Viaje.this));
			updateFaultCount(Viajes_Record_Viaje.this, getSampleCount(Viajes_Record_Viaje.this));

			showRadarAlertUnlessFinishing(Viajes_Record_Viaje.this, getFinishing(Viajes_Record_Viaje.this), intent);

			Log.i(TAG,"Distancia:"+getStepDistance(Viajes_Record_Viaje.this));
            if (getStepDistance(Viajes_Record_Viaje.this) > 0) {
				// Moving again with keepScreenOn set stores any pending station list as a refuel
				// when an amount was chosen. It then clears the list and allows the prompt at the
				// next stop.
				if (isKeepScreenOn(Viajes_Record_Viaje.this)){
					if (getServiceStations(Viajes_Record_Viaje.this)!=null){
						saveRefuelling(getServiceStations(Viajes_Record_Viaje.this));
						getServiceStations(Viajes_Record_Viaje.this).clear();
						setServiceStations(Viajes_Record_Viaje.this, null);
					}
					setStationsPrompted(Viajes_Record_Viaje.this, false);
				}
            	setLastRecordTime(Viajes_Record_Viaje.this, Math.abs((getCurrentTime(Viajes_Record_Viaje.this) - getLastSaveTime(Viajes_Record_Viaje.this))/1000));
            	// Example: speed 15 after 12, with 2 s between samples, gives acceleration 1.5, a
            	// grade-1 acceleration event. A 30 m step in those 2 s gives 60 / 4 / 9.80665 + 1
            	// ≈ 2.53 for gForceEstimate.
            	double gapSeconds = Math.abs(getCurrentTime(Viajes_Record_Viaje.this) - getLastSaveTime(Viajes_Record_Viaje.this)) / 1000.0;
            	setAcceleration(Viajes_Record_Viaje.this, ((getCurrentSpeed(Viajes_Record_Viaje.this)-getPrevSpeed(Viajes_Record_Viaje.this))/gapSeconds));
            	setGForceEstimate(Viajes_Record_Viaje.this, (float) ((2*getStepDistance(Viajes_Record_Viaje.this))/Math.pow(gapSeconds,2))/9.80665F+1);
                processMovement(Viajes_Record_Viaje.this);
            } else {
				// Stopped branch: the label shows 0 and updateCount grows by one per stopped
				// broadcast. Nothing here resets it, so stops add up over the trip.
				getSpeedLabel(Viajes_Record_Viaje.this).setText("0 Km/h");
            	incrementUpdateCount(Viajes_Record_Viaje.this);
            	setDefaultSpeedLimit(Viajes_Record_Viaje.this, getSpeedLimit(Viajes_Record_Viaje.this)==0?getDefaultSpeedLimit(Viajes_Record_Viaje.this):getSpeedLimit(Viajes_Record_Viaje.this));
                Log.i(TAG, "Tiempo Parada: " + getUpdateCount(Viajes_Record_Viaje.this));
                // Stopped for a while: look for fuel stations around, the radius grows with the stop time up to 150
                if ((getUpdateCount(Viajes_Record_Viaje.this) >= 10) && (!isKeepScreenOn(Viajes_Record_Viaje.this))&&(isRefuelSaved(Viajes_Record_Viaje.this)==false)) {

                    // Example: after 10 stopped broadcasts the radius is 100, after 12 it is 120,
                    // and from 15 on it stays at 150.
                    setServiceStations(Viajes_Record_Viaje.this, getDatabase(Viajes_Record_Viaje.this).getEstacionesWithinArea(getCurrentLatitude(Viajes_Record_Viaje.this),
                    		getCurrentLongitude(Viajes_Record_Viaje.this),
                    		getUpdateCount(Viajes_Record_Viaje.this) * 10 > 150 ? 150
                    				: getUpdateCount(Viajes_Record_Viaje.this) * 10));

                    if (!getServiceStations(Viajes_Record_Viaje.this).isEmpty()) {
                        List<CharSequence> itemsFS = new ArrayList<CharSequence>();
                        // Several stations not yet offered go into a choice list by brand name.
                        // With one station, or once the list has been offered, the refuel dialog
                        // opens directly for the first station.
                        if ((getServiceStations(Viajes_Record_Viaje.this).size() > 1) &&
                                (!isStationsPrompted(Viajes_Record_Viaje.this))) {
                            for (int stationIndex = 0; stationIndex < getServiceStations(Viajes_Record_Viaje.this).size(); stationIndex++) {
                                itemsFS.add(getServiceStations(Viajes_Record_Viaje.this)
                                        .get(stationIndex).get_rotulo());
                            }
                            CharSequence listItems[] = itemsFS.toArray(new CharSequence[itemsFS.size()]);
							if (getCameraActive(Viajes_Record_Viaje.this)&&!isScreenOn(Viajes_Record_Viaje.this)){
								setWakeLock(Viajes_Record_Viaje.this, commonFunctions.turnOnScreen(getPowerManager(Viajes_Record_Viaje.this),60));
								setScreenOn(Viajes_Record_Viaje.this, true);
							}
							commonFunctions.PlayAudio(Viajes_Record_Viaje.this,getResources().getString(R.string.event_several_fs),false);

							// The audio prompt above always plays. The selection dialog is skipped
							// while the trip is closing.
							if (!isClosingTrip(Viajes_Record_Viaje.this)){
		                        AlertDialog.Builder builder = new AlertDialog.Builder(Viajes_Record_Viaje.this,R.style.DialogMessage);
		                        builder.setTitle("Seleccione ES")
		                                .setCancelable(true)
		                                .setItems(listItems, new DialogInterface.OnClickListener() {
		                                    @Override
		                                    public void onClick(DialogInterface dialog, int which) {
		                                        showDialogFuelStation(getServiceStations(Viajes_Record_Viaje.this), which);
		                                    }
		                                });

		                        AlertDialog dlg = builder.create();
		                        dlg.show();
							}
                            setStationsPrompted(Viajes_Record_Viaje.this, true);
                        } else {
                            showDialogFuelStation(getServiceStations(Viajes_Record_Viaje.this), 0);
                        }
                    }
                }

            }
            // This runs for moving and stopped samples alike: the current sample becomes the
            // previous one for the next broadcast.
            setPrevLatitude(Viajes_Record_Viaje.this, getCurrentLatitude(Viajes_Record_Viaje.this));
            setPrevLongitude(Viajes_Record_Viaje.this, getCurrentLongitude(Viajes_Record_Viaje.this));
            setPrevSpeed(Viajes_Record_Viaje.this, getCurrentSpeed(Viajes_Record_Viaje.this));
            setDefaultSpeedLimit(Viajes_Record_Viaje.this, getSpeedLimit(Viajes_Record_Viaje.this));
            setLastSaveTime(Viajes_Record_Viaje.this, getCurrentTime(Viajes_Record_Viaje.this));
            setPrevBearing(Viajes_Record_Viaje.this, getBearing(Viajes_Record_Viaje.this));
            setDestinationLabel(Viajes_Record_Viaje.this, getCurrentAddress(Viajes_Record_Viaje.this));
            setMaxSpeed(Viajes_Record_Viaje.this, getGpsAccuracy(Viajes_Record_Viaje.this));
			setStatusText(Viajes_Record_Viaje.this, "");
        }
    }

    public int brakingCount;

    public int accelerationCount;

    public BatteryManager bm;

    public int speedViolationCount;

    public RelativeLayout pnlEventos;

    public File fileTrip;

    public boolean autoStart2 = true;

    public boolean flagE1 = false;

    public boolean flagH1 = false;

    public ArrayList<ST_EstacionesServicios> gasStations = null;

    /**
     * Handles the OBD reader's connection-status and live-data broadcasts. The connected status
     * clears the failure count. Any other status counts a failure, restarting the reader on the
     * first two and giving up on the third with a warning and isObdReady cleared. Each data
     * broadcast takes a fresh trip record and shows its speed and distance.
     */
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
            if (action.equals("ACTION_OBD_CONNECTION_STATUS")) {
                String message = i.getStringExtra(
                    "com.obnovia.external.obdReader.INTENT_OBD_EXTRA_DATA");
                if (message.equals(getString(
                    R.string.obd_connected))) {
                    Viajes_Record_Viaje.setObdConnected(Viajes_Record_Viaje.this, true);
                    Viajes_Record_Viaje.setSpeedViolationCount(Viajes_Record_Viaje.this, 0);
                } else if (message.equals(getString(
                    R.string.connect_lost))) {
                    Viajes_Record_Viaje.incrementSpeedViolationCount(Viajes_Record_Viaje.this);
                    if (Viajes_Record_Viaje.getSpeedViolationCount(Viajes_Record_Viaje.this) > 0
                        && Viajes_Record_Viaje.getSpeedViolationCount(Viajes_Record_Viaje.this) < 3) {
                        // A restart unregisters this receiver and registers a new one. The failure
                        // count lives in the activity, so it survives.
                        Viajes_Record_Viaje.disconnectObd(Viajes_Record_Viaje.this);
                        Viajes_Record_Viaje.connectObd(Viajes_Record_Viaje.this);
                    } else {
                        Viajes_Record_Viaje.showObdError(Viajes_Record_Viaje.this, message);
                        Viajes_Record_Viaje.setObdReady(Viajes_Record_Viaje.this, false);
                    }
                } else {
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
                // The snapshot comes from TripRecord.getTripRecode, not from the intent.
                Viajes_Record_Viaje.setTripRecord(Viajes_Record_Viaje.this,
                    TripRecord.getTripRecode(Viajes_Record_Viaje.this));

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
                Viajes_Record_Viaje.getDistanceText(Viajes_Record_Viaje.this).setText(label);
            }
        }
    }

    /**
     * Shows the bottom panel for a call broadcast. Incoming calls show the contact name or the
     * blocked label. Outgoing calls outside the emergency list set callInProgress and bring this
     * activity back as single top, so onNewIntent handles the call.
     */
    public class PhoneReceiver extends
        BroadcastReceiver
    {
        @Override
        public void onReceive(
            Context context,
            Intent intent)
        {
            Viajes_Record_Viaje.setContactPanelShown(Viajes_Record_Viaje.this, true);

            Viajes_Record_Viaje.getBottomPanel(Viajes_Record_Viaje.this).setVisibility(View.VISIBLE);

            Bundle bd = intent.getExtras();
            String state = bd.getString("type");

            Viajes_Record_Viaje.setCallNumber(Viajes_Record_Viaje.this, bd.getString("phoneContact"));

            if (state.equals("INCOMMING")) {
                Viajes_Record_Viaje.getAppInterceptedIcon(Viajes_Record_Viaje.this).setImageResource(R.drawable.drop_call);
                String contact = commonFunctions.getContactNameFromPhoneNumber(Viajes_Record_Viaje.getAppContext(
                    Viajes_Record_Viaje.this), Viajes_Record_Viaje.getCallNumber(Viajes_Record_Viaje.this));
                if (contact == null)
                    Viajes_Record_Viaje.getPhoneContactView(Viajes_Record_Viaje.this).setText(getResources().getString(
                        R.string.call_blocked));
                else
                    Viajes_Record_Viaje.getPhoneContactView(Viajes_Record_Viaje.this).setText(contact);
            }

            if (state.equals("OUTGOING")) {
                Log.e(TAG, "Llamada Saliente: "
                    + Viajes_Record_Viaje.getCallNumber(Viajes_Record_Viaje.this));

                // emergency numbers do not bring the trip screen back
                if (Viajes_Record_Viaje.getCallNumber(Viajes_Record_Viaje.this).equals("112")
                    || Viajes_Record_Viaje.getCallNumber(Viajes_Record_Viaje.this).equals("911")
                    || Viajes_Record_Viaje.getCallNumber(Viajes_Record_Viaje.this).equals("091")
                    || Viajes_Record_Viaje.getCallNumber(Viajes_Record_Viaje.this).equals("062")) {

                } else {
                    Viajes_Record_Viaje.setCallInProgress(Viajes_Record_Viaje.this, true);
                    Intent callIntent = new Intent();
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    callIntent.setClass(Viajes_Record_Viaje.this,
                        Viajes_Record_Viaje.class);
                    startActivity(callIntent);
                }
            }
        }
    }

    /**
     * Shows an intercepted notification in the bottom panel as title, line break and text, with
     * the title replaced by a contact name when it matches a phone number. It then announces the
     * notification by code through showSocialMessage. The extras are kept in savedState for the
     * panel's click handler.
     */
    public class NotificationReceiver extends
        BroadcastReceiver
    {
        public NotificationReceiver() {}

        @Override
        public void onReceive(
            Context context,
            Intent intent)
        {
            String title = "";
            String text;

            int notificationCode = intent.getIntExtra(
                "Notification Code", -1);

            // Visibility is set again just below. The panel stays hidden while the speed is
            // 0.
            Viajes_Record_Viaje.getBottomPanel(Viajes_Record_Viaje.this).setVisibility(View.VISIBLE);

            if (Viajes_Record_Viaje.getCurrentSpeed(Viajes_Record_Viaje.this) == 0)
                Viajes_Record_Viaje.getBottomPanel(Viajes_Record_Viaje.this).setVisibility(View.GONE);
            else
                Viajes_Record_Viaje.getBottomPanel(Viajes_Record_Viaje.this).setVisibility(View.VISIBLE);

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
                if (contact != null)
                    title = contact;

                try {
                    if (textCS == null) {
                        text = title + "\n";
                    } else {
                        text = title + "\n" + textCS;
                    }
                    Viajes_Record_Viaje.getPhoneContactView(Viajes_Record_Viaje.this).setText(text);
                } catch (NullPointerException e) {
                    Log.d(TAG, e.toString());
                }
            } catch (NullPointerException e) {
                title = "";
                Log.d(TAG, e.toString());
            }

            Viajes_Record_Viaje.setContactPanelShown(Viajes_Record_Viaje.this, true);
            Viajes_Record_Viaje.showNotificationAlert(Viajes_Record_Viaje.this, notificationCode, title);
        }
    }

    public boolean gpsFix;
    public boolean hasSpeed;
    public boolean finishRequested;
    public int totalSatellites;
    /**
     * Which side of 25 the last automatic zoom was set for: 1 after zooming to 18, 0 after zooming
     * to 21.
     */
    public int sampleIndex;

    public void showMessage(String text) {
        Toast_Dynamic.informationMessage(this, text);
    }

    public void saveTrip() {
        StopTripTracking();
    }

    public void updateTripStatus() {
        updateTripInfo(counter);
    }

    public void stopSensors() {
        unregisterSensorsAndReceivers();
    }

    public void updateMapView() {
        updateCarPosition();
    }

    public void updateDashboard() {
        applyThemeColors();
    }

    public void updateViews() {
        bindViews();
    }

    public void updateLocationViews() {
        processLocationUpdate();
    }

    public void processSpeech(String text) {
        sendRoadEvent(text);
    }

    /**
     * Takes (type, text) and forwards them in the order showAlert(text, type) expects.
     */
    public void showAlert(int type, String text) {
        showAlert(text, type);
    }

    /**
     * Besides returning the result, it adds to curveEvents through isSharpTurn.
     */
    public final boolean detectGyre(double angle1, double angle2, double accuracy) {
        return isSharpTurn(angle1, angle2, accuracy);
    }

    /**
     * Order matters: events and tracking rows first, then the marker, then the display. All of
     * this runs before LocationStateReceiver stores the current sample as the previous one.
     */
    public static void processMovement(Viajes_Record_Viaje viaje) {
        viaje.processLocationUpdate();
        viaje.updateCarPosition();
        viaje.updateTripInfo(0);
    }

    public static void refreshTripStatus(Viajes_Record_Viaje viaje) {
        viaje.updateTripStatus();
    }

    public static void showGpsDisabledDialog(Viajes_Record_Viaje viaje) {
        viaje.showGpsDisabledDialog();
    }

    /**
     * Radar updates are skipped while finishing is set. The radar flag passed on comes from the
     * broadcast.
     */
    public static void showRadarAlertUnlessFinishing(Viajes_Record_Viaje viaje, boolean finishing, Intent intent) {
        if (!finishing)
            viaje.showRadarAlert(viaje.radarNearby, intent);
    }

    public static void finishTrip(Viajes_Record_Viaje viaje) {
        // GPS parado: se cierra el viaje como con el botón de parada
        if (viaje.finishRequested)
            closeTrip(viaje);
    }

    /**
     * closingTrip must be set before finish, so that onDestroy writes the trip.
     */
    public static void closeTrip(Viajes_Record_Viaje viaje) {
        setClosingTrip(viaje, true);
        viaje.finish();
    }

    public static void showNoBatteryDialog(Viajes_Record_Viaje viaje) {
        viaje.showNoBatteryDialog();
    }

    public static void updateMapStyleByTime(Viajes_Record_Viaje viaje) {
        viaje.updateMapStyleByTime();
    }

    public static void updateFaultCount(Viajes_Record_Viaje viaje, int count) {
        viaje.faultCodeCount = count;
    }

    public static void handleNotificationText(Viajes_Record_Viaje viaje, String text) {
        viaje.playNotification(text);
    }

    public static void showNotificationAlert(Viajes_Record_Viaje viaje, int code, String text) {
        viaje.showSocialMessage(code, text);
    }

    public static void showLastRefueling(Viajes_Record_Viaje viaje) {
        viaje.showLastRefueling();
    }

    public static void connectObd(Viajes_Record_Viaje viaje) {
        viaje.startObdReader();
    }

    /**
     * disconnectObd and closeObdSession both just stop the reader through stopObdService.
     */
    public static void disconnectObd(Viajes_Record_Viaje viaje) {
        viaje.stopObdService();
    }

    public static void closeObdSession(Viajes_Record_Viaje viaje) {
        viaje.stopObdService();
    }

    public static void postObdNotification(Viajes_Record_Viaje viaje) {
        viaje.sendObdNotification();
    }

    public static void showObdError(Viajes_Record_Viaje viaje, String message) {
        viaje.stopObdWithWarning(message);
    }

    public static void startListening(Viajes_Record_Viaje viaje) {
        viaje.startVoiceComment();
    }

    public static void stopListening(Viajes_Record_Viaje viaje) {
        viaje.stopSpeechRecognition();
    }

    public static void releaseSensors(Viajes_Record_Viaje viaje) {
        viaje.unregisterSensorsAndReceivers();
    }

    public static void restartCameraRecorder(Viajes_Record_Viaje viaje) {
        // Primera vuelta: se crea el grabador; en las siguientes se cierra el fichero en curso
        if (viaje.cameraRecorder == null)
            viaje.initCameraRecorder();
        else
            viaje.cameraRecorder.stop();
    }

    public static void startNextRecording(Viajes_Record_Viaje viaje) {
        viaje.startNextRecording();
    }

    public static void stopRecording(Viajes_Record_Viaje viaje) {
        viaje.pauseRecording();
    }

    public static void incrementSampleCount(Viajes_Record_Viaje viaje) {
        viaje.counter++;
    }

    public static int getSampleCount(Viajes_Record_Viaje viaje) {
        return viaje.counter;
    }

    public static void incrementEvents(Viajes_Record_Viaje viaje) {
        viaje.eventsCount++;
    }

    public static int getEvents(Viajes_Record_Viaje viaje) {
        return viaje.eventsCount;
    }

    public static void incrementAlertCount(Viajes_Record_Viaje viaje) {
        viaje.alertCount4++;
    }

    public static int setAlertCount(Viajes_Record_Viaje viaje, int count) {
        viaje.alertCount4 = count;
        return count;
    }

    public static void incrementUpdateCount(Viajes_Record_Viaje viaje) {
        viaje.updateCount++;
    }

    public static int getUpdateCount(Viajes_Record_Viaje viaje) {
        return viaje.updateCount;
    }

    public static void incrementSpeedViolationCount(Viajes_Record_Viaje viaje) {
        viaje.speedViolationCount++;
    }

    public static int getSpeedViolationCount(Viajes_Record_Viaje viaje) {
        return viaje.speedViolationCount;
    }

    public static int setSpeedViolationCount(Viajes_Record_Viaje viaje, int count) {
        viaje.speedViolationCount = count;
        return count;
    }

    public static void nextSampleIndex(Viajes_Record_Viaje viaje) {
        viaje.sampleIndex++;
    }

    public static int getSampleIndex(Viajes_Record_Viaje viaje) {
        return viaje.sampleIndex;
    }

    public static int setSampleIndex(Viajes_Record_Viaje viaje, int index) {
        viaje.sampleIndex = index;
        return index;
    }

    public static void nextCollisionCount(Viajes_Record_Viaje viaje) {
        viaje.collisionCount++;
    }

    public static double getCurrentLatitude(Viajes_Record_Viaje viaje) {
        return viaje.currentLatitude;
    }

    public static double getCurrentLongitude(Viajes_Record_Viaje viaje) {
        return viaje.currentLongitude;
    }

    public static double getStepDistance(Viajes_Record_Viaje viaje) {
        return viaje.stepDistance;
    }

    public static double setStepDistance(Viajes_Record_Viaje viaje, double value) {
        viaje.stepDistance = value;
        return value;
    }

    /**
     * The trip total lives in distance2.
     */
    public static double getTotalDistance(Viajes_Record_Viaje viaje) {
        return viaje.distance2;
    }

    public static double setTotalDistance(Viajes_Record_Viaje viaje, double value) {
        viaje.distance2 = value;
        return value;
    }

    public static double getCurrentSpeed(Viajes_Record_Viaje viaje) {
        return viaje.currentSpeed;
    }

    public static double setCurrentSpeed(Viajes_Record_Viaje viaje, double value) {
        viaje.currentSpeed = value;
        return value;
    }

    public static double getPrevSpeed(Viajes_Record_Viaje viaje) {
        return viaje.prevSpeed;
    }

    public static double setPrevSpeed(Viajes_Record_Viaje viaje, double value) {
        viaje.prevSpeed = value;
        return value;
    }

    public static double getDefaultSpeedLimit(Viajes_Record_Viaje viaje) {
        return viaje.defaultSpeedLimit;
    }

    public static double setDefaultSpeedLimit(Viajes_Record_Viaje viaje, double value) {
        viaje.defaultSpeedLimit = value;
        return value;
    }

    public static double setSpeedLimit(Viajes_Record_Viaje viaje, double value) {
        viaje.speedLimit = value;
        return value;
    }

    public static double getBearing(Viajes_Record_Viaje viaje) {
        return viaje.bearing;
    }

    public static double setBearing(Viajes_Record_Viaje viaje, double value) {
        viaje.bearing = value;
        return value;
    }

    public static double setPrevBearing(Viajes_Record_Viaje viaje, double value) {
        viaje.prevBearing = value;
        return value;
    }

    public static double getGpsAccuracy(Viajes_Record_Viaje viaje) {
        return viaje.gpsAccuracy;
    }

    public static double setGpsAccuracy(Viajes_Record_Viaje viaje, double value) {
        viaje.gpsAccuracy = value;
        return value;
    }

    public static double setRollAngle(Viajes_Record_Viaje viaje, double value) {
        viaje.rollAngle = value;
        return value;
    }

    public static double setPitchAngle(Viajes_Record_Viaje viaje, double value) {
        viaje.pitchAngle = value;
        return value;
    }

    public static float setGForceEstimate(Viajes_Record_Viaje viaje, float value) {
        viaje.gForceEstimate = value;
        return value;
    }

    public static long getLastRecordTime(Viajes_Record_Viaje viaje) {
        return viaje.lastRecordTime;
    }

    public static long setLastRecordTime(Viajes_Record_Viaje viaje, long time) {
        viaje.lastRecordTime = time;
        return time;
    }

    public static String getCurrentAddress(Viajes_Record_Viaje viaje) {
        return viaje.currentAddress;
    }

    public static String setCurrentAddress(Viajes_Record_Viaje viaje, String address) {
        viaje.currentAddress = address;
        return address;
    }

    public static String setDestinationLabel(Viajes_Record_Viaje viaje, String label) {
        viaje.destinationLabel = label;
        return label;
    }

    public static String setStatusText(Viajes_Record_Viaje viaje, String text) {
        viaje.statusText = text;
        return text;
    }

    public static String setSpeechText(Viajes_Record_Viaje viaje, String text) {
        viaje.spokenText = text;
        return text;
    }

    public static double setFuelCost(Viajes_Record_Viaje viaje, double value) {
        viaje.cost = value;
        return value;
    }

    public static int setRpmLevel(Viajes_Record_Viaje viaje, int value) {
        viaje.rpmCount = value;
        return value;
    }

    public static int setSatellites(Viajes_Record_Viaje viaje, int value) {
        viaje.satellites = value;
        return value;
    }

    public static int setTotalSatellite(Viajes_Record_Viaje viaje, int value) {
        viaje.totalSatellites = value;
        return value;
    }

    public static boolean setGPSFix(Viajes_Record_Viaje viaje, boolean fix) {
        viaje.gpsFix = fix;
        return fix;
    }

    public static boolean setHasSpeed(Viajes_Record_Viaje viaje, boolean hasSpeed) {
        viaje.hasSpeed = hasSpeed;
        return hasSpeed;
    }

    public static boolean setFinishRequested(Viajes_Record_Viaje viaje, boolean requested) {
        viaje.finishRequested = requested;
        return requested;
    }

    public static boolean setRadarNearby(Viajes_Record_Viaje viaje, boolean nearby) {
        viaje.radarNearby = nearby;
        return nearby;
    }

    public static boolean setSpeedLimitKnown(Viajes_Record_Viaje viaje, boolean known) {
        viaje.speedLimitKnown = known;
        return known;
    }

    public static boolean isErrorPanelShown(Viajes_Record_Viaje viaje) {
        return viaje.errorPanelShown;
    }

    public static boolean setErrorPanelShown(Viajes_Record_Viaje viaje, boolean shown) {
        viaje.errorPanelShown = shown;
        return shown;
    }

    public static boolean isOnline(Viajes_Record_Viaje viaje) {
        return viaje.isOnline;
    }

    public static boolean setOnline(Viajes_Record_Viaje viaje, boolean online) {
        viaje.isOnline = online;
        return online;
    }

    public static boolean isContactPanelShown(Viajes_Record_Viaje viaje) {
        return viaje.contactPanelShown;
    }

    public static boolean setContactPanelShown(Viajes_Record_Viaje viaje, boolean shown) {
        viaje.contactPanelShown = shown;
        return shown;
    }

    public static boolean isTripStarted(Viajes_Record_Viaje viaje) {
        return viaje.tripStarted;
    }

    public static boolean setTripStarted(Viajes_Record_Viaje viaje, boolean started) {
        viaje.tripStarted = started;
        return started;
    }

    public static boolean isObdReady(Viajes_Record_Viaje viaje) {
        return viaje.isObdReady;
    }

    public static boolean setObdReady(Viajes_Record_Viaje viaje, boolean ready) {
        viaje.isObdReady = ready;
        return ready;
    }

    public static boolean isObdConnected(Viajes_Record_Viaje viaje) {
        return viaje.obdConnected;
    }

    public static boolean setObdConnected(Viajes_Record_Viaje viaje, boolean connected) {
        viaje.obdConnected = connected;
        return connected;
    }

    public static boolean isRefuelSaved(Viajes_Record_Viaje viaje) {
        return viaje.refuelSaved;
    }

    public static boolean setRefuelSaved(Viajes_Record_Viaje viaje, boolean saved) {
        viaje.refuelSaved = saved;
        return saved;
    }

    public static boolean setRefuelDialogShown(Viajes_Record_Viaje viaje, boolean shown) {
        viaje.refuelDialogShown = shown;
        return shown;
    }

    public static boolean isListening(Viajes_Record_Viaje viaje) {
        return viaje.isListening;
    }

    public static boolean setListening(Viajes_Record_Viaje viaje, boolean listening) {
        viaje.isListening = listening;
        return listening;
    }

    public static boolean isStationsPrompted(Viajes_Record_Viaje viaje) {
        return viaje.stationsPrompted;
    }

    public static boolean setStationsPrompted(Viajes_Record_Viaje viaje, boolean prompted) {
        viaje.stationsPrompted = prompted;
        return prompted;
    }

    public static boolean isClosingTrip(Viajes_Record_Viaje viaje) {
        return viaje.closingTrip;
    }

    public static boolean getFinishing(Viajes_Record_Viaje viaje) {
        return viaje.finishing;
    }

    public static boolean getCameraActive(Viajes_Record_Viaje viaje) {
        return viaje.cameraActive;
    }

    public static boolean isScreenOn(Viajes_Record_Viaje viaje) {
        return viaje.screenOn;
    }

    public static boolean setScreenOn(Viajes_Record_Viaje viaje, boolean on) {
        viaje.screenOn = on;
        return on;
    }

    public static boolean getPaused(Viajes_Record_Viaje viaje) {
        return viaje.paused;
    }

    public static boolean setPaused(Viajes_Record_Viaje viaje, boolean paused) {
        viaje.paused = paused;
        return paused;
    }

    /**
     * The loop-recording toggle is the isRecordingLoop field.
     */
    public static boolean getTrackingEnabled(Viajes_Record_Viaje viaje) {
        return viaje.isRecordingLoop;
    }

    public static boolean setTrackingEnabled(Viajes_Record_Viaje viaje, boolean enabled) {
        viaje.isRecordingLoop = enabled;
        return enabled;
    }

    public static boolean getLocationUpdates(Viajes_Record_Viaje viaje) {
        return viaje.locationUpdates;
    }

    public static boolean setLocationUpdates(Viajes_Record_Viaje viaje, boolean updates) {
        viaje.locationUpdates = updates;
        return updates;
    }

    public static boolean getAlarmEnabled(Viajes_Record_Viaje viaje) {
        return viaje.alarmEnabled;
    }

    public static boolean setAlarmEnabled(Viajes_Record_Viaje viaje, boolean enabled) {
        viaje.alarmEnabled = enabled;
        return enabled;
    }

    public static boolean getAlarmTriggered(Viajes_Record_Viaje viaje) {
        return viaje.alarmTriggered;
    }

    public static boolean setCallInProgress(Viajes_Record_Viaje viaje, boolean inCall) {
        viaje.callInProgress = inCall;
        return inCall;
    }

    public static String getCallNumber(Viajes_Record_Viaje viaje) {
        return viaje.callNumber;
    }

    public static String setCallNumber(Viajes_Record_Viaje viaje, String number) {
        viaje.callNumber = number;
        return number;
    }

    /**
     * Reads lastAddress, the same field updateTripInfo fills with the resolved address.
     */
    public static String getPreviousObdError(Viajes_Record_Viaje viaje) {
        return viaje.lastAddress;
    }

    public static String setPreviousObdError(Viajes_Record_Viaje viaje, String error) {
        viaje.lastAddress = error;
        return error;
    }

    public static String getSunriseTime(Viajes_Record_Viaje viaje) {
        return viaje.sunriseTime;
    }

    public static String setSunriseTime(Viajes_Record_Viaje viaje, String time) {
        viaje.sunriseTime = time;
        return time;
    }

    public static String getSunsetTime(Viajes_Record_Viaje viaje) {
        return viaje.sunsetTime;
    }

    public static String setSunsetTime(Viajes_Record_Viaje viaje, String time) {
        viaje.sunsetTime = time;
        return time;
    }

    public static JSONObject getTripJson(Viajes_Record_Viaje viaje) {
        return viaje.tripJson;
    }

    public static JSONObject setTripJson(Viajes_Record_Viaje viaje, JSONObject json) {
        viaje.tripJson = json;
        return json;
    }

    public static String getRecordingFile(Viajes_Record_Viaje viaje) {
        return viaje.recordingFile;
    }

    public static String getDriverId(Viajes_Record_Viaje viaje) {
        return viaje.userId;
    }

    public static int getTripNumber(Viajes_Record_Viaje viaje) {
        return viaje.tripNumber;
    }

    public static String getCarId(Viajes_Record_Viaje viaje) {
        return viaje.carId;
    }

    public static TripRecord getTripRecord(Viajes_Record_Viaje viaje) {
        return viaje.tripRecord;
    }

    public static TripRecord setTripRecord(Viajes_Record_Viaje viaje, TripRecord record) {
        viaje.tripRecord = record;
        return record;
    }

    public static ArrayList<ST_EstacionesServicios> getServiceStations(Viajes_Record_Viaje viaje) {
        return viaje.serviceStations;
    }

    public static ArrayList<ST_EstacionesServicios> setServiceStations(Viajes_Record_Viaje viaje, ArrayList<ST_EstacionesServicios> list) {
        viaje.serviceStations = list;
        return list;
    }

    public static int setRefuelAmount(Viajes_Record_Viaje viaje, int amount) {
        viaje.refuelAmount = amount;
        return amount;
    }

    public static float setRating(Viajes_Record_Viaje viaje, float value) {
        viaje.rating = value;
        return value;
    }

    public static float getMarkerHeading(Viajes_Record_Viaje viaje) {
        return viaje.markerHeading;
    }

    public static double getSpeedFactor(Viajes_Record_Viaje viaje) {
        return viaje.speedFactor;
    }

    public static int getScreenOrientation(Viajes_Record_Viaje viaje) {
        return viaje.screenOrientation;
    }

    /**
     * The float orientation is truncated to an int for the bundle.
     */
    public static int getLastOrientation(Viajes_Record_Viaje viaje) {
        return (int) viaje.lastOrientation;
    }

    public static int getSpeedLimitEvents(Viajes_Record_Viaje viaje) {
        return viaje.speedLimitEvents;
    }

    public static int getCurveCount(Viajes_Record_Viaje viaje) {
        return viaje.curveCount;
    }

    public static int getTurnEvents(Viajes_Record_Viaje viaje) {
        return viaje.turnEvents;
    }

    public static int getGForceEvents(Viajes_Record_Viaje viaje) {
        return viaje.gForceEvents;
    }

    public static boolean getSavedRecordingLoop(Viajes_Record_Viaje viaje) {
        return viaje.savedRecordingLoop;
    }

    public static String getStartAddress(Viajes_Record_Viaje viaje) {
        return viaje.startAddress;
    }

    public static String getStartCountry(Viajes_Record_Viaje viaje) {
        return viaje.startCountry;
    }

    public static String getStopCountry(Viajes_Record_Viaje viaje) {
        return viaje.stopCountry;
    }

    /**
     * max_velocity is read from maxSpeed2.
     */
    public static double getMaxVelocity(Viajes_Record_Viaje viaje) {
        return viaje.maxSpeed2;
    }

    public static GoogleMap getGoogleMap(Viajes_Record_Viaje viaje) {
        return viaje.googleMap;
    }

    public static MapStyleManager getMapStyleManager(Viajes_Record_Viaje viaje) {
        return viaje.mapStyleManager;
    }

    public static Chronometer getChronometer(Viajes_Record_Viaje viaje) {
        return viaje.tripChronometer;
    }

    public static BatteryManager getBatteryManager(Viajes_Record_Viaje viaje) {
        return viaje.batteryManager;
    }

    public static ObdDataReceiver getObdReceiver(Viajes_Record_Viaje viaje) {
        return viaje.obdReceiver;
    }

    public static Marker getCurrentMarker(Viajes_Record_Viaje viaje) {
        return viaje.currentMarker;
    }

    public static Marker getAlertMarker(Viajes_Record_Viaje viaje) {
        return viaje.alertMarker;
    }

    public static RelativeLayout getDrivingHabitsPanel(Viajes_Record_Viaje viaje) {
        return viaje.drivingHabitsPanel;
    }

    public static ImageView getAppInterceptedIcon(Viajes_Record_Viaje viaje) {
        return viaje.appInterceptedIcon;
    }

    public static TextView getPhoneContactView(Viajes_Record_Viaje viaje) {
        return viaje.phoneContactView;
    }

    public static TextView getSpeedLabel(Viajes_Record_Viaje viaje) {
        return viaje.speedText;
    }

    public static ImageView getEessIcon(Viajes_Record_Viaje viaje) {
        return viaje.mEESS;
    }

    public static ImageView getLoopRecordingIcon(Viajes_Record_Viaje viaje) {
        return viaje.blinkImage;
    }

    public static ImageView getIncidentIcon(Viajes_Record_Viaje viaje) {
        return viaje.mIncident;
    }

    public static RecognitionProgressView getSpeechProgress(Viajes_Record_Viaje viaje) {
        return viaje.speechProgressView;
    }
}
