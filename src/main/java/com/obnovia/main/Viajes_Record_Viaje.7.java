package com.obnovia.main;
import android.Manifest;
import android.app.Notification;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.obnovia.R;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_EstacionesServicios;
import com.obnovia.utils.BackEnd.HTTP_Async;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.commonFunctions;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Trip recording screen. It takes sensor events and a map callback through the interfaces it
 * implements. bindViews wires the on-screen controls to the trip, recording, station and incident
 * state.
 */
public class Viajes_Record_Viaje extends AppCompatActivity implements SensorEventListener, OnMapReadyCallback {
    public Sensor sensor;
    public double latitude;
    public double longitude;
    public double previousLatitude;
    public double previousLongitude;
    public double startLatitude;
    public double startLongitude;
    public double stopLatitude;
    public ImageView radarImage;
    public ImageView blinkImage;
    public double stopLongitude;
    public ImageView mEESS;
    public double distance;
    public boolean initialized;
    public ImageView mIncident;
    public double totalDistance;
    public ImageView mStopIcon;
    public double speed;
    public ImageView mNav;
    public double maxSpeed;
    public ImageView mCloseIcon;
    public double averageSpeed;
    public CardView infoCard;
    public double speedSum;
    public double acceleration;
    public double maxAcceleration;
    public double deceleration;
    public double maxDeceleration;
    public TextView radarDescriptionText;
    public double gravity;
    public TextView radarDistanceText;
    public double maxGForce;
    public double bearing;
    public TextView speedText;
    public double previousBearing;
    public TextView distanceText;
    public TextView addressText;
    public double altitude;
    public int tripNumber;
    public double gpsSpeed;
    public long startTime;
    public Marker marker;
    public RelativeLayout notificationLayout;
    public RelativeLayout alertLayout;
    public RelativeLayout mapContainer;
    public RelativeLayout controlLayout;
    public RelativeLayout cameraLayout;
    public FrameLayout cameraContainer;
    public File file;
    public ObnoViaDatabase database;
    public int gpsStatusCode;
    public Chronometer timeCounter;
    public boolean recording = false;
    public boolean notified = false;
    public int counter = 0;
    public ArrayList<ST_EstacionesServicios> stationsArray = null;
    public SpeechRecognizer speechRecognizer = null;
    public boolean isRecordingLoop = false;
    public double idleTime;

