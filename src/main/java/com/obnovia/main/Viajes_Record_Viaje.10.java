package com.obnovia.main;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.obnovia.R;
import com.obnovia.external.obdReader.trip.TripRecord;
import com.obnovia.external.speechRecognition.RecognitionProgressView;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_EstacionesServicios;
import com.obnovia.utils.Comms.Connectivity;
import com.obnovia.utils.Views.MapStyleManager;
import com.obnovia.utils.commonFunctions;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class Viajes_Record_Viaje extends AppCompatActivity implements SensorEventListener, OnMapReadyCallback {

    public Sensor gyroscope;
    public Handler uiHandler;
    public RecognitionProgressView speechProgressView;
    public ImageView appInterceptedIcon;
    public float accelX;
    public TripRecord tripRecord;
    public float accelY;
    public GLSurfaceView glView;
    public float accelZ;
    public boolean isStopped;
    public ImageView turnArrow;
    public ImageView estimateArrow;
    public ImageView fuelStationsButton;
    public ImageView incidentButton;
    public ValueAnimator pulseAnimator;
    public ImageView navigationButton;
    public boolean recordTrip;
    public ImageView closeIcon;
    public boolean calibrated;
    public ImageView flagIconView;
    public boolean finishing;
    public CardView infoCard;
    public double cost;

    //Cajas de Texto
    public TextView addressText;
    public TextView distanceText;
    public TextView speedText;
    public TextView radarDescriptionText;
    public TextView radarDistanceText;
    public TextView statusText;

    public BatteryManager batteryManager;
    public long elapsedTime;
    public MapFragment mapFragment;
    public GoogleMap googleMap;
    public MapStyleManager mapStyleManager;
    public int lastOrientation;
    public Marker currentMarker;
    public Marker targetMarker;
    public View rootView;
    public RelativeLayout alertPanel;
    public int fuelLevel;
    public RelativeLayout controlLayout;
    public RelativeLayout alertLayout;
    public JSONObject tripJson;
    public RelativeLayout mapContainer;
    public ActionBar actionBar;
    public RelativeLayout cameraLayout;
    public FrameLayout cameraContainer;
    public IntentFilter intentFilter;
    public ObnoViaDatabase database;
    public Bundle savedState;
    public float tiltAngle;
    public Toolbar toolbar;
    public Dialog alertDialog;
    public Context appContext;
    public int routeEstimateDuration;
    public Chronometer tripChronometer;
    public SensorManager sensorManager;
    public Sensor accelerometer;

    /**
     * Dirección reciente
     */
    public String lastAddress = null;
    public String errorMessage = null;

    /**
     * Error (de conectividad) actual
     */
    public String currentObdError = null;

    public boolean darkMode = false;
    public boolean sportMode = false;
    public boolean screenOn = true;
    public boolean isResumedTrip = false;
    public boolean isRefueling = false;
    public boolean alarmTriggered = false;
    public boolean isCallActive = false;
    public boolean cameraEnabled = false;
    public int speechCount = 0;
    public ArrayList<ST_EstacionesServicios> serviceStations = null;
    public List<Address> addresses = null;
    public PowerManager powerManager = null;
    public PowerManager.WakeLock wakeLock = null;
    public SpeechRecognizer speechRecognizer = null;
    public boolean isCallIconSet = false;
    public boolean screenTurnedOn = false;
    public boolean developmentMode = false;
    public boolean stopDetected = false;
    public LocationStateReceiver tripReceiver = null;
    public PhoneReceiver phoneReceiver = null;
    public BatteryStateReceiver batteryReceiver = null;
    public ObdDataReceiver obdReceiver = null;
    public ScreenStateReceiver screenStateReceiver = null;
    public final String deviceId;
    public double accumulatedCost;

    //Determinar Aceleracion
    public float[] linearAccelValues;
    public float[] linearAcceleration;
    public float[] geomagnetic;
    public float[] accelerometerValues;
    public float[] gravityValues;
    public float[] orientationValues;
    public boolean accelerationDetected;
    public Runnable updateRunnable;
    public int rpmCount;
    public float gapDistance;
    public float brakingDistance;
    public LatLng lastLatLng;

    /**
     * Receives the location updates of the recording service and refreshes speed, distance,
     * camera zoom and the nearby fuel-station prompt on each one.
     */
    public class LocationStateReceiver extends BroadcastReceiver {
        public boolean isTripActive;

        public LocationStateReceiver() {}

        @Override
		public void onReceive(Context context, Intent intent) {
           if (!commonFunctions.checkGPS(Viajes_Record_Viaje.this)) {
    			updateTripUi(Viajes_Record_Viaje.this);
            }

            // Reads the count before this broadcast increments it. Every 60th sample checks the
            // battery: below 15 percent capacity the trip is cleared, and the OBD state is polled
            // either way.
            if (getSampleCount(Viajes_Record_Viaje.this) % 60 == 0) {
    			if (getBatteryManager(Viajes_Record_Viaje.this).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)<15){
    				clearTrip(Viajes_Record_Viaje.this);
    			}
                pollObdState(Viajes_Record_Viaje.this);
            }
            nextSequence(Viajes_Record_Viaje.this);
			incrementSampleCount(Viajes_Record_Viaje.this);
            setFuelCost(Viajes_Record_Viaje.this, 0.0);
            setRpmLevel(Viajes_Record_Viaje.this, 0);
            setSpeechText(Viajes_Record_Viaje.this, "");
            setSatellite(Viajes_Record_Viaje.this, intent.getIntExtra("Satellites", 0));
            setTotalSatellite(Viajes_Record_Viaje.this, intent.getIntExtra("TotalSatellites", 0));
            setGPSFix(Viajes_Record_Viaje.this, intent.getBooleanExtra("HasFix", true));
           setGPSTTFF(Viajes_Record_Viaje.this, intent.getBooleanExtra("HasSpeed", true));
            setInitNav(Viajes_Record_Viaje.this, intent.getBooleanExtra("finishTrip", false));
            setAccelerationMagnitude(Viajes_Record_Viaje.this, intent.getDoubleExtra ("Longitude", 0.0));
            setGravityMagnitude(Viajes_Record_Viaje.this, intent.getDoubleExtra ("Latitude", 0.0));
            setRollAngle(Viajes_Record_Viaje.this, intent.getDoubleExtra ("lat_radar", 0.0));
            setPitchAngle(Viajes_Record_Viaje.this, intent.getDoubleExtra ("lng_radar", 0.0));
            setHeadingAngle(Viajes_Record_Viaje.this, intent.getDoubleExtra ("Altitude", 0.0));
            // Reset on every broadcast.
            accelerationDetected = false;
            // One-shot: hides the info panel with the slide animation, then clears the flag so
            // later broadcasts skip it.
            if (getGpsFixed(Viajes_Record_Viaje.this)) {
                Animation slideDownAnimation = AnimationUtils.loadAnimation(Viajes_Record_Viaje.this,
                        R.anim.slide_up);
                getInfoPanel(Viajes_Record_Viaje.this).startAnimation(slideDownAnimation);
                getInfoPanel(Viajes_Record_Viaje.this).setVisibility(View.GONE);
    			setGpsFixed(Viajes_Record_Viaje.this, false);
            }
            // Captures the navigating flag before it is overwritten with plain network
            // availability on the next line.
            isTripActive = getNavigating(Viajes_Record_Viaje.this);
            setNavigating(Viajes_Record_Viaje.this, Connectivity.isNetworkAvailable(getAppContext(Viajes_Record_Viaje.this)));
            // With alertCount starting at 0, the count goes 0→1→2 over two broadcasts. The third
            // hides the bottom panel and resets both the flag and the count.
            if (getInitialized(Viajes_Record_Viaje.this)) {
                if (getAlertCount(Viajes_Record_Viaje.this) > 1) {
					getSpeechIcon(Viajes_Record_Viaje.this).setImageResource(R.drawable.flag_criteria_0);
					getTimeText(Viajes_Record_Viaje.this).setText("");
					getBottomPanel(Viajes_Record_Viaje.this).setVisibility(View.GONE);
					setInitialized(Viajes_Record_Viaje.this, false);
					setAlertCount(Viajes_Record_Viaje.this, 0);
				}
                else{
					incrementAlertCount(Viajes_Record_Viaje.this);
                }
            }
            // While a stop is requested, the speed comes from the trip record scaled by getUnity
            // instead of from the broadcast.
            if (getStopRequested(Viajes_Record_Viaje.this)) {
            	setAverageFuel(Viajes_Record_Viaje.this, getTripRecord(Viajes_Record_Viaje.this).getSpeed().intValue()/getUnity(Viajes_Record_Viaje.this));
            } else {
            	setAverageFuel(Viajes_Record_Viaje.this, intent.getDoubleExtra("Speed", 0.0));
            }
			setCurrentSpeed(Viajes_Record_Viaje.this, (float) intent.getDoubleExtra("Bearing", 0.0));
            setTopSpeed(Viajes_Record_Viaje.this, (float) intent.getDoubleExtra("Accuracy", 0.0));
            setPauseTime(Viajes_Record_Viaje.this, intent.getLongExtra("Time", 0));
            setAverageSpeedKmh(Viajes_Record_Viaje.this, (float) intent.getDoubleExtra("speedLimit", 0.0));
            setTripId(Viajes_Record_Viaje.this, intent.getStringExtra("addressOngoing"));
            setScreenLocked(Viajes_Record_Viaje.this, intent.getBooleanExtra("radar", false));
            // True only when the "speedLimit" extra is nonzero.
            setGpsActive(Viajes_Record_Viaje.this, getAverageSpeedKmh(Viajes_Record_Viaje.this) != 0);
			// First usable fix: seeds the previous position with the current one, so the distance
			// below is zero rather than measured from an unset point.
			if ((getSampleCount(Viajes_Record_Viaje.this) >0)&&(!isTripStarted(Viajes_Record_Viaje.this))) {
				refreshTripStatus(Viajes_Record_Viaje.this);
				setDistance(Viajes_Record_Viaje.this, getGravityMagnitude(Viajes_Record_Viaje.this));
				setLastSpeed(Viajes_Record_Viaje.this, getAccelerationMagnitude(Viajes_Record_Viaje.this));
				setTripStarted(Viajes_Record_Viaje.this, true);
				getGoogleMap(Viajes_Record_Viaje.this).moveCamera(CameraUpdateFactory.zoomTo(18));
			} else {
				// Zoom with hysteresis. Above 25 it zooms out to 18 once, and sampleIndex stops
				// the repeat. Below 25 it zooms back to 21 and re-arms. Exactly 25 changes
				// nothing.
				if ((getAverageFuel(Viajes_Record_Viaje.this)>25)&&(getSampleIndex(Viajes_Record_Viaje.this)==0)){
					getGoogleMap(Viajes_Record_Viaje.this).moveCamera(CameraUpdateFactory.zoomTo(18));
					nextSampleIndex(Viajes_Record_Viaje.this);
				}
				if ((getAverageFuel(Viajes_Record_Viaje.this)<25)&&(getSampleIndex(Viajes_Record_Viaje.this)>0)){
					getGoogleMap(Viajes_Record_Viaje.this).moveCamera(CameraUpdateFactory.zoomTo(21));
					setSampleIndex(Viajes_Record_Viaje.this, 0);
				}
				finishTrip(Viajes_Record_Viaje.this);
			}

            // Arguments are the current position ("Latitude", "Longitude") first, then the
            // position stored by the previous broadcast.
            setLastSpeed2(Viajes_Record_Viaje.this, commonFunctions.calcDistance(getGravityMagnitude(Viajes_Record_Viaje.this),
                    getAccelerationMagnitude(Viajes_Record_Viaje.this), getDistance(Viajes_Record_Viaje.this),
                    getLastSpeed(Viajes_Record_Viaje.this)));
            // Running sum of the per-fix distances, so a zero or stopped fix adds nothing.
            setSpeedSum(Viajes_Record_Viaje.this, getSpeedSum(Viajes_Record_Viaje.this) + getLastSpeed2(Viajes_Record_Viaje.this));
			updateFaultCount(Viajes_Record_Viaje.this, getSampleCount(Viajes_Record_Viaje.this));

			handleConnectivityChange(Viajes_Record_Viaje.this, getFinishing(Viajes_Record_Viaje.this), intent);

			Log.i("obnovia","Distancia:"+getLastSpeed2(Viajes_Record_Viaje.this));
            // A positive distance counts as moving, anything else as stopped.
            if (getLastSpeed2(Viajes_Record_Viaje.this) > 0) {
				// Leaving a stop where stations were found: records the refuelling and drops the
				// list so the next stop searches afresh.
				if (isTripSaved(Viajes_Record_Viaje.this)){
					if (getServiceStations(Viajes_Record_Viaje.this)!=null){
						saveRefuelling(getServiceStations(Viajes_Record_Viaje.this));
						getServiceStations(Viajes_Record_Viaje.this).clear();
						setServiceStations(Viajes_Record_Viaje.this, null);
					}
					setSpeechListening(Viajes_Record_Viaje.this, false);
				}
            	// Seconds between this fix's "Time" extra and the one stored at the end of the
            	// previous broadcast. Math.abs keeps it positive when times arrive out of order.
            	setLastRecordTime(Viajes_Record_Viaje.this, Math.abs((getPauseTime(Viajes_Record_Viaje.this) - getLastSaveTime(Viajes_Record_Viaje.this))/1000));
            	// Change of the value taken from "Speed" since the previous broadcast, per second
            	// of that gap. Example: 15 then 20 over 2 s gives 2.5.
            	setAccelerationOffset(Viajes_Record_Viaje.this, ((getAverageFuel(Viajes_Record_Viaje.this)-getStartLatitude(Viajes_Record_Viaje.this))/getLastRecordTime(Viajes_Record_Viaje.this)));
            	// Whole-trip-independent estimate from this fix alone: 2·d/t² treats the distance
            	// as covered from rest under constant acceleration, then /9.80665 turns it into g
            	// and +1 adds gravity. Example: 20 over 2 s gives 40/4 = 10, /9.80665 ≈ 1.02,
            	// result ≈ 2.02.
            	setCurrentAccuracy(Viajes_Record_Viaje.this, (float) ((2*getLastSpeed2(Viajes_Record_Viaje.this))/Math.pow(getLastRecordTime(Viajes_Record_Viaje.this),2))/9.80665F+1);
                processMovement(Viajes_Record_Viaje.this);
            } else {
				getSpeedLabel(Viajes_Record_Viaje.this).setText("0 Km/h");
            	incrementUpdateCount(Viajes_Record_Viaje.this);
            	// Keeps the last nonzero "speedLimit" while the current one is 0.
            	setStartLongitude(Viajes_Record_Viaje.this, getAverageSpeedKmh(Viajes_Record_Viaje.this)==0?getStartLongitude(Viajes_Record_Viaje.this):getAverageSpeedKmh(Viajes_Record_Viaje.this));
                Log.i("obnovia", "Tiempo Parada: " + getUpdateCount(Viajes_Record_Viaje.this));
                // Stopped for a while: look for fuel stations around, the radius grows with the stop time up to 150
                if ((getUpdateCount(Viajes_Record_Viaje.this) >= 10) && (!isTripSaved(Viajes_Record_Viaje.this))&&(getLowBattery(Viajes_Record_Viaje.this)==false)) {

                    // Example: 12 stopped updates search a radius of 120; from 15 updates on it
                    // stays at 150.
                    setServiceStations(Viajes_Record_Viaje.this, getDatabase(Viajes_Record_Viaje.this).getEstacionesWithinArea(getGravityMagnitude(Viajes_Record_Viaje.this),
                    		getAccelerationMagnitude(Viajes_Record_Viaje.this),
                    		getUpdateCount(Viajes_Record_Viaje.this) * 10 > 150 ? 150
                    				: getUpdateCount(Viajes_Record_Viaje.this) * 10));

                    if (!getServiceStations(Viajes_Record_Viaje.this).isEmpty()) {
                        List<CharSequence> itemsFS = new ArrayList<CharSequence>();
                        // The list dialog needs more than one station and no earlier prompt. With
                        // one station, or once already prompted, the first station is shown
                        // directly.
                        if ((getServiceStations(Viajes_Record_Viaje.this).size() > 1) &&
                                (!isSpeechListening(Viajes_Record_Viaje.this))) {
                            for (int stationIndex = 0; stationIndex < getServiceStations(Viajes_Record_Viaje.this).size(); stationIndex++) {
                                itemsFS.add((CharSequence) ((ST_EstacionesServicios) getServiceStations(Viajes_Record_Viaje.this)
                                        .get(stationIndex)).get_rotulo());
                            }
                            CharSequence listItems[] = itemsFS.toArray(new CharSequence[itemsFS.size()]);
							// Wakes the screen, with 60 passed to turnOnScreen, only when the
							// camera is active and the screen is off, so the prompt is visible.
							if (getCameraActive(Viajes_Record_Viaje.this)&&!isScreenOn(Viajes_Record_Viaje.this)){
								setWakeLock(Viajes_Record_Viaje.this, commonFunctions.turnOnScreen(getPowerManager(Viajes_Record_Viaje.this),60));
								setScreenOn(Viajes_Record_Viaje.this, true);
							}
							AppCompatActivity app = Viajes_Record_Viaje.this;
							commonFunctions.PlayAudio(app,app.getResources().getString(R.string.event_several_fs),false);

							// The audio prompt above always plays. The selection dialog is skipped
							// while charging.
							if (!getCharging(Viajes_Record_Viaje.this)){
		                        AlertDialog.Builder builder = new AlertDialog.Builder(Viajes_Record_Viaje.this,R.style.DialogMessage);
		                        builder.setTitle("Seleccione ES")
		                                .setCancelable(true)
		                                .setItems(listItems, new DialogInterface.OnClickListener() {
		                                    @Override
		                                    public void onClick(DialogInterface dialog, int which) {
		                                        // The list is read again at click time, so its order
		                                        // must match the items built above.
		                                        showDialogFuelStation(getServiceStations(Viajes_Record_Viaje.this), which);
		                                    }
		                                });

		                        AlertDialog dlg = builder.create();
		                        dlg.show();
							}
                            // Marks the prompt as given so following stopped broadcasts don't
                            // reopen the list dialog.
                            setSpeechListening(Viajes_Record_Viaje.this, true);
                        } else {
                            showDialogFuelStation(getServiceStations(Viajes_Record_Viaje.this), 0);
                        }
                    }
                }

            }
            // These stores must stay at the end. They become the "previous" fix that the next
            // broadcast compares against for distance, time gap and speed change. Moving them
            // earlier would make every gap zero.
            setDistance(Viajes_Record_Viaje.this, getGravityMagnitude(Viajes_Record_Viaje.this));
            setLastSpeed(Viajes_Record_Viaje.this, getAccelerationMagnitude(Viajes_Record_Viaje.this));
            setStartLatitude(Viajes_Record_Viaje.this, getAverageFuel(Viajes_Record_Viaje.this));
            setStartLongitude(Viajes_Record_Viaje.this, getAverageSpeedKmh(Viajes_Record_Viaje.this));
            setLastSaveTime(Viajes_Record_Viaje.this, getPauseTime(Viajes_Record_Viaje.this));
            setEstimatedTime(Viajes_Record_Viaje.this, getCurrentSpeed(Viajes_Record_Viaje.this));
            setDestinationLabel(Viajes_Record_Viaje.this, getTripId(Viajes_Record_Viaje.this));
            setMaxSpeed(Viajes_Record_Viaje.this, getTopSpeed(Viajes_Record_Viaje.this));
			setStatusText(Viajes_Record_Viaje.this, "");
        }
    }
}
