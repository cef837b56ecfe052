package com.obnovia.main;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.location.Address;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;
import com.obnovia.R;
import com.obnovia.external.obdReader.trip.TripRecord;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_EstacionesServicios;
import com.obnovia.utils.BackEnd.HTTP_Async;
import com.obnovia.utils.Views.MapStyleManager;
import com.obnovia.utils.commonFunctions;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity that records a trip: it reacts to sensor events and map readiness, keeps the car marker
 * and alert markers on the map, and sends tracking records for positions and driving events.
 */
public class Viajes_Record_Viaje extends AppCompatActivity implements SensorEventListener,
        OnMapReadyCallback {

    public Sensor accelerometer;
    public double prevLatitude;
    public double prevLongitude;
    public double currentLongitude;
    public double currentLatitude;
    public TripRecord tripRecord;
    public double accumulatedDistance;
    public double speedUnitFactor;
    public double prevSpeed;
    public boolean isOnline;
    public ValueAnimator pulseAnimator;
    public double defaultSpeedLimit;
    public double tripDistance;
    public boolean dataSent;
    public ImageView navigationButton;
    public double maxSpeed;
    public ImageView faultCodeIcon;
    public boolean isResumedTrip;
    public double prevBearing;
    public double eventLatitude;
    public boolean alertShown;
    public double eventLongitude;
    public double acceleration;
    public boolean gyreDetected;
    public double currentSpeed;
    public double bearing;
    public double gpsSpeedMargin;
    public TextView secondaryText;
    public double speedLimit;
    public TextView speedText;
    public double bearingChange;
    public TextView distanceText;
    public TextView addressText;
    public int tripNumber;
    public double accelerationOffset;
    public long startTime;
    public long lastSaveTime;
    public int accelerationEventCount;
    public long currentTime;
    public int speedingCount;
    public long elapsedSeconds;
    public int curveEventCount;
    public int brakingEventCount;
    public long movementStartTime;
    public GoogleMap googleMap;
    public int eventCount;
    public MapStyleManager mapStyleManager;
    public int gpsGoodCount;
    public float accuracy;
    public Marker currentMarker;
    public Marker alertMarker;
    public String currentAddress;
    public String destinationLabel;
    public int lapCount;
    public RelativeLayout alertPanel;
    public String statusText;
    public String userId;
    public File tripFile;
    public ObnoViaDatabase database;
    public String startCountry;
    public String stopCountry;
    public int followerCount;
    public Context appContext;
    public int lastOrientation;
    public Sensor gyroscope;
    public int counter = 0;
    public int eventLevel = 0;
    public int brakingCounter = 0;
    public int queryCount = 0;
    public int faultCodeAlertCount = 0;
    public String currentLabel = "";
    public String lastAddress = null;
    public String styleStartTime = null;
    public String styleEndTime = null;
    public boolean noStationsFound = false;
    public boolean darkModeActive = false;
    public boolean isNotificationShown = false;
    public boolean alarmEnabled = false;
    public boolean callPending = false;
    public boolean isFirstStop = true;
    public boolean calibrated = false;
    public boolean themeRefreshPending = false;
    public boolean themeEnabled = false;
    public boolean isTripSaved = false;
    public int accelerometerCount = 0;
    public ArrayList<ST_EstacionesServicios> serviceStations = null;
    public List<Address> addresses = null;
    public SpeechRecognizer speechRecognizer = null;
    public ActionReceiver obdReceiver = null;
    public ScreenStateReceiver screenStateReceiver = null;
    public boolean accelerationDetected;

    // _________________________ Función para mostrar alerta con marcador y voz __________________
    public final void showAlertMarker(final LatLng currentPoint, String type, String alertMsg) {
        // The draw flag stays false unless an alert keyword matches. Radar types always add a
        // marker with the model snippet.
        final BitmapDescriptor bitmap;
        boolean draw = false;

        Log.i("obnovia", "mensaje: " + alertMsg);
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
                    // Keywords are tried in this order and the first match wins. A message
                    // containing both "atasco" and "accidente" gets the atasco icon.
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
                        // With no keyword match, no marker is added and alertMarker keeps its
                        // previous value. A type not listed in the switch also adds no marker, but
                        // the drop animation below still runs.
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
        // The start point keeps the target's screen x and moves y to 0, the top edge. The
        // projection is read only once, so camera moves during the drop do not change the start
        // point.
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
                    // getEndMarker. At 200 ms elapsed, t is 0.5, halfway between the top-edge
                    // point and currentPoint.
                    getEndMarker(Viajes_Record_Viaje.this).setPosition(new LatLng(lat, lng));

                    // Re-posting stops at the first frame where t reaches 1. An exception in any
                    // frame also ends the animation, because nothing is re-posted after it.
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

        navigationButton.setImageDrawable(getBaseContext().getDrawable(R.drawable.navigation_clic));

        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }

        // The animated value from 0 to 100 is never read. Each frame over the 150 ms sets the top
        // map padding to 75 dp when getLastAlertCode is 2, and to 350 dp otherwise.
        ValueAnimator paddingAnimator = ValueAnimator.ofInt(0, 100);
        paddingAnimator.setDuration(150);
        paddingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int height;
                if (getLastAlertCode(Viajes_Record_Viaje.this) == 2) {
                    height = commonFunctions.dp2px(75, Viajes_Record_Viaje.this);
                } else {
                    height = commonFunctions.dp2px(350, Viajes_Record_Viaje.this);
                }

                getGoogleMap(Viajes_Record_Viaje.this).setPadding(0, height, 0, 0);
            }
        });


        paddingAnimator.start();

        if (currentMarker != null) {
            currentMarker.remove();
        }

        // The old marker is removed first, so only one car marker exists at a time. The rotation
        // is the heading in degrees from the previous fix to the current one. When both fixes
        // coincide, the heading is 0, so the icon faces north.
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

    public final void loadNearbyGasStations() {
        // Sin estaciones de servicio en un radio de 25 se cierra la pantalla
        if ((serviceStations = database.getEstacionesWithinArea(currentLatitude, currentLongitude, 25)).isEmpty()) {
            // serviceStations is assigned even when the result is empty. finish() does not return
            // from this method; it only ends the activity afterwards.
            noStationsFound = true;
            finish();
        }

    }

    //_________________________________ Location Update Handler ___________________________________
    public final void processLocationUpdate() {

        if (!isOnline) {
            addressText.setText(destinationLabel);
            speedLimit = defaultSpeedLimit;
        }

        // An acceleration event takes precedence. When checkAccelerationEvent reports one, the
        // gyre, speeding and low-speed checks are all skipped for this update.
        if (!(accelerationDetected = checkAccelerationEvent(accelerationOffset))) {
            gyreDetected = detectGyre(prevBearing, bearing, gpsSpeedMargin);
            bearingChange = angleDifference(prevBearing, bearing);

            // Condición normal
            if (!alertShown && !callPending) {
                checkGForceEvent(gyreDetected);
            }
            // Condición exceso de velocidad
            else if (currentSpeed > speedLimit) {
                // This branch is reached only while an alert is shown or a call is pending. A
                // speeding event needs more than 5 % over the limit: with a limit of 100, a speed
                // of 104 records nothing and 106 does. Between the limit and that margin, only a
                // gyre is checked.
                if (gyreDetected) {
                    checkGyreEvent();
                } else if (currentSpeed > speedLimit * 1.05D) {
                    speedingCount++;
                    // Se agrega evento de detección exceso velocidad
                    currentLabel = commonFunctions.eventcode(getResources()
                            .getString(R.string.event_limitspeed), appContext);
                    eventLevel = gradeSpeedViolation(currentSpeed, speedLimit, 3);
                    showAlert(getResources().getString(R.string.velocidad), 3);
                }
            }
            // Condición Baja Velocidad
            else if (currentSpeed < 25) {
                // This branch is also reached only with an alert shown or a call pending, and only
                // when the speed is not above the limit.
                checkGForceEvent(gyreDetected);
            }

            // El evento se registra en el punto medio entre la posición anterior y la actual
            if (gyreDetected && currentLabel.length() > 1) {
                // This is the arithmetic midpoint of the two fixes. A previous latitude of 40.0000
                // and a current one of 40.0020 give 40.0010.
                eventLatitude = prevLatitude + (currentLatitude - prevLatitude) / 2D;
                eventLongitude = prevLongitude + (currentLongitude - prevLongitude) / 2D;

                // The event label and level are sent only while elapsedSeconds is 5, 6 or 7. At
                // any other second the record carries an empty label and level 0.
                new TrackingTask(currentTime, eventLatitude, eventLongitude, currentSpeed, speedLimit,
                        acceleration, gpsSpeedMargin, accumulatedDistance, lapCount, accelerationOffset,
                        bearingChange, accuracy, bearing, elapsedSeconds <= 7L && elapsedSeconds > 4L ?
                        currentLabel : "", elapsedSeconds <= 7L && elapsedSeconds > 4L ?
                        eventLevel : 0,
                        currentAddress, counter, statusText).execute();
                // Clearing the label and level here keeps the positional record below from sending
                // the same event a second time in this update.
                currentLabel = "";
                eventLevel = 0;
            }
        }

        // Offline, the status is replaced with the offline text. Online, the previous status is
        // kept as it is.
        statusText = (!isOnline ? getResources().getString(R.string.db_TripOffline) : statusText);

        // A positional record is written only when both latitude and longitude differ from the
        // previous fix. A move that leaves either coordinate exactly equal writes nothing here,
        // and so does standing still.
        if (prevLatitude != currentLatitude && prevLongitude != currentLongitude) {
            new TrackingTask(currentTime, currentLatitude, currentLongitude, currentSpeed,
                    speedLimit, acceleration, gpsSpeedMargin,
                    accumulatedDistance, lapCount, accelerationOffset,
                    bearingChange, accuracy, bearing, elapsedSeconds <= 7L && elapsedSeconds > 4L ?
                    currentLabel : "", elapsedSeconds <= 7L && elapsedSeconds > 4L ?
                    eventLevel : 0,
                    currentAddress, counter, statusText).execute();

        }

        maxSpeed = currentSpeed > maxSpeed ? currentSpeed : maxSpeed;
        // The braking counter starts again from zero on every location update.
        brakingCounter = 0;

        // Para encontrar las eess en la ruta:
        if (alarmEnabled) {
            paintInfoEESS(currentLatitude, currentLongitude, 0, false);
            paintInfoEESS(currentLatitude, currentLongitude, 1, false);
        }
    }

    //___________________________ Aviso de batería agotada ___________________
    public final void showNoBatteryDialog() {
        commonFunctions.PlayAudio(this, getResources().getString(R.string.dialog_no_battery_message), false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogThemeException);
        builder.setTitle(R.string.dialog_no_battery);
        builder.setIcon(R.drawable.no_battery)
                .setMessage(R.string.dialog_no_battery_message).setCancelable(false);
        final AlertDialog dialog = builder.create();
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        dialog.show();
        // The dialog width is 6/7 of the screen width using integer division. For example, a 1080
        // px screen gives 6480 / 7 = 925 px.
        dialog.getWindow().setLayout(widthPixels * 6 / 7, ViewGroup.LayoutParams.WRAP_CONTENT);

        // El diálogo se cierra al cabo de un segundo
        final Timer timer = new Timer();
        // This task runs once, after one second, on the Timer's own thread. Cancelling the timer
        // inside it ends that thread. The dialog cannot be cancelled, so closeTrip always follows.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dialog.dismiss();
                timer.cancel();
                closeTrip(Viajes_Record_Viaje.this);
            }
        }, 1000L);
    }

    public final void updateMapStyleByTime() {
        // The style is applied at most twice per activity. queryCount rises only on the two
        // success paths; the fallback in the outer catch does not count, so the next call tries
        // again.
        if (queryCount < 2) {
            try {
                String stopTime;

                SimpleDateFormat stringformat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                SimpleDateFormat systemformat = new SimpleDateFormat("hh:mm:ss a", Locale.ENGLISH);

                // Stored times use a 12-hour English format, so "07:30:00 PM" becomes "19:30:00".
                // A null value or any other format throws and ends in the fallback below.
                Date startTime = systemformat.parse(styleStartTime);
                stopTime = stringformat.format(systemformat.parse(styleEndTime));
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

                        // clear() removes every marker and shape from the map, including
                        // currentMarker and alertMarker. Their fields still hold the removed
                        // markers.
                        googleMap.clear();
                        mapStyleManager.updateMapStyle(1);

                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(currentLatitude, currentLongitude)));
                        queryCount += 1;
                    }

                } catch (Resources.NotFoundException e1) {
                    // Oops, looks like the map style resource couldn't be found!
                    Log.e("obnovia", "Can't find style. Error: ", e1);

                }
            } catch (Exception p) {
                // The fallback uses style 0, the same style as the in-window branch.
                mapStyleManager.updateMapStyle(0);
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(currentLatitude, currentLongitude)));
                p.printStackTrace();
            }
        }
    }

    public final void applyThemeColors() {
        if(themeEnabled) {
            // In dark mode, both branches only clear the pending refresh flag and change no
            // colours.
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

    public final void checkOrientationChange() {
        int orientation = getResources().getConfiguration().orientation;

        // lastOrientation starts at 0, which is Configuration.ORIENTATION_UNDEFINED, so the first
        // call always runs the handler. The handler runs before the field is updated, so the field
        // still holds the old orientation.
        if (orientation != lastOrientation) {
            onScreenOrientationChanged(orientation);
            lastOrientation = orientation;
        }
    }

    // Devuelve la ruta del fichero de grabación, borrando antes cualquier fichero previo con el mismo nombre
    public String getRecordFileName(int recordNumber) {
        // For record 3 the path is tripFile + "/Recorded_Trip_3.mp4".
        String fileName = tripFile + "/Recorded_Trip_" + recordNumber + ".mp4";
        try {
            File file = new File(fileName);
            // Each of the three deletion attempts runs only if the previous one left the file in
            // place. deleteFile uses only the file name inside the app's private files directory.
            // The path is returned even if every attempt fails, and exceptions are only logged.
            file.delete();
            if (file.exists()) {
                file.getCanonicalFile().delete();
                if (file.exists()) {
                    getApplicationContext().deleteFile(file.getName());
                }
            }
        } catch (Exception e) {
            Log.i("obnovia", e.toString());
        }
        Log.i("obnovia", "File Name: " + fileName);
        return fileName;
    }

    public final void updateTripInfo(int statusTrip) {
        final DecimalFormat scanfVelocidad = new DecimalFormat("##.######");
        Address addressPoint;

        Log.i("obnovia", "Contador: " + counter);

        if (statusTrip == 1) {

            if(isOnline) {
                // If either coordinate is zero, the last known location is used. If that is null
                // too, the check below sets counter to 0.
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
                                // Only the first two comma-separated parts are kept, and the
                                // second keeps its leading space. "Street 5, Town, Country"
                                // becomes "Street 5,  Town".
                                String[] addressArray = addresses.get(0).getAddressLine(0).split(",");
                                currentAddress = lastAddress = addressArray[0] + ", " + addressArray[1];
                            } else {
                                currentAddress = lastAddress = addresses.get(0).getAddressLine(0);
                            }
                            // Guardamos la localidad donde inicia la ruta
                            startCountry = addressPoint.getLocality();
                        } else {
                            // When no usable address is available, counter restarts from 0.
                            if (currentAddress == null || (currentAddress.equals(""))||(currentAddress.equals(" ")))
                                counter=0;
                        }
                    } else {
                        if (currentAddress == null || (currentAddress.equals(""))||(currentAddress.equals(" ")))
                            counter=0;
                    }

                    // A blank address ("" or " ") is replaced by the last good one. A non-blank
                    // address becomes the new last good one.
                    if (currentAddress != null && !(currentAddress.equals("")) && !(currentAddress.equals(" ")))
                        lastAddress = currentAddress;
                    else
                        currentAddress = lastAddress;


                    addressText.setTextColor(ContextCompat.getColor(this, R.color.color_primary_dark));
                    addressText.setText(currentAddress);
                    startTime = currentTime;

                    currentLabel = commonFunctions.eventcode(getResources().getString(R.string.event_start), appContext);

                    // The start record carries zeros for every measure and the event_start label.
                    // currentLabel keeps that label after this call.
                    new TrackingTask(currentTime, currentLatitude, currentLongitude, 0, 0,
                            0, 0, 0, 0, 0, 0,
                            0, 0, currentLabel, 0, lastAddress, counter, "").execute();
                    String lat1=String.valueOf(currentLatitude);
                    String lon1=String.valueOf(currentLongitude);
                    movementStartTime = currentTime;
                    // A resumed trip needs tripNumber of at least 2; a new trip needs at least 1.
                    // followerCount is refreshed only here, and it gates the periodic updates
                    // below.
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
            // The previous values are saved even when offline or without a fix, so the next update
            // measures heading and movement from this point.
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
                // The speed is rounded before formatting. For example, 13.9 × 3.6 = 50.04 shows as
                // "50".
                speedText.setText(new DecimalFormat("###")
                        .format(Math.round(currentSpeed * speedUnitFactor)) + (speedUnitFactor == 3.60f ? " Km/h" : " Mph"));

                // The distance is shown in kilometres with one decimal: 12345 gives "12.3".
                distanceText.setText(new DecimalFormat("###.#")
                        .format((tripDistance / 1000)) + " Km");
            } else {
                if (obdReceiver != null)
                    if (tripRecord != null) {
                        if (tripRecord.getmFaultCodes() != null) {
                            // The fault-code alert fires only once per activity. Any of the
                            // letters P, B, C or U anywhere in the fault text triggers it.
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

            // This runs when counter is 0, 12, 24 and so on. This method changes counter only by
            // resetting it to 0, and a reset also meets the condition. Decimal commas are turned
            // into dots with up to six fraction digits, so "40,123456" is sent as "40.123456".
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    HTTP_Async.db_car_movement(Viajes_Record_Viaje.this, "Update",
                            getDriverId(Viajes_Record_Viaje.this),
                            scanfVelocidad.format(getGravityMagnitude(Viajes_Record_Viaje.this)).replace(",", ".")
                            , scanfVelocidad.format(getAccelerationMagnitude(Viajes_Record_Viaje.this)).replace(",",".")
                            ,getPauseTime(Viajes_Record_Viaje.this),
                            commonFunctions.getVehicleModel(getAppContext(Viajes_Record_Viaje.this)),
                            "ongoing");
                }
            });
        }
    }

}
