package com.obnovia.main;

import android.content.ContentValues;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.location.Address;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.obnovia.R;
import com.obnovia.external.obdReader.trip.TripRecord;
import com.obnovia.external.speechRecognition.RecognitionProgressView;
import com.obnovia.provider.Contract;
import com.obnovia.utils.BackEnd.HTTP_Async;
import com.obnovia.utils.Locale.LocaleHelper;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.commonFunctions;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Viajes_Record_Viaje extends AppCompatActivity
        implements OnMapReadyCallback, SensorEventListener {
    private static final double ACCEL_EVENT_THRESHOLD = 1.4;   // Umbral fuerza G

    // Niveles devueltos por gradeSpeedViolation
    private static final int EVENT_MODERATE = 1;
    private static final int EVENT_PRONOUNCIATE = 2;
    private static final int EVENT_NORMAL = 3;

    public String carId;
    public double prevLatitude;
    public double prevLongitude;
    public RecognitionProgressView speechProgressView;
    public double currentLongitude;
    public ImageView appInterceptedIcon;
    public double currentLatitude;
    public TripRecord tripRecord;
    public double bearingAngle;
    public boolean isTripPaused;
    public double distance2;
    public double maxSpeed2;
    public double avgSpeed;
    public double currentSpeed;
    public double bearing;
    public double speedLimit;
    public boolean calibrated;
    public TextView addressText;
    public int tripNumber;
    public double accelerationOffset;
    public long startTime;
    public int accelerationEvents;
    public long lastSaveTime;
    public int brakingEvents;
    public long currentTime;
    public int eventCount;
    public int alertCount;
    public long elapsedTime;
    public int alertCount2;
    public int curveEvents;
    public int alertCount3;
    public float accuracy;
    public float gyroRate;
    public String address;
    public String destinationLabel;
    public String currentDate;
    public String currentDate2;
    public RelativeLayout controlLayout;
    public String lastRecordingName;
    public String userId;
    public File tripFile;
    public String startCountry;
    public String stopCountry;
    public Context appContext;
    public int counter = 0;
    public int eventLevel = 0;
    public String currentLabel = "";
    public String driverNote = null;
    public boolean flagE = false;
    public boolean flagF1 = false;
    public boolean isObdConnected = false;
    public List<Address> addresses = null;
    public ObdDataReceiver obdReceiver = null;
    public boolean accelerationDetected;


    @Override
    public void attachBaseContext(Context context) {
        // The locale is applied to the base context before super, so resources load in the device
        // display language.
        super.attachBaseContext(LocaleHelper.onAttach(context, Locale.getDefault().getDisplayLanguage()));
    }

    // region Actividades

    public void StopTripTracking() {
        commonFunctions.activateAllNotifications(this);
        // Minute precision, as in "05/03/2021 14:07".
        currentDate2 = DateFormat.format("dd/MM/yyyy HH:mm", new Date(lastSaveTime)).toString();
        isTripPaused = false;
        commonFunctions.updateRecordTrip(false, this);
        commonFunctions.updateStatusTrip(isTripPaused, this);

        // DecimalFormat follows the default locale, so a decimal comma is replaced by a dot. At
        // most six decimals are kept: 40.4167754 becomes "40.416775".
        HTTP_Async.db_car_movement(this, "Delete", userId, new DecimalFormat("##.######").format(currentLatitude).replace(",", "."), new DecimalFormat("##.######").format(currentLongitude).replace(",", "."), currentTime, commonFunctions.getVehicleModel(appContext), "stop");
        Toast_Dynamic.informationMessage(this, getResources().getString(R.string.Toast_endTrip));
        try{
            // The trip number restarts at 1 when the stop time string differs from currentDate. If
            // currentDate is null, equals throws and the catch keeps tripNumber.
            if (!currentDate.equals(currentDate2)) {
                saveTripState(1);
            } else {
                saveTripState(tripNumber);
            }
        } catch (Exception ex){
            ex.printStackTrace();
            saveTripState(tripNumber);
        }

        // Average speed is computed only after at least one tracked point and when start and last
        // save times differ. Milliseconds are divided by 1000 as a long, so 90 500 ms counts as 90
        // s.
        if (counter > 0 && startTime != lastSaveTime) {
            avgSpeed = distance2 / ((lastSaveTime - startTime) / 1000);

            // A zero in either coordinate is treated as having no fix. The best last known
            // location is used first, then the previous point.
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
                    // Only the first two comma-separated parts are kept, so "A, B, C" becomes "A,
                    // B", with the leading space of B preserved.
                    if (addresses.get(0).getAddressLine(0).contains(",")) {
                        String[] addressArr = addresses.get(0).getAddressLine(0).split(",");
                        lastRecordingName = addressArr[0] + ", " + addressArr[1];
                    } else {
                        lastRecordingName = addresses.get(0).getAddressLine(0);
                    }
                    stopCountry = addresses.get(0).getLocality();
                } else {
                    if (address != null && !address.equals("") && !address.equals(" ")) {
                        lastRecordingName = address;
                    } else {
                        lastRecordingName = destinationLabel;
                    }
                }
            } else {
                if (address != null && !address.equals("") && !address.equals(" ")) {
                    lastRecordingName = address;
                } else {
                    lastRecordingName = destinationLabel;
                }
            }
            addressText.setTextColor(ContextCompat.getColor(this, R.color.color_primary_dark));
            addressText.setText(address);
        }
        // A non-blank address overrides the name chosen above and clears stopCountry. Otherwise
        // address takes the name, so the field is never left blank when a name exists.
        if (address != null && !address.equals("") && !address.equals(" ")) {
            lastRecordingName = address;
            stopCountry = "";
        } else {
            address = lastRecordingName;
        }

        String EVENT_STOP = commonFunctions.eventcode(getResources().getString(R.string.event_finish), appContext);
        // The finish event is logged at the previous point, with sequence number counter + 1.
        new TrackingTask(lastSaveTime, prevLatitude, prevLongitude, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, EVENT_STOP, 0, lastRecordingName, (counter+1), "", null).execute();
        // elapsedTime here is the sum of five event counters. It is passed to addTrip as
        // errorEvents.
        elapsedTime = accelerationEvents + brakingEvents + eventCount + alertCount + alertCount2;

        // The score is computed before the OBD counts are added below. Rapid acceleration and
        // deceleration reported by the OBD reader therefore reach the stored totals but not the
        // score.
        double driverScore = commonFunctions.calculateTotalScore(false, eventCount, accelerationEvents, alertCount, alertCount2, brakingEvents, curveEvents, alertCount3);
        double tripEfficiency = commonFunctions.calculateEfficiency(this, currentDate, tripNumber, userId);

        // OBD figures are used only while flagF1 is set. stopTripWithWarning clears it.
        if (flagF1 && obdReceiver != null && tripRecord != null) {
            accelerationEvents +=  tripRecord.getmRapidAccTimes();
            brakingEvents += tripRecord.getmRapidDeclTimes();
            // The OBD maximum speed is truncated to an int before it is divided by bearingAngle.
            maxSpeed2 = tripRecord.getSpeedMax().intValue()/bearingAngle;
            // The OBD travel distance replaces the GPS distance, multiplied by 1000.
            distance2 = tripRecord.getmDistanceTravel()*1000.0F;
        }

        addTrip(userId, tripNumber, startTime, lastSaveTime, driverNote, lastRecordingName, startCountry,
                stopCountry, distance2, alertCount3, elapsedTime, maxSpeed2, avgSpeed, accelerationEvents, brakingEvents,
                eventCount, alertCount, alertCount2, driverScore, tripEfficiency, 0);

        // GPS data is cleared only after the trip row has been inserted.
        commonFunctions.removeGPSdata(this);

        commonFunctions.notificationEndTrip(this);
    }


    /**
     * The warning is always shown. The error toast is added only when controlLayout is not
     * visible.
     */
    public final void stopTripWithWarning(String text) {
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
        boolean detected = true;
        if (val >= ACCEL_EVENT_THRESHOLD) {
            accelerationEvents++;
            eventLevel = gradeSpeedViolation(accelerationOffset, 0.0, 1);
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
            showAlert(getResources().getString(R.string.aceleracion), 1);
        } else if (val <= -ACCEL_EVENT_THRESHOLD) {
            brakingEvents++;
            eventLevel = gradeSpeedViolation(accelerationOffset, 0.0, 2);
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
            showAlert(getResources().getString(R.string.frenado), 2);
        } else {
            detected = false;
        }
        accelerationDetected = detected;
        return detected;
    }

    public final void checkGyreEvent() {
        // eventLevel comes only from the over-speed grade. The turn grade just chooses between the
        // two labels, and an over-speed grade outside 1 to 3 raises nothing.
        int overSpeedResult = gradeSpeedViolation(currentSpeed, speedLimit, 4);
        int gyreResult;

        if (currentSpeed >= 11.11){ // 40 km/h
            // Above 40 km/h the larger of accuracy and gyroRate is graded. Below it, only accuracy
            // is graded.
            double maxAxis = (accuracy > gyroRate) ? accuracy : gyroRate;
            gyreResult = gradeSpeedViolation(maxAxis, 0.0, 5);
        } else {
            gyreResult = gradeSpeedViolation(accuracy, 0.0, 5);
        }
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
     * Alerts are raised only when disableAlarms is true. Each level also needs a minimum accuracy
     * of 1.6, 1.8 or 2.0, even when the level came from gyroRate.
     */
    public final void checkGForceEvent(boolean disableAlarms) {

        // 8.33 m/s is 30 km/h (30 / 3.6). At or below it, currentLabel and the counters are left
        // untouched.
        if (currentSpeed > 8.329999923706055) {
            // The label is cleared first, so a graded level that fails its accuracy check leaves
            // it empty.
            currentLabel = "";
            double maxAxis = (accuracy > gyroRate) ? accuracy : gyroRate;
            eventLevel = gradeSpeedViolation(maxAxis, 0.0, 5);

            switch (eventLevel) {
                case EVENT_MODERATE:
                    if (disableAlarms && accuracy >= 1.6) {
                        currentLabel = commonFunctions.eventcode(getResources().getString(R.string.event_gyre_gforce_overspeed_moderate), appContext);
                        alertCount2++;
                        showAlert(getResources().getString(R.string.giros), 4);
                    }
                    break;
                case EVENT_PRONOUNCIATE:
                    if (disableAlarms && accuracy >= 1.8) {
                        currentLabel = commonFunctions.eventcode(getResources().getString(R.string.event_gyre_gforce_overspeed_pronunciate), appContext);
                        alertCount2++;
                        showAlert(getResources().getString(R.string.giros), 4);
                    }
                    break;
                case EVENT_NORMAL:
                    if (disableAlarms && accuracy >= 2.0) {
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
        // Clearing calibrated together with the view keeps the two in step whenever recognition
        // stops.
        calibrated = false;

        speechProgressView.stop();
        speechProgressView.setVisibility(View.INVISIBLE);
    }

    // endregion

    // region BBDD

    public void addTrip(String user, int trip_number, long ms_start, long ms_stop, String driverNote,
                        String street, String startCountry, String stopCountry, double trip_distance,
                        long events, long errorEvents, double max_velocity, double avg_velocity,
                        int total_aceleration_event, int total_breaking_event, int total_limitspeed_event,
                        int total_gyre_event, int total_traffic_event, double evaluation_trip,
                        double efficiency, int favorite) {

        try {
            String start_time = DateFormat.format("dd/MM/yyyy HH:mm:ss", new Date(ms_start)).toString();
            String stop_time = DateFormat.format("dd/MM/yyyy HH:mm:ss", new Date(ms_stop)).toString();
            ContentValues insertValues = new ContentValues();
            insertValues.put("user", user);
            // When carId is null, the Bluetooth MAC serves as the car id.
            insertValues.put("car_id", (this.carId != null) ? this.carId : commonFunctions.getBluetoothMAC(this));
            insertValues.put("trip_number", String.valueOf(trip_number));
            insertValues.put("start_time", start_time);
            insertValues.put("stop_time", stop_time);
            // driverNote is stored as the start address and street as the stop address.
            insertValues.put("start_address", driverNote);
            insertValues.put("stop_adress", street);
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
            // The curve total is read from the field, not from a parameter.
            insertValues.put("total_curves", curveEvents);
            insertValues.put("evaluation_trip", evaluation_trip);
            insertValues.put("efficiency", efficiency);
            insertValues.put("favorite", favorite);
            // Every row is inserted with pendiente_insercion set to 1.
            insertValues.put("pendiente_insercion", 1);
            getContentResolver().insert(Contract.CONTENT_TABLE_INFO_TRIPS, insertValues);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * tripRecord must be non-null. Unlike addTrip, nothing here catches an exception.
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
        // Codes 5 and 6 share the same branch. Unknown codes leave the sound and icon unchanged.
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
        double Phi = Math.toRadians(lat1);
        double Lambda = Math.toRadians(lat2);
        double dx = Math.toRadians(lon2 - lon1);
        double y = Math.sin(dx) * Math.cos(Lambda);
        double x = Math.cos(Phi) * Math.sin(Lambda) - Math.sin(Phi) * Math.cos(Lambda) * Math.cos(dx);
        // Adding 360 and taking the remainder maps the atan2 result from -180..180 onto 0..360, so
        // -90 becomes 270.
        float bearingN = (float) (Math.toDegrees(Math.atan2(y, x)) + 360.0) % 360.0F;
        if (bearingN < bearing) {
            return (float) (360.0 - bearing) + bearingN;
        } else {
            return (float) (360.0 - bearing) + bearingN - 360.0F;
        }
    }

    public final void showLastRefueling()
    {
        long checkLastRefueling = commonFunctions.checkLastRefueling(this);
        // Zero or negative day counts leave dif_time unchanged. Exactly 1 uses the singular word
        // and 2 or more the plural.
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
}
