package com.obnovia.main;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.location.Address;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.text.format.DateFormat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.obnovia.provider.Contract;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_EstacionesServicios;
import com.obnovia.utils.commonFunctions;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class Viajes_Record_Viaje extends AppCompatActivity implements SensorEventListener, OnMapReadyCallback {

    public ImageView radarImage;
    public boolean screenControlEnabled;
    public TextView radarDescriptionText;
    public TextView radarDistanceText;
    public float currentDegree;
    public Marker carMarker;
    public RelativeLayout radarLayout;
    public JSONObject tripJSON;
    public ActionBar actionBar;
    public RelativeLayout alertLayout;
    public File tripFile;
    public ObnoViaDatabase db;
    public double radarSpeed;
    public Dialog alertDialog;
    public String radarType;
    public int eventLevel = 0;
    public int radarAlertCount = 0;
    public int overSpeedCount = 0;
    public int faultCodeCount = 0;
    public double radarDistance = 0.0;
    public boolean alertActive = false;
    public boolean screenOn = true;
    public boolean isSent = false;
    public boolean isAutoStart = true;
    public boolean isCallAlive = false;
    public boolean callIsMade = false;
    public boolean isControl = false;
    public boolean cameraLayoutEnabled = false;
    public boolean tripStarted = false;
    public boolean tripPaused = false;
    public boolean tripSaved = false;
    public boolean tripDiscarded = false;
    public boolean speedAlertShown = false;
    public int serviceStationIndex = 0;
    public ArrayList<ST_EstacionesServicios> st_estacionesServiciosList = null;
    public List<Address> addresses = null;

    // Gestion de pantalla
    public PowerManager pm = null;
    public PowerManager.WakeLock wakeLock = null;

    public ScreenStateReceiver mReceiver = null;

    /**
     * Muestra u oculta el aviso de radar con los datos recibidos en el intent.
     *
     * @param radarDetected true si hay un radar cercano
     * @param intent        datos del radar (tipo, velocidad y distancia)
     */
    public final void showRadarAlert(boolean radarDetected, Intent intent) {
        if (radarDetected) {
            alertLayout.setVisibility(View.GONE);
            // The opening animation runs only on the first update, so later distance refreshes do
            // not restart it.
            if (radarLayout.getVisibility() != View.VISIBLE) {
                radarLayout.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(this, com.obnovia.R.anim.fab_open);
                radarLayout.startAnimation(animation);
            }
            // The screen is woken only if screen control is enabled and it is currently off. The
            // 60 is passed to turnOnScreen unchanged.
            if (screenControlEnabled && !screenOn) {
                wakeLock = commonFunctions.turnOnScreen(pm, 60);
                screenOn = true;
            }
            radarAlertCount++;
            radarType = intent.getStringExtra("tipo_radar");
            radarSpeed = intent.getDoubleExtra("velocidad_radar", 0.0);
            radarDistance = intent.getDoubleExtra("distancia_radar", 0.0);
            // The intent must carry tipo_radar, because contains is called on it directly.
            // "CAMUFLADO" also matches "CAMUFLADOS".
            boolean isCamouflaged = radarType.contains("CAMUFLADO");
            // The speed is rounded to a whole number, so 120.0 becomes "120".
            String speedLimitText = new DecimalFormat("##").format(radarSpeed);
            String speechText = null;
            String titleText;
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
                // An unknown radar type leaves both the title and the speech text null.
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
            // The distance keeps one decimal, so 152.36 becomes "152.4 m.".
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
        // diff is the divisor of the percentage. For example, diff 50 and speedFix 35 give 30,
        // which is grade 2 in cases 3 and 4. A diff of 0 yields NaN or infinity rather than an
        // exception, and NaN falls to grade 1 in case 3 and to 0 in case 4.
        double valueSpeedPorc = (diff - speedFix) / diff;
        valueSpeedPorc = valueSpeedPorc * 100;

        // Cases 1, 2 and 5 grade on diff alone, and case 2 expects negative values. Cases 3 and 4
        // grade on the percentage. Any other calibratedGrade returns 0.
        switch (calibratedGrade) {
            case 1:
                // The ranges share their edges, so the first matching branch wins. For example,
                // exactly 1.9 gives 2 here, and exactly 2.0 gives 3 in case 5.
                if (diff > 2.5)
                    ret = 3;
                else if (diff <= 2.5 && diff >= 1.9)
                    ret = 2;
                else if (diff >= 1.4 && diff <= 1.9)
                    ret = 1;
                break;
            case 2:
                if (diff < -2.5)
                    ret = 3;
                else if (diff >= -2.5 && diff <= -1.7)
                    ret = 2;
                else if (diff <= -1.4 && diff >= -1.7)
                    ret = 1;
                break;
            case 3:
                // Every percentage below 20, including negative ones, still gives grade 1 here.
                if (valueSpeedPorc > 40.00)
                    ret = 3;
                else if (valueSpeedPorc >= 20.00 && valueSpeedPorc <= 40.00)
                    ret = 2;
                else
                    ret = 1;


                break;
            case 4:
                // Below 15 percent no grade is given, unlike case 3.
                if (valueSpeedPorc > 35.00)
                    ret = 3;
                else if (valueSpeedPorc >= 25.00 && valueSpeedPorc <= 35.00)
                    ret = 2;
                else if (valueSpeedPorc >= 15.00 && valueSpeedPorc <= 25.00)
                    ret = 1;
                break;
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
     * Inserts one tracking row per GPS sample into the provider on a background thread.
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
                DecimalFormat decimalFormat = new DecimalFormat("#.########");
                // time is epoch milliseconds, formatted in the device's local time zone.
                String strDate = DateFormat.format("dd/MM/yyyy HH:mm:ss",
                        time).toString();
                String mac;

                // car_id uses the trip label when one exists. Otherwise it uses the Bluetooth MAC,
                // and falls back to the literal "MAC" when that is null.
                if (getTripLabel(Viajes_Record_Viaje.this) == null) {
                    mac = commonFunctions.getBluetoothMAC(Viajes_Record_Viaje.this);
                    if (mac == null)
                        mac = "MAC";
                } else {
                    mac = getTripLabel(Viajes_Record_Viaje.this);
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
                // These four values are stored as strings with up to 8 decimals, while the other
                // measurements go in as doubles.
                info_tracking.put("aceleration", decimalFormat.format(aceleration));
                info_tracking.put("angle", decimalFormat.format(angle));
                info_tracking.put("gforce", decimalFormat.format(gforce));
                info_tracking.put("bearing", decimalFormat.format(bearing));
                info_tracking.put("event", event);
                info_tracking.put("flag_criteria", flag_criteria);
                info_tracking.put("description", description);
                info_tracking.put("sequence", sequence);
                info_tracking.put("poi", poi);
                // Every row is written with this flag set to 1.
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
         * timeNow must be in milliseconds, because it is passed to DateFormat.format as a date.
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

}