    /**
     * Looks up every view and attaches the listeners. It must run after the content view is set,
     * or findViewById finds nothing. The bringToFront calls reorder children in their own parent,
     * so their order decides which layer ends up on top.
     */
    public final void bindViews() {

        //CAPA PRINCIPAL
        mapContainer = (RelativeLayout) findViewById(R.id.RootView);

        //MARCO DIBUJADO DEL APLICATIVO
        controlLayout = (RelativeLayout) findViewById(R.id.view_normal);

        // HÁBITOS DE CONDUCCIÓN
        cameraLayout = (RelativeLayout) findViewById(R.id.driving_habits);
        // Raised first so the control layer, raised later, ends up above it.
        cameraLayout.bringToFront();

        //*** PREVIEW CAMARA
        cameraContainer = (FrameLayout) findViewById(R.id.container);
        // The camera preview container is visible as soon as the views are bound.
        cameraContainer.setVisibility(View.VISIBLE);

        infoCard = findViewById(R.id.videoTrip);

        timeCounter = findViewById(R.id.chrono);

        mCloseIcon = (ImageView) findViewById(R.id.engine_error);

        mCloseIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Shows the trip record's fault codes in an error toast.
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

        notificationLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Title, text and text lines are each handled on their own, in that order, and any
                // that is null is skipped.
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
        // controlLayout is looked up again and raised after cameraLayout, so the control layer
        // sits above the habits layer. The buttons raised after this sit above both.
        controlLayout.bringToFront();

        // BOTÓN GRABACIÓN EN BUCLE
        blinkImage = (ImageView) findViewById(R.id.video_bucle);
        blinkImage.bringToFront();
        // The starting icon follows isRecordingLoop, which is false unless set before this runs.
        blinkImage.setImageDrawable(getBaseContext().getDrawable(isRecordingLoop ? R.drawable.video_bucle_clic : R.drawable.video_bucle));

        blinkImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Tapping flips the tracking flag and its icon first. Each failure path below
                // turns it back off and restores the plain icon.
                if (!getTrackingEnabled(Viajes_Record_Viaje.this)) {
                    setTrackingEnabled(Viajes_Record_Viaje.this, true);
                    getWarningIcon(Viajes_Record_Viaje.this).setImageDrawable(getBaseContext().getDrawable(R.drawable.video_bucle_clic));
                    commonFunctions.animateBlinkImageView(getWarningIcon(Viajes_Record_Viaje.this), 5000);
                } else {
                    setTrackingEnabled(Viajes_Record_Viaje.this, false);
                    getWarningIcon(Viajes_Record_Viaje.this).setImageDrawable(getBaseContext().getDrawable(R.drawable.video_bucle));
                    commonFunctions.animateBlinkImageView(getWarningIcon(Viajes_Record_Viaje.this), 500);
                }

                // Camera permission is checked before audio, so the audio dialog only appears once
                // the camera is allowed. Recording needs both.
                final int permissionCam = ContextCompat.checkSelfPermission(Viajes_Record_Viaje.this, Manifest.permission.CAMERA);

                if (permissionCam == PackageManager.PERMISSION_GRANTED) {

                    final int permissionGranted = ContextCompat.checkSelfPermission(Viajes_Record_Viaje.this, Manifest.permission.RECORD_AUDIO);

                    if (permissionGranted == PackageManager.PERMISSION_GRANTED) {

                        // In this handler the paused flag being true means loop recording is
                        // running, so false takes the start path.
                        if (!getPaused(Viajes_Record_Viaje.this)) { // START RECORDING

                            // Recording only starts while the device is charging. Otherwise the
                            // toggle and card are reset and a warning is shown.
                            if (commonFunctions.isCharging(Viajes_Record_Viaje.this)) {

                                setPaused(Viajes_Record_Viaje.this, true);

                                // The card is only shown when getGrabacionBucle is on and the card
                                // exists.
                                if (getInfoCard(Viajes_Record_Viaje.this) != null && commonFunctions.getGrabacionBucle(Viajes_Record_Viaje.this)) {

                                    getInfoCard(Viajes_Record_Viaje.this).setVisibility(View.VISIBLE);

                                }

                                commonFunctions.updateRecordingTrip(getPaused(Viajes_Record_Viaje.this), Viajes_Record_Viaje.this);

                                // The screen is woken only when the camera is active and the
                                // screen is off.
                                if (getCameraActive(Viajes_Record_Viaje.this) && !isScreenOn(Viajes_Record_Viaje.this)) {

                                    setWakeLock(Viajes_Record_Viaje.this, commonFunctions.turnOnScreen(getPowerManager(Viajes_Record_Viaje.this), 60));
                                    setScreenOn(Viajes_Record_Viaje.this, true);

                                }

                                // The stop branch removes pending runs of the periodic task from
                                // the handler stored here. The task is also run once right away
                                // instead of waiting for a post.
                                setUiHandler(Viajes_Record_Viaje.this, new Handler());
                                getPeriodicTask(Viajes_Record_Viaje.this).run();

                            } else {

                                Toast_Dynamic.warningMessage(Viajes_Record_Viaje.this, getResources().getString(R.string.toast_in_charge));

                                setTrackingEnabled(Viajes_Record_Viaje.this, false);

                                getInfoCard(Viajes_Record_Viaje.this).setVisibility(View.INVISIBLE);

                                getWarningIcon(Viajes_Record_Viaje.this).setImageDrawable(getBaseContext().getDrawable(R.drawable.video_bucle));

                            }

                        } else { // STOP RECORDING

                            // Recording is stopped before the flag is cleared. updateRecordingTrip
                            // then receives the new false value.
                            stopRecording(Viajes_Record_Viaje.this);
                            setPaused(Viajes_Record_Viaje.this, false);
                            getInfoCard(Viajes_Record_Viaje.this).setVisibility(View.INVISIBLE);
                            getInfoCard(Viajes_Record_Viaje.this).setVisibility(View.GONE);
                            getUiHandler(Viajes_Record_Viaje.this).removeCallbacks(getPeriodicTask(Viajes_Record_Viaje.this));
                            commonFunctions.updateRecordingTrip(getPaused(Viajes_Record_Viaje.this), Viajes_Record_Viaje.this);

                        }

                    } else {

                        setTrackingEnabled(Viajes_Record_Viaje.this, false);

                        getWarningIcon(Viajes_Record_Viaje.this).setImageDrawable(getBaseContext().getDrawable(R.drawable.video_bucle));

                        commonFunctions.showDialogPermission(Viajes_Record_Viaje.this, getResources().getString(R.string.dp_requesting_audio), getResources().getString(R.string.permisonAudio), Manifest.permission.RECORD_AUDIO);

                    }

                } else {

                    setTrackingEnabled(Viajes_Record_Viaje.this, false);
                    getWarningIcon(Viajes_Record_Viaje.this).setImageDrawable(getBaseContext().getDrawable(R.drawable.video_bucle));
                    commonFunctions.showDialogPermission(Viajes_Record_Viaje.this, getResources().getString(R.string.dp_requesting_camera), getResources().getString(R.string.permisonCamera), Manifest.permission.CAMERA);

                }

            }

        });

        //ICONO EESS
        mEESS = (ImageView) findViewById(R.id.eess_ruta);
        mEESS.bringToFront();

        // - EESS route
        mEESS.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Flips the station-route flag and icon. Any path below that finds no stations
                // sets both back off.
                if (!getLocationUpdates(Viajes_Record_Viaje.this)) {

                    setLocationUpdates(Viajes_Record_Viaje.this, true);

                    getNavIcon(Viajes_Record_Viaje.this).setImageDrawable(getBaseContext().getDrawable(R.drawable.eess_ruta_clic));

                } else {

                    setLocationUpdates(Viajes_Record_Viaje.this, false);

                    getNavIcon(Viajes_Record_Viaje.this).setImageDrawable(getBaseContext().getDrawable(R.drawable.eess_ruta));

                }

                final RelativeLayout eessLayout = (RelativeLayout) findViewById(R.id.eess);

                // onClick is delivered on the UI thread, so this runnable runs at once.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // The first tap starts a station search. The next tap clears the flag and
                        // hides the station panel.
                        if (!getAlarmEnabled(Viajes_Record_Viaje.this)) {
                            setAlarmEnabled(Viajes_Record_Viaje.this, true);
                            Toast_Dynamic.informationMessage(Viajes_Record_Viaje.this, "Localizando Gasolineras...");

                            // A zero in either value is taken as having no position, and the
                            // toast_noLatLng warning is shown instead.
                            if (getGravityMagnitude(Viajes_Record_Viaje.this) != 0.e0 && getAccelerationMagnitude(Viajes_Record_Viaje.this) != 0.e0) {

                                setServiceStations(Viajes_Record_Viaje.this, getDatabase(Viajes_Record_Viaje.this).getEstacionesWithinArea(getGravityMagnitude(Viajes_Record_Viaje.this), getAccelerationMagnitude(Viajes_Record_Viaje.this), 50000));

                                // Sorted by ascending get_disance, so index 0 is the nearest
                                // station. The spoken distance and the panels painted for indexes
                                // 0 and 1 depend on this order.
                                Collections.sort(getServiceStations(Viajes_Record_Viaje.this), new Comparator<ST_EstacionesServicios>() {

                                    @Override
                                    public int compare(ST_EstacionesServicios a, ST_EstacionesServicios b) {

                                        return Double.compare(a.get_disance(), b.get_disance());

                                    }

                                });

                                if (!getServiceStations(Viajes_Record_Viaje.this).isEmpty()) {

                                    eessLayout.setVisibility(View.VISIBLE);
                                    onServiceStationsFound(Viajes_Record_Viaje.this);

                                    // Distancia a la estación más cercana, en kilómetros y metros
                                    try {

                                        // Splits the distance in km at the comma of the
                                        // locale-formatted string. For example, 345.6 / 1000 =
                                        // 0.3456 gives "0,346", so 0 km and 346 m, and the metre
                                        // text is spoken. If the string has no comma, the parse
                                        // throws and the catch skips the spoken notice.
                                        DecimalFormat df = new DecimalFormat("##.###");
                                        String s = df.format(((ST_EstacionesServicios) getServiceStations(Viajes_Record_Viaje.this).get(0)).get_disance() / 1000.0);
                                        int parseAverageValue = Integer.parseInt(s.substring(0, s.indexOf(",")));
                                        int metros = Integer.parseInt(s.substring(s.indexOf(",") + 1));

                                        String parseValueScheduled = new DecimalFormat("###").format(parseAverageValue);
                                        String parseMetros = new DecimalFormat("###").format(metros);

                                        String NOTIFICATION_TEXTO;
                                        // The kilometre text is used only when the whole-km part
                                        // is not zero. Otherwise the metre part is spoken.
                                        if (!parseValueScheduled.equals("0") && !parseValueScheduled.equals("000")) {
                                            NOTIFICATION_TEXTO = String.format(Locale.getDefault(), getResources().getString(R.string.txt_proxima_gasolinera), parseValueScheduled) + " " + getResources().getString(R.string.kilometros);
                                        } else {
                                            NOTIFICATION_TEXTO = String.format(Locale.getDefault(), getResources().getString(R.string.txt_proxima_gasolinera), parseMetros) + " metros";
                                        }

                                        commonFunctions.PlayAudio(Viajes_Record_Viaje.this, NOTIFICATION_TEXTO, false);

                                    } catch (Exception e) {

                                        // A failure here only loses the spoken notice. The station
                                        // panels below are still painted.
                                        e.printStackTrace();

                                    }

                                    paintInfoEESS(getGravityMagnitude(Viajes_Record_Viaje.this), getAccelerationMagnitude(Viajes_Record_Viaje.this), 0, true);

                                    // The second panel is painted only when there is a second
                                    // station.
                                    if (getServiceStations(Viajes_Record_Viaje.this).size() > 1) {

                                        paintInfoEESS(getGravityMagnitude(Viajes_Record_Viaje.this), getAccelerationMagnitude(Viajes_Record_Viaje.this), 1, true);

                                    }

                                } else {

                                    // If the local "Estaciones" table holds fewer records than
                                    // getFuelStations, the data counts as incomplete and a
                                    // download is started. Otherwise there are simply no stations
                                    // in range.
                                    if (getDatabase(Viajes_Record_Viaje.this).getDataBaseRecords("Estaciones") < commonFunctions.getFuelStations(Viajes_Record_Viaje.this)) {

                                        eessLayout.setVisibility(View.GONE);
                                        Toast_Dynamic.errorMessage(Viajes_Record_Viaje.this, getResources().getString(R.string.toast_nobbddEESS));

                                        setLocationUpdates(Viajes_Record_Viaje.this, false);
                                        getNavIcon(Viajes_Record_Viaje.this).setImageDrawable(getBaseContext().getDrawable(R.drawable.eess_ruta));

                                        Toast_Dynamic.informationMessage(Viajes_Record_Viaje.this, "Actualización EESS en progreso...");

                                        HTTP_Async.downloadFuelStations(Viajes_Record_Viaje.this);

                                    } else {

                                        eessLayout.setVisibility(View.GONE);
                                        Toast_Dynamic.warningMessage(Viajes_Record_Viaje.this, getResources().getString(R.string.toast_noEESS));

                                        setLocationUpdates(Viajes_Record_Viaje.this, false);
                                        getNavIcon(Viajes_Record_Viaje.this).setImageDrawable(getBaseContext().getDrawable(R.drawable.eess_ruta));

                                    }

                                }

                            } else {

                                setLocationUpdates(Viajes_Record_Viaje.this, false);
                                getNavIcon(Viajes_Record_Viaje.this).setImageDrawable(getBaseContext().getDrawable(R.drawable.eess_ruta));
                                eessLayout.setVisibility(View.GONE);
                                Toast_Dynamic.warningMessage(Viajes_Record_Viaje.this, getResources().getString(R.string.toast_noLatLng));

                            }

                        } else {

                            setAlarmEnabled(Viajes_Record_Viaje.this, false);
                            eessLayout.setVisibility(View.GONE);

                            setLocationUpdates(Viajes_Record_Viaje.this, false);
                            getNavIcon(Viajes_Record_Viaje.this).setImageDrawable(getBaseContext().getDrawable(R.drawable.eess_ruta));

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

                // Each tap flips the triggered flag and swaps the stop icon.
                if (!getAlarmTriggered(Viajes_Record_Viaje.this)) {

                    setAlarmTriggered(Viajes_Record_Viaje.this, true);
                    getStopIcon(Viajes_Record_Viaje.this).setImageDrawable(getBaseContext().getDrawable(R.drawable.notif_incident));

                } else {

                    setAlarmTriggered(Viajes_Record_Viaje.this, false);
                    getStopIcon(Viajes_Record_Viaje.this).setImageDrawable(getBaseContext().getDrawable(R.drawable.notif_incident_clic));

                }

                // The first tap starts listening when audio is allowed. The flag is set even when
                // permission is missing, so the next tap goes to stopListening.
                if (!getTripSaved(Viajes_Record_Viaje.this)) {

                    setTripSaved(Viajes_Record_Viaje.this, true);

                    int permission = ContextCompat.checkSelfPermission(Viajes_Record_Viaje.this, Manifest.permission.RECORD_AUDIO);

                    if (permission == PackageManager.PERMISSION_GRANTED) {

                        getSpeechProgress(Viajes_Record_Viaje.this).setVisibility(View.VISIBLE);
                        getSpeechProgress(Viajes_Record_Viaje.this).play();

                        // Listening starts 50 ms after the progress view is shown and playing.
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

        // Returning true consumes the long press, so the normal click does not also fire.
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

                // Releases the screen through the stored wake lock, then sets window brightness to
                // 0.7 of the 0 to 1 range before refreshing the trip status.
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

                // Listening is stopped and the charging flag set before the activity finishes.
                stopListening(Viajes_Record_Viaje.this);

                setCharging(Viajes_Record_Viaje.this, true);

                Viajes_Record_Viaje.this.finish();

            }

        });

    }

}
