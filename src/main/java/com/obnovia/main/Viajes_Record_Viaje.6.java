package com.obnovia.main;
import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.obnovia.R;
import com.obnovia.external.obdReader.trip.TripRecord;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_EstacionesServicios;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.Views.camerarecorder.CameraRecordListener;
import com.obnovia.utils.Views.camerarecorder.CameraRecorder;
import com.obnovia.utils.Views.camerarecorder.CameraRecorderBuilder;
import com.obnovia.utils.Views.camerarecorder.LensFacing;
import com.obnovia.utils.commonFunctions;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Activity that records a trip. It receives accelerometer and magnetic-field events as a
 * SensorEventListener and map readiness as an OnMapReadyCallback.
 */
public class Viajes_Record_Viaje extends AppCompatActivity implements SensorEventListener, OnMapReadyCallback {
    public String initialAddress;
    public Handler uiHandler;
    public double prevLatitude;
    public double prevLongitude;
    public double currentLongitude;
    public float accelX;
    public double currentLatitude;
    public TripRecord tripRecord;
    public float accelY;
    public GLSurfaceView glView;
    public float accelZ;
    public boolean isCallActive;
    public double accelerationCost;
    public ImageView blinkImage;
    public double distance2;
    public boolean brakingDetected;
    public double maxSpeed2;
    public double avgSpeed;
    public CardView infoCard;
    public boolean calibrated;
    public double distance;
    public boolean isTripSaved;
    public double recordedSpeed;
    public double fuelConsumption;
    public double currentAcceleration;
    public int tripNumber;
    public long startTime;
    public int accelerationEvents;
    public long lastSaveTime;
    public int brakingEvents;
    public int speedLimitEvents;
    public int turnEvents;
    public long elapsedTime;
    public MapFragment mapFragment;
    public int gForceEvents;
    public long lastTimestamp;
    public int curveCount;
    public int alertCount3;
    public Marker currentMarker;
    public float gyroRate;
    public View rootView;
    public String stopAddress;
    public int loopCount;
    public FrameLayout cameraContainer;
    public IntentFilter intentFilter;
    public String userId;
    public File tripFile;
    public ObnoViaDatabase database;
    public String startCountry;
    public String stopCountry;
    public String endAddress;
    public Dialog alertDialog;
    public Context appContext;
    public int lastOrientation;
    public Chronometer tripChronometer;
    public String vehicleBrand;
    /**
     * onResume calls bindViews only when this is above zero. It is saved and restored under the
     * key "contadorViajes".
     */
    public int counter = 0;
    public int errorCount = 0;
    public int retryCount = 0;
    public int faultCode = 0;
    public int beaconCount = 0;
    public int collisionCount = 0;
    public int callStatus = 0;
    public int eventCounter = 0;
    public String driverNote = null;
    public String destinationLabel = null;
    public String lastCallNumber = null;
    public String lastSpokenText = null;
    public boolean dataLoaded = false;
    public boolean alertShown = false;
    public boolean callPending = false;
    public boolean tripStarted = false;
    public boolean darkMode = false;
    public boolean paused = false;
    public boolean screenOn = true;
    public boolean alarmEnabled = false;
    public boolean callInProgress = false;
    public boolean accelerationSpike = false;
    public boolean tripFinished = false;
    public boolean recordingStarted = false;
    public int gpsStatusCode = 0;
    /**
     * Stays null until paintInfoEESS loads it with hasOrder false. Calling paintInfoEESS with
     * hasOrder true before that reads a null list.
     */
    public ArrayList<ST_EstacionesServicios> serviceStations = null;
    public CameraRecorder cameraRecorder = null;
    public boolean isStopped = false;
    public TripBroadcastReceiver tripReceiver = null;
    public double accumulatedCost;
    /**
     * These three arrays are indexed 0 to 2 in onSensorChanged, so each must be allocated with at
     * least three elements before the first sensor event arrives.
     */
    public float[] accelerometerValues;
    public float[] geomagnetic;
    public float[] linearAcceleration;
    public Runnable periodicTask;
    public int tripSequence;

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // With close_activity true, both branches below can run on the same intent, so the dialog
        // may be dismissed and the stations loaded twice.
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

