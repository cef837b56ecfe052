package com.obnovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.format.DateFormat;
import android.location.GpsStatus;
import android.location.Location;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.SpeechRecognizer;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obnovia.R;
import com.obnovia.TestSupport;
import com.obnovia.backend.BackendStandIn;
import com.obnovia.external.obdReader.service.ObdReaderService;
import com.obnovia.provider.Contract;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.receivers.Receiver_PhoneState;
import com.obnovia.structures.obnovia.ST_Viajes_TripsInfo;
import com.obnovia.services.LocationServiceOnDemand;
import com.obnovia.services.SilentNotificationDrivingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import org.json.JSONObject;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Each test gets a fresh instance, so `time`, `service` and `controller` start over per test.
 */
@RunWith(RobolectricTestRunner.class)
public class Viajes_Record_ViajeTest {

    private BackendStandIn backend;
    private Application app;
    /**
     * Wall-clock base for fix timestamps; the first fix is stamped 5000 ms after this value.
     */
    private long time = System.currentTimeMillis();

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        // Fine and coarse location are granted up front so the location code is permitted to run.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The user id "u1" is the value later provider queries filter on with "user = ?".
        app.getSharedPreferences("obnovia", Context.MODE_PRIVATE).edit()
                .putString("appUserID", "u1").putString("vehicle", "Seat").putString("model", "Ibiza").apply();
    }

    // A GPS fix as the device gives it: speed in m/s, 5 s after the previous one.
    private void fix(double lat, double lng, double speed) {
        // A bearing of 90 degrees means heading east, which all fixes use unless a turn is
        // simulated.
        fix(lat, lng, speed, 90);
    }

    private void fix(double lat, double lng, double speed, float bearing) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setSpeed((float) speed);
        location.setAccuracy(5);
        location.setBearing(bearing);
        // Adds 5000 ms to the shared clock before stamping, so consecutive fixes are 5 s apart in
        // GPS time.
        location.setTime(time += 5000);
        // Advances the main looper 5 s so delayed main-thread work runs and SystemClock moves on
        // before the fix arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Read after idling, so the elapsed-realtime stamp matches the advanced clock rather than
        // the one before the wait.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Delivers the fix to every listener registered with the shadow LocationManager.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /**
     * Set by startTrip; tests call destroy on it when a trip must end as the service would.
     */
    private ServiceController<LocationServiceOnDemand> service;
    private ActivityController<Viajes_Record_Viaje> controller;

    // What a long press on the home card's trip button does: the service starts and opens the screen.
    private Viajes_Record_Viaje startTrip() {
        // Only create is called, not a start command; the next lines require that creation alone
        // launches the trip screen.
        service = Robolectric.buildService(LocationServiceOnDemand.class, new Intent(app, LocationServiceOnDemand.class)).create();
        // Pops the activity intent the service started; a null here would fail on the next line.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Viajes_Record_Viaje.class.getName(), opened.getComponent().getClassName());
        // setup takes the activity through create, start and resume using the service's own
        // intent.
        controller = Robolectric.buildActivity(Viajes_Record_Viaje.class, opened).setup();
        // 80 % capacity keeps the trip clear of the flat-battery path, which
        // aFlatBatteryClosesAndSavesTheTrip triggers with 10.
        shadowOf(controller.get().batteryManager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        // Runs anything the service or screen posted to the main thread during setup.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void gpsFixesShowSpeedAndDistanceAndRaiseSpeedAndRadarAlerts() {
        // A fixed radar with a 50 km/h limit east of the fixes, which all move east along the same
        // street.
        TestSupport.insert(Contract.CONTENT_TABLE_RADARES, "latitud", 40.4210, "longitud", -3.6890,
                "tipo_radar", "FIJOS", "velocidad", 50, "rumbo", 0, "ang1", 0, "rumbo2", 0, "ang2", 0);
        // Radar alerts only show when this default preference is on.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("radares", true).apply();
        Viajes_Record_Viaje trip = startTrip();
        TextView speed = trip.findViewById(R.id.speed);
        TextView distance = trip.findViewById(R.id.km_ongoing);

        // Calle de Alcalá, 50 km/h, driving at 72 km/h.
        fix(40.4190, -3.6980, 20);
        // The first fix only starts the trip; speed and distance need a second one.
        TestSupport.waitFor(() -> trip.tripStarted);
        fix(40.4200, -3.6935, 20);
        // 20 m/s × 3.6 = 72, shown as "72 Km/h".
        TestSupport.waitFor(() -> speed.getText().toString().equals("72 Km/h"));
        assertTrue(distance.getText().toString().endsWith(" Km"));
        assertEquals(View.VISIBLE, trip.findViewById(R.id.driving_habits).getVisibility());
        // 72 km/h on a 50 km/h road sets the speeding description.
        assertEquals(trip.getString(R.string.velocidad), ((TextView) trip.findViewById(R.id.error_description)).getText().toString());

        // Closer to the radar than on the previous fix: the radar alert shows.
        fix(40.4205, -3.6912, 20);
        // The longitude goes from -3.6935 to -3.6912 with the radar at -3.6890, so the gap shrinks
        // and the alert appears.
        TestSupport.waitFor(() -> trip.findViewById(R.id.radares_view).getVisibility() == View.VISIBLE);
        // The label joins the radar type and its stored speed, 50.
        assertEquals("RADAR FIJO 50", ((TextView) trip.findViewById(R.id.radar_description)).getText().toString());
    }

    @Test
    public void harshAccelerationBrakingAndTurnsAreDetected() {
        // The accelerometer is registered before the trip opens so the screen finds it when it
        // starts.
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Viajes_Record_Viaje trip = startTrip();
        TextView alert = trip.findViewById(R.id.error_description);

        // Off the seeded roads (no speed limit), heading east.
        fix(40.4500, -3.6000, 10);
        TestSupport.waitFor(() -> trip.tripStarted);
        // 10 to 20 m/s in 5 s is +2 m/s², counted as one acceleration event.
        fix(40.4500, -3.5993, 20);
        TestSupport.waitFor(() -> trip.accelerationEvents == 1);
        assertEquals(trip.getString(R.string.aceleracion), alert.getText().toString());
        // 20 to 12 m/s in 5 s is −1.6 m/s², counted as one braking event.
        fix(40.4500, -3.5981, 12);
        TestSupport.waitFor(() -> trip.brakingEvents == 1);
        assertEquals(trip.getString(R.string.frenado), alert.getText().toString());

        // The phone feels 1.9 g while the car turns north.
        Sensor accelerometer = ((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // 1.9 × 9.80665 ≈ 18.63 m/s² on the z axis, sent before the turning fix.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 1.9f * 9.80665f}).build());
        // Bearing 0 is north; latitude rises while longitude stays, after two fixes heading east.
        fix(40.4509, -3.5981, 12, 0);
        TestSupport.waitFor(() -> trip.alertCount2 == 1);
        assertEquals(trip.getString(R.string.giros), alert.getText().toString());
        // Speed holds at 12 m/s through the turn, so the acceleration count stays at the earlier
        // 1.
        assertEquals(1, trip.accelerationEvents);
    }

    @Test
    public void stoppingSavesTheTripWithItsTrackAndScore() {
        Viajes_Record_Viaje trip = startTrip();
        // Calle de Alcalá within its limit.
        fix(40.4190, -3.6980, 13);
        TestSupport.waitFor(() -> trip.tripStarted);
        // 13 m/s is 46.8 km/h, under the 50 km/h limit, so no speeding event lowers the score.
        fix(40.4195, -3.6960, 13);
        // `counter` counts processed fixes; waiting for 2 makes sure both reached the screen
        // before stopping.
        TestSupport.waitFor(() -> trip.counter == 2);

        // The stop button must finish the activity on its own, as the next line checks.
        trip.findViewById(R.id.stop_trip).performClick();
        assertTrue(trip.isFinishing());
        // Pausing, stopping and destroying the screen is the path on which the saved trip is
        // checked below.
        controller.pause().stop().destroy();
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // the closed screen hears no more calls
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(r -> r.intentFilter.hasAction("com.obnovia.PhoneReceiver")));

        // With these arguments the helper returns the trips for today's date, exactly one here.
        ObnoViaDatabase db = new ObnoViaDatabase(app);
        String today = DateFormat.format("dd/MM/yyyy", new Date()).toString();
        List<ST_Viajes_TripsInfo> dayList = db.getTripByNumber("-1", today, " ");
        assertEquals(1, dayList.size());
        try (Cursor saved = app.getContentResolver().query(Contract.CONTENT_TABLE_INFO_TRIPS, null, "user = ?", new String[]{"u1"}, null)) {
            assertTrue(saved.moveToFirst());
            // The first trip for this user is numbered "1".
            assertEquals("1", saved.getString(saved.getColumnIndexOrThrow("trip_number")));
            // With no events the evaluation is a full 100.
            assertEquals(100.0, saved.getDouble(saved.getColumnIndexOrThrow("evaluation_trip")), 0.001);
            // The stored maximum is the raw fix speed in m/s, 13, not 46.8 km/h.
            assertEquals(13, saved.getDouble(saved.getColumnIndexOrThrow("max_velocity")), 0.001);
            // The two fixes are about 180 m apart (0.002° of longitude and 0.0005° of latitude at
            // 40.42° N), comfortably above 70.
            assertTrue(saved.getDouble(saved.getColumnIndexOrThrow("trip_distance")) > 70);
        }
        // The start, the positions and the finish are tracked.
        TestSupport.waitFor(() -> {
            // At least three rows are expected: the start, a position and the finish.
            try (Cursor track = app.getContentResolver().query(Contract.CONTENT_TABLE_INFO_TRACKING, null, "user = ?", new String[]{"u1"}, null)) {
                return track.getCount() >= 3;
            }
        });
        // Stopping sends a request containing "Delete" to the car-movement endpoint, which empties
        // the followers' table.
        TestSupport.waitFor(() -> backend.requests.stream().anyMatch(r -> r.key().equals("backend.example/db-car-movement") && r.body.contains("Delete")));
        assertTrue(backend.store.all("car_movement").isEmpty());
        // The default of true makes a missing key fail, so the flag must really have been written
        // as false.
        assertEquals(false, app.getSharedPreferences("obnovia", Context.MODE_PRIVATE).getBoolean("statusTrip", true));
    }

    @Test
    public void theCarsBluetoothDeviceStartsAndClosesTheTrip() {
        String mac = "00:11:22:33:44:55";
        // The car row ties device_mac to id 1; the same MAC goes into the "bluetoothMAC"
        // preference below.
        ContentValues car = new ContentValues();
        car.put("id", 1);
        car.put("device_mac", mac);
        new ObnoViaDatabase(app).getWritableDatabase().insert("tbl_car", null, car);
        app.getSharedPreferences("obnovia", Context.MODE_PRIVATE).edit().putString("bluetoothMAC", mac).apply();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);

        // Connecting the paired car's device must start the location service.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationServiceOnDemand.class.getName(), started.getComponent().getClassName());
        // The recorded service intent is not run by Robolectric, so startTrip builds the service
        // by hand.
        Viajes_Record_Viaje trip = startTrip();
        fix(40.4190, -3.6980, 13);
        TestSupport.waitFor(() -> trip.tripStarted);

        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        // Disconnecting opens the trip screen again carrying "close_activity" = true.
        Intent close = shadowOf(app).getNextStartedActivity();
        assertTrue(close.getBooleanExtra("close_activity", false));
        // The intent goes to the running activity through onNewIntent, which finishes it.
        controller.newIntent(close);
        assertTrue(trip.isFinishing());
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        try (Cursor saved = app.getContentResolver().query(Contract.CONTENT_TABLE_INFO_TRIPS, null, "user = ?", new String[]{"u1"}, null)) {
            // Closing by Bluetooth saves exactly one trip, as a manual stop does.
            assertEquals(1, saved.getCount());
        }
    }

    @Test
    public void duringATripCallsAreEndedAndLoggedAndNotificationsSilencedAndForwarded() {
        // Ending calls needs this permission; without it the call path is not exercised.
        shadowOf(app).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
        Viajes_Record_Viaje trip = startTrip();
        fix(40.4190, -3.6980, 13);
        fix(40.4195, -3.6960, 13);
        TestSupport.waitFor(() -> trip.counter == 2);
        // Two processed fixes into the trip, the ringer is already silent.
        assertEquals(AudioManager.RINGER_MODE_SILENT, ((AudioManager) trip.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());

        // A ringing phone-state broadcast with the caller's number, as the system sends it.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "600111222"));
        shadowOf(Looper.getMainLooper()).idle();
        // The missed-call preference stores the number followed by ",1".
        assertEquals("600111222,1", app.getSharedPreferences("FD_LostCall", Context.MODE_PRIVATE).getString("PhoneNumber", null));
        TextView panelText = trip.findViewById(R.id.phoneContact);
        assertEquals(View.VISIBLE, trip.findViewById(R.id.notification_view).getVisibility());
        // The panel shows the call-blocked text while the call is handled.
        assertEquals(trip.getString(R.string.call_blocked), panelText.getText().toString());

        Notification message = new Notification.Builder(app, "chat")
                .setContentTitle("Ana").setContentText("Llego en 10 minutos").build();
        // The posted notification carries a messaging app's package name and id 7, built by hand
        // for the listener.
        StatusBarNotification posted = new StatusBarNotification("com.whatsapp", "com.whatsapp", 7, null, 1, 1, message,
                android.os.Process.myUserHandle(), null, System.currentTimeMillis());
        // The listener service is created directly and fed the notification, skipping the system's
        // delivery.
        Robolectric.buildService(SilentNotificationDrivingService.class).create().get().onNotificationPosted(posted);
        shadowOf(Looper.getMainLooper()).idle();
        // The panel text is built as newline, title, two newlines, body.
        assertEquals("\nAna\n\nLlego en 10 minutos", panelText.getText().toString());
        ImageView icon = trip.findViewById(R.id.appIntercepted);
        // The panel icon is chosen from the posting package.
        assertEquals(R.drawable.whatsapp_logo, shadowOf(icon.getDrawable()).getCreatedFromResId());
        fix(40.4200, -3.6940, 13);
        TestSupport.waitFor(() -> trip.counter == 3);
        // After the call and the notification, a third under-limit fix still raises no alert.
        assertEquals(0, trip.alertCount);
    }

    // The fixes and the call notices are the app's own broadcasts: the screen still hears them,
    // and another installed app cannot send it positions, the finish flag or a call.
    @Test
    public void theTripScreenHearsOnlyTheAppsOwnFixesAndCallNotices() {
        // The receivers are registered once the trip is running, so the check follows the first
        // fix.
        Viajes_Record_Viaje trip = startTrip();
        fix(40.4190, -3.6980, 13);
        TestSupport.waitFor(() -> trip.tripStarted);
        // Each action must have exactly one registered receiver, and its flags must include
        // RECEIVER_NOT_EXPORTED; a second receiver or a missing flag changes the list.
        for (String action : new String[]{LocationServiceOnDemand.BROADCAST_ACTION, Receiver_PhoneState.BROADCAST_REFRESH})
            assertEquals(Arrays.asList(Context.RECEIVER_NOT_EXPORTED), shadowOf(app).getRegisteredReceivers().stream()
                    .filter(r -> r.intentFilter.hasAction(action)).map(r -> r.flags & Context.RECEIVER_NOT_EXPORTED).collect(Collectors.toList()));
    }

    @Test
    public void refuelDialog112AndARoadEventAreStoredOrPosted() {
        // Station coordinates and prices are strings with decimal commas, the form the station
        // table holds.
        TestSupport.insert(Contract.CONTENT_TABLE_ESTACIONES, "rotulo", "REPSOL", "direccion", "Calle de Alcalá 120",
                "latitud", "40,4191", "longitud", "-3,6981", "gasolina_95", "1,599");
        TestSupport.insert(Contract.CONTENT_TABLE_ESTACIONES, "rotulo", "PETROPRIX", "direccion", "Calle de Alcalá 122",
                "latitud", "40,4192", "longitud", "-3,6982", "gasolina_95", "1,499");
        // CALL_PHONE allows the 112 call and RECORD_AUDIO the dictation later in the test.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO);
        Viajes_Record_Viaje trip = startTrip();

        // Stopped beside two stations: after ten fixes the user picks one, and the refuel
        // dialog asks for the amount.
        for (int i = 0; i < 10; i++)
            fix(40.4190, -3.6980, 0);
        // The wait is for a list dialog: `getItems()` is non-null only once the station choice
        // shows.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems() != null);
        ShadowAlertDialog stations = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The cheaper station, 1,499 against 1,599, is picked by its label so the item order does
        // not matter.
        stations.clickOnItem(Arrays.asList(stations.getItems()).indexOf("PETROPRIX"));
        TestSupport.waitFor(() -> trip.fuelStationDialog != null && trip.fuelStationDialog.isShowing());
        Dialog refuel = trip.fuelStationDialog;
        SeekBar amount = refuel.findViewById(R.id.seekBar);
        // Progress 40 becomes the stored amount.
        amount.setProgress(40);
        // setProgress does not fire onStopTrackingTouch, so the listener is called by hand as a
        // finished drag would.
        shadowOf(amount).getOnSeekBarChangeListener().onStopTrackingTouch(amount);
        ((RatingBar) refuel.findViewById(R.id.ratingBar)).setRating(4);
        refuel.findViewById(R.id.eess_aceptar).performClick();
        try (Cursor saved = app.getContentResolver().query(Contract.CONTENT_TABLE_REFUELING, null, null, null, null)) {
            assertTrue(saved.moveToFirst());
            assertEquals("PETROPRIX", saved.getString(saved.getColumnIndexOrThrow("rotulo")));
            // The amount saved equals the seek bar progress, 40.
            assertEquals(40, saved.getInt(saved.getColumnIndexOrThrow("importe")));
            // The date column begins with today in dd/MM/yyyy, the same format used for the check.
            assertTrue(saved.getString(saved.getColumnIndexOrThrow("fecha")).startsWith(DateFormat.format("dd/MM/yyyy", new Date()).toString()));
        }

        // A long press on the incident button offers the 112 call; a long press on it calls.
        trip.findViewById(R.id.incident_trip).performLongClick();
        Dialog emergency = ShadowDialog.getLatestDialog();
        // The call is made only on a long press of the 112 image in the emergency dialog.
        emergency.findViewById(R.id.image_112).performLongClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number dialled is 112, through ACTION_CALL rather than a dialer intent.
        assertEquals("tel:112", call.getDataString());

        // A tap dictates a road event; the backend passes it on to the other drivers.
        trip.findViewById(R.id.incident_trip).performClick();
        // 100 ms lets the recognizer that the tap started come up before results are pushed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("Atasco en Alcalá")));
        heard.putFloatArray(SpeechRecognizer.CONFIDENCE_SCORES, new float[]{0.9f});
        // Results reach the screen through the shadow recognizer with one phrase at 0.9
        // confidence.
        shadowOf(trip.speechRecognizer).triggerOnResults(heard);
        TestSupport.waitFor(() -> !backend.store.all("road_events").isEmpty());
        assertEquals("Atasco en Alcalá", backend.store.all("road_events").get(0).optString("event"));
        // The event is stored in the backend with the phrase and the user id from setUp.
        assertEquals("u1", backend.store.all("road_events").get(0).optString("user"));
    }

    @Test
    public void gpsSwitchedOffShowsTheDialogAndEndsTheTrip() {
        Viajes_Record_Viaje trip = startTrip();
        fix(40.4190, -3.6980, 13);
        TestSupport.waitFor(() -> trip.tripStarted);

        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The provider is disabled before the status callback so the service sees GPS as off.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // The GPS-stopped event is passed to the service directly rather than by the system.
        service.get().onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(trip.getString(R.string.dialog_gps_deactivated), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        // The GPS-off dialog and the end of the trip come together.
        assertTrue(trip.isFinishing());
    }

    @Test
    public void speedingCountsOnlyMoreThanFivePercentOverTheLimit() {
        Viajes_Record_Viaje trip = startTrip();
        // Calle de Alcalá, 50 km/h = 13.89 m/s.
        fix(40.4190, -3.6980, 14.3);
        TestSupport.waitFor(() -> trip.tripStarted);
        // 14.3 m/s is 51.48 km/h, 2.96 % over 50, under the 5 % margin of 52.5 km/h (14.58 m/s),
        // so no event.
        fix(40.4195, -3.6960, 14.3);
        TestSupport.waitFor(() -> trip.counter == 2);
        assertEquals(0, trip.eventCount);
        // 15 m/s is 54 km/h, 8 % over the limit, which counts one speeding event.
        fix(40.4200, -3.6940, 15);
        TestSupport.waitFor(() -> trip.eventCount == 1);

        trip.findViewById(R.id.stop_trip).performClick();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        try (Cursor saved = app.getContentResolver().query(Contract.CONTENT_TABLE_INFO_TRIPS, null, "user = ?", new String[]{"u1"}, null)) {
            assertTrue(saved.moveToFirst());
            // The saved trip keeps the single speeding event and loses points for it.
            assertEquals(1, saved.getInt(saved.getColumnIndexOrThrow("total_limitspeed_event")));
            assertTrue(saved.getDouble(saved.getColumnIndexOrThrow("evaluation_trip")) < 100);
        }
    }

    @Test
    public void aFlatBatteryClosesAndSavesTheTrip() {
        Viajes_Record_Viaje trip = startTrip();
        // The capacity drops to 10 % after startTrip, so the first fix meets a flat battery.
        shadowOf(trip.batteryManager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 10);
        fix(40.4190, -3.6980, 13);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(trip.getString(R.string.dialog_no_battery), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        // The screen closes itself after the warning; the test does not press stop.
        TestSupport.waitFor(trip::isFinishing);
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        try (Cursor saved = app.getContentResolver().query(Contract.CONTENT_TABLE_INFO_TRIPS, null, "user = ?", new String[]{"u1"}, null)) {
            // A trip closed for battery is still saved.
            assertEquals(1, saved.getCount());
        }
    }

    @Test
    public void loopRecordingWhileChargingWritesTheNextVideoFile() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // A sticky USB-plugged battery broadcast is sent before the trip, so the screen sees the
        // phone as charging from the start.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        Viajes_Record_Viaje trip = startTrip();

        trip.findViewById(R.id.video_bucle).performClick();
        // Two seconds are enough for the first file of the loop to be created.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The first loop file is numbered 1 in the ObnoVia folder of the app's external files
        // directory.
        assertTrue(new File(app.getExternalFilesDir(null), "ObnoVia/Recorded_Trip_1.mp4").exists());
        assertTrue(app.getSharedPreferences("obnovia", Context.MODE_PRIVATE).getBoolean("recordingTrip", false));
    }

    @Test
    public void theObdReaderShowsTheCarsSpeedAndItsFaultsAreNotifiedAtTheEnd() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("obd", true).apply();
        // The reader reports a connected device at 80 km/h with one fault code.
        app.getSharedPreferences("obd_device", Context.MODE_PRIVATE).edit()
                .putBoolean("connected", true).putInt("speed", 80).putString("trouble_codes", "P0300").apply();
        Viajes_Record_Viaje trip = startTrip();
        // With the OBD preference on, opening the trip starts the reader service.
        Intent reader = shadowOf(app).getNextStartedService();
        assertEquals(ObdReaderService.class.getName(), reader.getComponent().getClassName());
        // The recorded service intent is not run on its own, so the reader is created and given a
        // start command by hand.
        Robolectric.buildService(ObdReaderService.class, reader).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(trip.obdConnected);
        // No GPS fix has arrived, so the 80 shown comes from the reader.
        assertEquals("80 Km/h", ((TextView) trip.findViewById(R.id.speed)).getText().toString());

        trip.findViewById(R.id.stop_trip).performClick();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Fault codes seen while driving are kept in the "obnovia" preferences after the trip
        // ends.
        assertTrue(app.getSharedPreferences("obnovia", Context.MODE_PRIVATE).getString("faultCodesDriving", "").contains("P0300"));
        // Notification id 99599 is the one the fault notice is posted under.
        Notification obd = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(99599);
        assertTrue(obd.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("P0300"));
        // Tapping the fault notification opens the workshop request screen.
        assertEquals(Talleres_New_Request.class.getName(), shadowOf(obd.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void followersGetTheCarsPositionEveryTwelveFixes() throws Exception {
        app.getSharedPreferences("obnovia", Context.MODE_PRIVATE).edit().putString("personEmail", "conductor@example.com").apply();
        // A follower row with status "1" for the driver's e-mail.
        backend.store.insert("followme", new JSONObject().put("main_user", "conductor@example.com")
                .put("follow_user", "amiga@example.com").put("follow_status", "1"));
        Viajes_Record_Viaje trip = startTrip();
        for (int i = 0; i < 12; i++) {
            // Each fix moves 0.0002° east at 13 m/s, 12 fixes in all.
            fix(40.4190, -3.6980 + i * 0.0002, 13);
            // The lambda needs an effectively final copy of the loop index.
            int fixes = i + 1;
            TestSupport.waitFor(() -> trip.counter == fixes);
        }
        // The position is shared once 12 fixes have been processed, with status "ongoing".
        TestSupport.waitFor(() -> "ongoing".equals(backend.store.first("car_movement", "user", "u1").optString("status")));
        assertEquals(1, trip.followerCount);
        // The latitude is sent as the string form of the double 40.4190, which is "40.419".
        assertEquals("40.419", backend.store.first("car_movement", "user", "u1").optString("latitude"));
    }

    // A fix half a second after the previous one, slightly faster: no acceleration or braking is recorded.
    @Test
    public void fixesLessThanASecondApartRecordNoFalseAccelerationOrBraking() {
        Viajes_Record_Viaje trip = startTrip();
        // Calle de Alcalá within its limit, at a steady 13 m/s.
        fix(40.4190, -3.6980, 13);
        TestSupport.waitFor(() -> trip.tripStarted);
        fix(40.4195, -3.6960, 13);
        TestSupport.waitFor(() -> trip.counter == 2);
        // The next fix comes half a second later, 0.5 m/s faster: 1 m/s², below an event.
        time -= 4500;
        // With the clock rewound 4500 ms, this fix is stamped 500 ms after the previous one; 13 to
        // 13.5 m/s over 0.5 s is 1 m/s².
        fix(40.4195, -3.69592, 13.5);
        TestSupport.waitFor(() -> trip.counter == 3);
        assertEquals(0, trip.accelerationEvents);
        // Neither count moves, so a sub-second gap does not blow up the computed acceleration.
        assertEquals(0, trip.brakingEvents);
    }

    // A stored radar without a speed on the road ahead: the fixes still reach the trip screen.
    @Test
    public void aRadarWithoutASpeedStillLetsTheFixesThrough() {
        // The radar's velocidad is stored as an empty string instead of a number.
        TestSupport.insert(Contract.CONTENT_TABLE_RADARES, "latitud", 40.4210, "longitud", -3.6890,
                "tipo_radar", "FIJOS", "velocidad", "", "rumbo", 0, "ang1", 0, "rumbo2", 0, "ang2", 0);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("radares", true).apply();
        Viajes_Record_Viaje trip = startTrip();
        TextView speed = trip.findViewById(R.id.speed);

        // Calle de Alcalá, driving towards the radar at 72 km/h.
        fix(40.4190, -3.6980, 20);
        TestSupport.waitFor(() -> trip.tripStarted);
        fix(40.4200, -3.6935, 20);
        fix(40.4205, -3.6912, 20);
        // All three fixes are processed, including the one closest to the radar.
        TestSupport.waitFor(() -> trip.counter == 3);
        // The speed view keeps the 72 km/h from the last fix.
        assertEquals("72 Km/h", speed.getText().toString());
    }
}