            // The call is ended only while callStatus is still 0. callInProgress is cleared before
            // the dialog appears, so a repeated intent does not stack a second dialog.
            if (callInProgress && callStatus == 0) {
                commonFunctions.endCall(Viajes_Record_Viaje.this);
                commonFunctions.KillCall(Viajes_Record_Viaje.this);
                Log.e("obnovia", "Killing Call to " + endAddress);
                callInProgress = false;

                rootView.bringToFront();
                rootView.getDisplay();

                AlertDialog.Builder builder = new AlertDialog.Builder(appContext, R.style.MyDialogThemeException);
                // Not cancelable, so the dialog can only be dismissed through one of its two
                // buttons. onDismiss then branches on the value those buttons passed to
                // setAutoStart.
                builder.setCancelable(false);

                String title = appContext.getResources().getString(R.string.dialog_errorOutgoingCalls);
                builder.setMessage(appContext.getResources().getString(R.string.dialog_errorOutgoingCalls_Message));
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(appContext.getResources().getColor(R.color.red_color));
                SpannableStringBuilder spannableString = new SpannableStringBuilder(title);
                spannableString.setSpan(foregroundColorSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setTitle(spannableString);

                // The positive button passes false to setAutoStart, which sends onDismiss down the
                // ACTION_DIAL path. The negative button passes true, which makes onDismiss kill
                // the call instead.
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

                        Log.e("obnovia", "Llamando al número: " + Viajes_Record_Viaje.getLastSpokenText(Viajes_Record_Viaje.this));
                        dialog.cancel();
                        Viajes_Record_Viaje.nextCollisionCount(Viajes_Record_Viaje.this);
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still has to place the call.
                        Uri uri = Uri.parse("tel:" + Viajes_Record_Viaje.getLastSpokenText(Viajes_Record_Viaje.this));
                        Intent dialIntent = new Intent(Intent.ACTION_DIAL, uri);
                        startActivity(dialIntent);
                    }
                });
                alert.show();

                // getButton returns null until the dialog has been shown, so the buttons can only
                // be recolored after alert.show().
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

    @Override
    public void onPause() {

        super.onPause();
        // The recording flag is read before pauseRecording runs, so the value onResume compares
        // against is the one in effect before the pause.
        paused = commonFunctions.getRecordingTrip(Viajes_Record_Viaje.this);

        pauseRecording();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Every key read here must match the key written in onSaveInstanceState exactly, spelling
        // included. A mismatched key silently returns 0, false or null.
        lastOrientation = savedInstanceState.getInt("last_orientation");
        accelerationEvents = savedInstanceState.getInt("total_aceleration_events");
        brakingEvents = savedInstanceState.getInt("total_breaking_events");
        speedLimitEvents = savedInstanceState.getInt("total_limitsepeed_events");
        curveCount = savedInstanceState.getInt("total_curves");
        turnEvents = savedInstanceState.getInt("total_gyres_events");
        gForceEvents = savedInstanceState.getInt("total_gforce_events");

        // The Chronometer base is in elapsed-realtime terms. Restoring the saved base before
        // start() keeps the elapsed time shown on screen continuous across recreation.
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
        driverNote = savedInstanceState.getString("initilAddress");
        startCountry = savedInstanceState.getString("startCountry");
        stopCountry = savedInstanceState.getString("stopCountry");
        distance2 = savedInstanceState.getDouble("total_distance");
        alertCount3 = savedInstanceState.getInt("events");
        elapsedTime = savedInstanceState.getLong("error_events");
        maxSpeed2 = savedInstanceState.getDouble("max_velocity");
        avgSpeed = savedInstanceState.getDouble("avg_velocity");
        isStopped = savedInstanceState.getBoolean("grabacion_bucle");

        // Runs last, so the view is rebuilt only after every restored field is in place.
        updateTripInfo(counter);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (counter > 0) {
            bindViews();
        }
        if (screenOn == true)
            applyThemeColors();

        // Recording resumes only when this flag is true and both the camera and external-storage
        // permissions are granted. Otherwise the screen stays idle.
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

            // The Handler binds to the looper of the current thread, here the main thread.
            // periodicTask must be non-null, and its first run happens directly on this thread.
            uiHandler = new Handler();
            periodicTask.run();

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onSaveInstanceState is called on the UI thread, so runOnUiThread executes this block
        // immediately and the bundle is filled before the method returns.
        runOnUiThread(new Runnable() {
            public void run() {
                outState.putInt("last_orientation", Viajes_Record_Viaje.getStopTimeout(Viajes_Record_Viaje.this));
                outState.putInt("total_aceleration_events", Viajes_Record_Viaje.getSensorCount(Viajes_Record_Viaje.this));
                outState.putInt("total_breaking_events", Viajes_Record_Viaje.getLapCount(Viajes_Record_Viaje.this));
                outState.putInt("total_limitsepeed_events", Viajes_Record_Viaje.getStopCount(Viajes_Record_Viaje.this));
                outState.putInt("total_curves", Viajes_Record_Viaje.getSpeedLevel(Viajes_Record_Viaje.this));
                outState.putLong("total_elapsedTime", Viajes_Record_Viaje.getChronometer(Viajes_Record_Viaje.this).getBase());
                outState.putLong("prev_time", Viajes_Record_Viaje.getLastSaveTime(Viajes_Record_Viaje.this));
                outState.putDouble("prev_longitude", Viajes_Record_Viaje.getLastSpeed(Viajes_Record_Viaje.this));
                outState.putDouble("prev_latitude", Viajes_Record_Viaje.getDistance(Viajes_Record_Viaje.this));
                outState.putInt("contadorViajes", Viajes_Record_Viaje.getSampleCount(Viajes_Record_Viaje.this));
                outState.putString("UserID", Viajes_Record_Viaje.getDriverId(Viajes_Record_Viaje.this));
                outState.putInt("actualTripNumber", Viajes_Record_Viaje.getTripNumber(Viajes_Record_Viaje.this));
                outState.putLong("prev_time", Viajes_Record_Viaje.getLastSaveTime(Viajes_Record_Viaje.this));
                outState.putLong("start_time", Viajes_Record_Viaje.getStartTime(Viajes_Record_Viaje.this));
                outState.putString("initilAddress", Viajes_Record_Viaje.getSearchQuery(Viajes_Record_Viaje.this));
                outState.putString("startCountry", Viajes_Record_Viaje.getStartAddress(Viajes_Record_Viaje.this));
                outState.putString("stopCountry", Viajes_Record_Viaje.getVehicleBrand(Viajes_Record_Viaje.this));
                outState.putDouble("total_distance", Viajes_Record_Viaje.getSpeedSum(Viajes_Record_Viaje.this));
                outState.putInt("events", Viajes_Record_Viaje.getSequence(Viajes_Record_Viaje.this));
                outState.putLong("error_events", Viajes_Record_Viaje.getElapsedTime(Viajes_Record_Viaje.this));
                outState.putDouble("max_velocity", Viajes_Record_Viaje.getDestinationLatitude(Viajes_Record_Viaje.this));
                outState.putDouble("avg_velocity", Viajes_Record_Viaje.getDistanceToDestination(Viajes_Record_Viaje.this));
                outState.putInt("total_gyres_events", Viajes_Record_Viaje.getFrameIndex(Viajes_Record_Viaje.this));
                outState.putInt("total_gforce_events", Viajes_Record_Viaje.getFrameTotal(Viajes_Record_Viaje.this));
                outState.putBoolean("grabacion_bucle", Viajes_Record_Viaje.getPermissionGranted(Viajes_Record_Viaje.this));
            }
        });
    }

    public void onScreenOrientationChanged(int newOrientation) {
        // Only the values 1 and 2 are handled; any other orientation value leaves the sensors
        // registered and gpsStatusCode unchanged.
        if (newOrientation == 2) {
            unregisterSensorsAndReceivers();
            gpsStatusCode = 2;
            if (currentMarker != null)
                currentMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.auto_north));
        } else if (newOrientation == 1) {
            unregisterSensorsAndReceivers();
            gpsStatusCode = 1;
            if (currentMarker != null)
                currentMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.auto_north));
        }

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Filter weight: each step keeps 90% of the previous filtered value and takes 10% of the
        // new reading. Starting from 0, a steady reading of 9.8 gives 0.98 after one event and
        // about 6.4 after ten.
        final float alpha = (float) 0.9;
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            accelX = event.values[0];
            accelY = event.values[1];
            accelZ = event.values[2];

            // LastAceleration - Aceleration
            fuelConsumption = currentAcceleration;
            currentAcceleration = (float) Math.sqrt((float) accelX * accelX + accelY * accelY + accelZ * accelZ);

            // Magnitude expressed in multiples of standard gravity. A device at rest reads about
            // 9.80665 m/s², which gives 1.0.
            gyroRate = (float) (currentAcceleration / 9.80665f);

            accumulatedCost = gyroRate * alpha + (currentAcceleration - fuelConsumption);
            // At rest the test value is 1.0 × 0.9 + 0 = 0.9, which is no spike. A jump from 9.81
            // to 10.5 m/s² gives about 1.07 × 0.9 + 0.69 ≈ 1.65, which is above 1.2 and counts as
            // a spike.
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
        // The array named accelerometerValues holds the low-pass filtered magnetic-field readings,
        // using the same 0.9 weight.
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

    public void paintInfoEESS(double lat, double lng, int codigo, boolean hasOrder) {
        if (!hasOrder) {
            // Reloads the stations within a radius of 50000 around the current position and sorts
            // them nearest first. Index 0 is always the closest station and index 1 the second
            // closest.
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

        // At least two stations are required. With zero or one station the panel is hidden and
        // alarmEnabled is cleared.
        if (serviceStations.size() > 1) {
            // codigo 0 fills the first panel slot from the nearest station and codigo 1 fills the
            // second slot from the next one. Any other value changes nothing.
            switch (codigo) {
                case 0:

                    // Stored coordinates may use a comma as the decimal separator. It is replaced
                    // so that Double.parseDouble accepts the string, turning "40,4168" into
                    // 40.4168.
                    eessLat = Double.parseDouble(serviceStations.get(0).get_latitud().replace(",", "."));
                    eessLon = Double.parseDouble(serviceStations.get(0).get_longitud().replace(",", "."));

                    eessDistancia = commonFunctions.calcDistance(lat, lng, eessLat, eessLon);
                    logo = Viajes_Record_Viaje.this.findViewById(R.id.logo_1);
                    logoOrientation = Viajes_Record_Viaje.this.findViewById(R.id.orientation_1);
                    tvDistance = Viajes_Record_Viaje.this.findViewById(R.id.es_km_1);
                    tvPrecioGasolina = Viajes_Record_Viaje.this.findViewById(R.id.es_super_1);
                    tvPrecioDiesel = Viajes_Record_Viaje.this.findViewById(R.id.es_diesel_1);

                    DecimalFormat df = new DecimalFormat("###.##");
                    // calcDistance yields meters, which are divided by 1000 to get km. With
                    // "###.##", 1530 m shows as "1.53" and 2000 m as "2", with no trailing zeros.
                    // The decimal separator follows the default locale.
                    strDistance = df.format((double) (eessDistancia / 1000)) + " " + getResources().getString(R.string.txt_km);

                    tvDistance.setText(strDistance);
                    tvPrecioGasolina.setText(serviceStations.get(0).get_precio_gasolina_95());
                    tvPrecioDiesel.setText(serviceStations.get(0).get_precio_gaseleo_A());
                    logo.setImageDrawable(commonFunctions.showLogoEESS(this, serviceStations.get(0).get_rotulo()));

                    // The arrow view is rotated by the bearing from the current position to the
                    // station, so it points toward that station.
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
        // An empty array throws here, because element 0 is read before the loop starts.
        float min = numbers[0];
        // Integer division already truncates, so a length of 5 gives 2 and a length of 4 gives 2.
        int minIndex = Math.round(numbers.length / 2);
        for (int i = 0; i < numbers.length; ++i) {
            // The strict comparison means that among equal minima the first one wins, as long as
            // it is smaller than element 0. For example, [3, 1, 1] returns 1.
            if (numbers[i] < min) {
                min = numbers[i];
                minIndex = i;
            }
        }

        return minIndex;
    }

    public final void initCameraRecorder() {
        // The surface is created on the application context and added to the container before the
        // builder receives it, so the recorder draws into a view that is already attached.
        glView = new GLSurfaceView(getApplicationContext());
        cameraContainer = findViewById(R.id.container);
        cameraContainer.addView(glView);

        // Back camera with audio muted, recording at 720×1280.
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
                        Log.i("obnovia", "Entra en Boxes");

                        // onRecordComplete and onError take the same path. In both cases the view
                        // is refreshed only while paused, with a recorder present and a non-empty
                        // trip state.
                        if (Viajes_Record_Viaje.getPaused(Viajes_Record_Viaje.this) && cameraRecorder != null
                                && !Viajes_Record_Viaje.getTripState(Viajes_Record_Viaje.this).isEmpty()) {
                            Viajes_Record_Viaje.refreshTripView(Viajes_Record_Viaje.this);
                        }

                    }

                    @Override
                    public void onError(Exception error) {

                        Log.i("obnovia", "Boxes Error");
                        if (Viajes_Record_Viaje.getPaused(Viajes_Record_Viaje.this) && cameraRecorder != null
                                && !Viajes_Record_Viaje.getTripState(Viajes_Record_Viaje.this).isEmpty()) {
                            Viajes_Record_Viaje.refreshTripView(Viajes_Record_Viaje.this);
                        }

                    }

                    @Override
                    public void onCameraThreadFinish() {
                    }
                })
                .build();
        // Autofocus is changed only after build(), once the recorder object exists.
        cameraRecorder.changeAutoFocus();

    }

}
