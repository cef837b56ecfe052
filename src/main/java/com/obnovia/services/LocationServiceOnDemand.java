/*
 * Runs as a foreground service that receives GPS fixes and adds two things to each one: a speed
 * limit and road name from a routing web service, and a nearby radar from the local database. It
 * then broadcasts the result inside the app package. onCreate registers for location and
 * GPS-status callbacks, shows the ongoing notification and opens the trip-recording screen, and
 * onDestroy undoes the first two. Satellite counts and the trip-finished flag come from GPS-status
 * events and travel with the next location broadcast. Each fix starts a worker thread that holds
 * one shared lock while it queries the speed limit, picks and filters a radar, sends a copy of the
 * shared intent and stores the sent values as fallbacks for later fixes.
 */
package com.obnovia.services;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.obnovia.R;
import com.obnovia.main.Viajes_Record_Viaje;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_Radares;
import com.obnovia.utils.BackEnd.HTTP_Sync;
import com.obnovia.utils.Comms.Connectivity;
import com.obnovia.utils.commonFunctions;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both listener interfaces itself, so the same instance is registered with the
 * LocationManager for fixes and satellite events and later removed from it.
 */
public class LocationServiceOnDemand extends Service implements
        GpsStatus.Listener,
        LocationListener {

    /**
     * Action of every broadcast this service sends; onCreate also limits the intent to this app's
     * package.
     */
    public static final String BROADCAST_ACTION = "GPS_COMMS";
    /**
     * Used as both the notification channel id and the channel's visible name.
     */
    public static final String CHANNEL_ID = "General_Notifications";
    /**
     * The latest fix values are written on the main thread in onLocationChanged. The speed-limit,
     * radar and previous-value fields are written by worker threads while they hold fixLock.
     */
    private double speed, longitude, latitude, altitude, bearing, radarSpeed, accuracy, previousSpeedLimit, previousBearing, speedUnit, lastRadarDistance;
    private long time;
    private LocationManager locationManager = null;
    private Intent broadcastIntent;
    /**
     * finishTrip follows GPS start and stop events and is copied into each location broadcast.
     * noRadarData gates the radar lookup in the worker thread.
     */
    private boolean running, hasFix = false, finishTrip = false, noRadarData = false, stopRequested = false;
    /**
     * Satellite counts from the last satellite-status event. Both stay 0 until an event arrives
     * while a location permission is granted.
     */
    private int satellitesInFix, satellitesVisible, radarIndex;
    /**
     * roadName is set as a side effect of querySpeedLimit. lastRoadName holds the value sent with
     * the previous worker broadcast and starts as null.
     */
    private String roadName, lastRoadName = null;
    private Context context;
    private ObnoViaDatabase database;
    private ArrayList<ST_Radares> radars;
    private double speedLimit;
    /**
     * Serialises the per-fix worker threads so their reads and writes of the shared lookup fields
     * do not interleave.
     */
    private final Object fixLock = new Object();

    /**
     * Replaces the locationManager field with a fresh system lookup and depends on context having
     * been set in onCreate. Called before that, context is null and the call throws
     * NullPointerException.
     */
    public boolean CheckGpsStatus() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One intent object is reused for every location broadcast, and setPackage keeps these
        // broadcasts to receivers inside this app.
        broadcastIntent = new Intent(LocationServiceOnDemand.BROADCAST_ACTION);
        broadcastIntent.setPackage(getPackageName());
        context = this;
        database = new ObnoViaDatabase(context);
        speedUnit = commonFunctions.getUnity(this);
        // The result of chkDB is inverted into noRadarData, and radar lookups run only when that
        // flag ends up true.
        boolean isNull = database.chkDB("radares");
        //Variable que controla si hay datos de los radares de la ciudad seleccionada para evitar mostrar continuamente el mensaje al inicio
        noRadarData = !isNull;
        // This registration happens in onCreate, which runs on the main thread, so
        // onLocationChanged and the GPS status callback are delivered on that thread.
        startLocationUpdates(getApplicationContext());
        startForegroundNotification();
        // Marks a trip as in progress before the recording screen is opened.
        commonFunctions.updateStatusTrip(true, context);
        // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK. SINGLE_TOP
        // reuses the screen if it is already on top, and the ViajeOnline extra is passed as true.
        Intent intent = new Intent(context, Viajes_Record_Viaje.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("ViajeOnline", true);
        context.startActivity(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_REDELIVER_INTENT asks the system to recreate the service after it is killed and to
        // pass the last start intent again. The intent itself is not read here.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The foreground notification is removed before the listeners are unregistered.
        removeNotification();

        // The listeners are removed only while locationManager is still set. Clearing the field
        // afterwards makes later satellite events return early.
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(this);
                locationManager.removeGpsStatusListener(this);
                locationManager = null;
                running = false;
            } catch (SecurityException | UnsupportedOperationException ignored) {
            }
        }
    }


    @Override
    public void onGpsStatusChanged(int event) {

        // Only the started, stopped and satellite-status events are handled. Other event codes
        // have no effect.
        switch (event) {
            case GpsStatus.GPS_EVENT_STARTED:
                finishTrip = false;
                break;

            case GpsStatus.GPS_EVENT_STOPPED:
                // finishTrip stays true until a later start event, so location broadcasts sent in
                // the meantime also carry it as true.
                finishTrip = true;
                // The same intent is reused, so this broadcast also carries the location extras of
                // the last fix, with the last speed limit and road name.
                broadcastIntent.putExtra("finishTrip", finishTrip);
                broadcastIntent.putExtra("speedLimit", getPreviousSpeedLimit());
                broadcastIntent.putExtra("addressOngoing", getLastRoadName());
                sendBroadcast(broadcastIntent);
                break;

            case GpsStatus.GPS_EVENT_SATELLITE_STATUS: {

                // Once onDestroy has cleared the manager, late satellite events are ignored.
                if (locationManager == null)
                    return;

                GpsStatus status = null;

                // Without either location permission, status stays null, and the previous
                // satellite counts and fix flag are kept.
                if ((ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    status = locationManager.getGpsStatus(null);
                }

                if (status != null) {
                    int tmpInFix = 0;
                    int tmpSeen = 0;

                    for (GpsSatellite satellite : status.getSatellites()) {
                        // hasFix is set after the loop from the number of satellites used in the fix.
                        if (satellite.usedInFix())
                            tmpInFix += 1;

                        // A satellite counts as visible when its PRN number is positive, whether
                        // or not it is used in the fix.
                        if (satellite.getPrn() > 0)
                            tmpSeen += 1;
                    }

                    satellitesVisible = tmpSeen;
                    satellitesInFix = tmpInFix;
                    // Example: 9 satellites reported, 6 of them with a positive PRN and 4 used in
                    // the fix, give 6 visible, 4 in fix and hasFix true.
                    hasFix = tmpInFix > 0;

                    Log.i("obnovia", "Total Satellites : " + satellitesVisible + " - nº Satellites: " + satellitesInFix);
                }
                break;
            }
        }
    }

    @Override
    public void onLocationChanged(final Location location) {

        // Logs the device clock at entry, not the time of the fix.
        Log.i("obnovia", "Entrada onLocationChanged: " + new SimpleDateFormat("yyyyMMdd_HH:mm:ss", Locale.getDefault()).format(Calendar.getInstance().getTime()));

        // A null location sends nothing and leaves every field unchanged.
        if (location != null) {
            speed = location.getSpeed();
            time = location.getTime();
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            altitude = location.getAltitude();
            bearing = location.getBearing();
            accuracy = location.getAccuracy();
            String dateString = DateFormat.format("dd/MM/yyyy HH:mm:ss", new Date(time)).toString();
            // When the formatted fix time contains the epoch year, the device's current time
            // replaces it for the Time extra.
            time = dateString.contains("1970") ? System.currentTimeMillis() : time;

            // Speed, bearing, accuracy and altitude are held in double fields, so receivers must
            // read these extras as doubles. The satellite counts are ints.
            broadcastIntent.putExtra("Latitude", latitude);
            broadcastIntent.putExtra("Longitude", longitude);
            broadcastIntent.putExtra("Speed", speed);
            broadcastIntent.putExtra("Accuracy", accuracy);
            broadcastIntent.putExtra("Altitude", altitude);
            broadcastIntent.putExtra("Satellites", satellitesInFix);
            broadcastIntent.putExtra("TotalSatellites", satellitesVisible);
            broadcastIntent.putExtra("Bearing", bearing);
            broadcastIntent.putExtra("Time", time);
            broadcastIntent.putExtra("HasFix", hasFix);
            broadcastIntent.putExtra("HasSpeed", location.hasSpeed());
            broadcastIntent.putExtra("finishTrip", finishTrip);
            // The intent is reused for every fix, and radar extras are added only to the copy each
            // thread sends. "radar" is reset to false here, and receivers must check it before reading
            // the other radar extras.
            broadcastIntent.putExtra("radar", false);

            // The worker thread starts only when the time, after the fallback above, does not
            // format to the epoch day. Otherwise no broadcast is sent for this fix.
            if (!DateFormat.format("dd/MM/yyyy HH:mm:ss", new Date(time)).toString().contains("01/01/1970")) {
                // The speed-limit lookup does network I/O, so it runs off the main thread. Every
                // fix starts its own thread with its own copy of the intent, and the threads run
                // one at a time.
                final Intent fixIntent = new Intent(broadcastIntent);
                new Thread(new Runnable() {
                    public void run() {
                        synchronized (fixLock) {
                            // At zero speed no lookup is made, and the previous speed limit and
                            // road name are sent instead, so a stopped vehicle keeps the last
                            // values.
                            if (location.getSpeed() > 0) {
                                // querySpeedLimit also updates roadName, which is read right after
                                // this for the addressOngoing extra.
                                speedLimit = querySpeedLimit(location.getLatitude(), location.getLongitude());
                                fixIntent.putExtra("speedLimit", getSpeedLimit());
                                fixIntent.putExtra("addressOngoing", getRoadName());
                                // Radar checks need the radar-notification setting on and
                                // noRadarData true. Otherwise the radar index is reset and the fix
                                // is sent with only the speed-limit extras.
                                if (commonFunctions.getRadarNotificationStatus(getContext()) && isNoRadarData()) {

                                    // Location speed is in metres per second, so 25 means 90 km/h.
                                    // At or above it the database is searched with a radius of
                                    // 1150, below it with 650, along the compass direction derived
                                    // from the bearing.
                                    if (location.getSpeed() >= 25) {
                                        setRadars(getDatabase().verifyRadar(location.getLatitude(), location.getLongitude(), 1150, commonFunctions.getDirectionFromDegrees(location.getBearing())));
                                    } else {
                                        setRadars(getDatabase().verifyRadar(location.getLatitude(), location.getLongitude(), 650, commonFunctions.getDirectionFromDegrees(location.getBearing())));
                                    }
                                    // The radar list is replaced on every lookup. An empty result
                                    // leaves lastRadarDistance unchanged and adds no radar extras.
                                    if (getRadars().size() > 0) {
                                        int indxRadar = 0;

                                        // Picks the first radar whose description is one of the
                                        // six listed types and otherwise falls back to the first
                                        // entry. Example: descriptions [another type, FIJOS,
                                        // SEMÁFOROS] select index 1, and a list with none of them
                                        // selects index 0.
                                        for (int i = 0; i < getRadars().size(); i++) {
                                            //Para evitar que se repitan los avisos de tramos, intentaremos buscar un radar diferente a estos con la idea de que no se queden en cola después de una sucesión de radares de tramo
                                            if (getRadars().get(i).getdescription().equals("FIJOS") || getRadars().get(i).getdescription().equals("TÚNELES") || getRadars().get(i).getdescription().equals("PUNTO NEGRO") || getRadars().get(i).getdescription().equals("SEMÁFOROS") || getRadars().get(i).getdescription().equals("ITRA") || getRadars().get(i).getdescription().equals("FTRA")) {
                                                indxRadar = i;
                                                break;
                                            }
                                        }

                                        //Si indxRadar es cero, es que no se ha seleccionado ninguna posición entonces es 0
                                        if (indxRadar == 0)
                                            indxRadar = 0;


                                        double distance = getRadars().get(indxRadar).getDistance();
                                        //Comprobamos que la distancia no esté alejándose del radar para no mostrarlo a destiempo porque la segregación del rumbo selecciona un radar que no está de frente sino que está en cola
                                        if ((distance - getLastRadarDistance()) < 0 || distance == getLastRadarDistance()) {
                                            // The radar's configured headings must accept the
                                            // reversed travel bearing. If they don't, no radar
                                            // extras are added, but the distance is still stored
                                            // below.
                                            if (isRadarInRange(location.getBearing(), getRadars().get(indxRadar))) {
                                                try {
                                                    setRadarSpeed(Math.abs(Double.parseDouble(getRadars().get(indxRadar).getvelocidad())));
                                                    // A limit string ending in 9 is raised by one and one
                                                    // ending in 1 is lowered by one, e.g. "49" and "51"
                                                    // both become 50. An empty string makes substring
                                                    // throw and a non-numeric one makes parseDouble throw.
                                                    // Either is caught below, and that fix is sent
                                                    // without radar extras.
                                                    if ((getRadars().get(indxRadar).getvelocidad().substring(getRadars().get(indxRadar).getvelocidad().length() - 1)).equals("9"))
                                                        setRadarSpeed(Math.abs(Double.parseDouble(getRadars().get(indxRadar).getvelocidad())) + 1);
                                                    if ((getRadars().get(indxRadar).getvelocidad().substring(getRadars().get(indxRadar).getvelocidad().length() - 1)).equals("1"))
                                                        setRadarSpeed(Math.abs(Double.parseDouble(getRadars().get(indxRadar).getvelocidad())) - 1);

                                                    // Distances in the outer band of the search radius
                                                    // are reported as the round edge value. At 25 m/s or
                                                    // more a distance of 1080 becomes 1000, and below
                                                    // that speed 600 becomes 500.
                                                    if (location.getSpeed() >= 25) {
                                                        if (distance > 1000 && distance <= 1150)
                                                            distance = 1000;
                                                    } else {
                                                        if (distance >= 500 && distance <= 650)
                                                            distance = 500;
                                                    }
                                                    fixIntent.putExtra("velocidad_radar", getRadarSpeed());
                                                    fixIntent.putExtra("tipo_radar", getRadars().get(indxRadar).getdescription());
                                                    fixIntent.putExtra("lat_radar", getRadars().get(indxRadar).getlat());
                                                    fixIntent.putExtra("lng_radar", getRadars().get(indxRadar).getlng());
                                                    fixIntent.putExtra("distancia_radar", distance);
                                                    fixIntent.putExtra("radar", true);
                                                } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                                                    Log.e("obnovia", "Exception: " + e.getMessage());
                                                }
                                            }
                                        }
                                        // Stores the capped value when capping applied. It is
                                        // saved even when the heading or parse step rejected the
                                        // radar, and the next fix is compared against it.
                                        setLastRadarDistance(distance);
                                    }
                                } else {
                                    setRadarIndex(0);
                                }
                            } else {
                                fixIntent.putExtra("speedLimit", getPreviousSpeedLimit());
                                fixIntent.putExtra("addressOngoing", getLastRoadName());
                            }

                            sendBroadcast(fixIntent);

                            // The values just sent become the fallbacks for the next fix, which
                            // reuses them when it is stationary, offline or its query fails. At
                            // zero speed speedLimit was not recomputed, so the old value is stored
                            // again.
                            setPreviousSpeedLimit(speedLimit);
                            setPreviousBearing(location.getBearing());
                            setLastRoadName(roadName);
                        }
                    }

                }).start();
            }
        }
    }

    /**
     * Returns the speed limit of the first road link at the given point and sets roadName as a
     * side effect. No network, no response or an unparsable response fall back to the previous
     * limit and road name. Any other exception is printed, and the current spdLimit is returned, 0
     * if it was not yet set.
     */
    private double querySpeedLimit(double lat, double lng) {
        double spdLimit = 0;

        try {
            // When offline, no request is made and the previous values are returned.
            if (!Connectivity.isNetworkAvailable(this)) {
                spdLimit = getPreviousSpeedLimit();
                roadName = getLastRoadName();
                return spdLimit;
            }
            String url;
            boolean parseError = false;
            String responseHERE;
            JSONObject json, jsonResponse, jsonRoute;

            // Both waypoints are the fix position, so the request asks about the road at that one
            // point. Coordinates are written with six decimals, and commas are turned into dots
            // for locales that use a decimal comma, e.g. 40,416775 becomes 40.416775.
            url = "https://route.api.here.com/routing/7.2/calculateroute.json?" +
                    "waypoint0=" + new DecimalFormat("#0.000000").format(lat).replace(",", ".") + "," + new DecimalFormat("#0.000000").format(lng).replace(",", ".");

            url += "&waypoint1=" + new DecimalFormat("#0.000000").format(lat).replace(",", ".") + "," + new DecimalFormat("#0.000000").format(lng).replace(",", ".") +
                    "&mode=fastest;car" +
                    "&representation=linkPaging" +
                    "&app_id=YOUR_HERE_APP_ID" +
                    "&app_code=YOUR_HERE_APP_CODE";

            // A null response counts as a parse error.
            responseHERE = HTTP_Sync.RequestHERE(url, false);
            if (responseHERE == null) {
                parseError = true;

            } else {
                try {
                    json = new JSONObject(responseHERE);
                    jsonResponse = new JSONObject(json.getString("response"));
                    // Reads response.route[0].leg[0].link[0]. A missing key or an empty array
                    // throws, and the catch below treats that as a parse error.
                    JSONArray jsonLinks = new JSONArray(jsonResponse.getString("route")).getJSONObject(0).getJSONArray("leg").getJSONObject(0).getJSONArray("link");
                    // The limit is parsed as a float from its string form, and a non-numeric value
                    // also ends in the catch.
                    spdLimit = Float.parseFloat(jsonLinks.getJSONObject(0).getString("speedLimit"));
                    roadName = jsonLinks.getJSONObject(0).getString("roadName");
                    // An empty road name keeps the previous one instead of sending a blank
                    // address.
                    if (roadName.equals("") || roadName.isEmpty())
                        roadName = getLastRoadName();

                } catch (Exception e) {
                    Log.e("obnovia", "Exception: " + e.getMessage());
                    parseError = true;
                }
            }

            if (parseError) {
                spdLimit = getPreviousSpeedLimit();
                roadName = getLastRoadName();
            }
            Log.i("obnovia", "HERE Data: " + roadName + ", " + spdLimit);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return spdLimit;
    }


    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * When the app's task is removed, an alarm is scheduled that fires a one-shot PendingIntent to
     * start this service again. Request code 1 identifies that PendingIntent.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
        restartServiceIntent.setPackage(getPackageName());
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(AlarmManager.RTC_WAKEUP, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Builds the ongoing notification, which reopens the recording screen in a fresh task, and
     * shows it under id 619 as the foreground notification. Any exception is printed and
     * swallowed.
     */
    private void startForegroundNotification() {
        Notification notification;
        PendingIntent pendingIntent;
        NotificationManager mNotificationManager = null;

        try {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            Intent notificationIntent = new Intent(this, Viajes_Record_Viaje.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.notif_launcher)
                    .setColor(getResources().getColor(R.color.orange_500))
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(getResources().getString(R.string.toolbar_title_record_trip))
                    .setVisibility(Notification.VISIBILITY_PRIVATE)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent)
                    .setChannelId(CHANNEL_ID)
                    .setOngoing(true)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                    .setVibrate(new long[]{0L})
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .build();

            // Channels exist only from API 26. The channel is registered, its sound is cleared and
            // its lock-screen visibility set on the object, and it is registered again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
                mNotificationManager.createNotificationChannel(notificationChannel);
                notificationChannel.setSound(null, null);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }

            // Start foreground service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // startForeground is called only on API 26 and above. Below that, the notify call
                // that follows shows the same ongoing notification without foreground status.
                startForeground(619, notification);
            }

            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                // Uses id 619, the same id that removeNotification cancels.
                mNotificationManager.notify(619, notification); //id = ID of notification
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Undoes startForegroundNotification. On API 26 and above it leaves foreground state and drops
     * the notification, then it cancels id 619, which also covers older versions. Exceptions are
     * printed.
     */
    private void removeNotification() {
        try {
            // Remove the notification from the status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(true);
            }

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(619);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Subscribes this service to GPS fixes and satellite-status events, using the given context
     * for the system service and the permission checks.
     */
    private void startLocationUpdates(Context ctx) {
        locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(true);
        criteria.setBearingRequired(true);
        criteria.setSpeedRequired(true);
        locationManager.getBestProvider(criteria, true);

        if (locationManager != null) {
            // The GPS status listener is added only when a location permission is granted. Without
            // one, satellite counts stay 0 and hasFix stays false.
            if ((ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                try {
                    locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    locationManager.addGpsStatusListener(this);

                } catch (SecurityException | UnsupportedOperationException ignored) {
                }
            }

            // Asks the GPS provider for fixes no more often than every 5000 ms, with no minimum
            // distance, so fixes keep arriving while stationary.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, this);
        }
    }

    /**
     * Decides whether the travel direction fits a radar's configured heading ranges. The bearing
     * is first turned by 180 degrees and wrapped, e.g. 270 becomes 90 and 100 becomes 280, while
     * exactly 180 becomes 360.
     */
    private boolean isRadarInRange(double bearing, ST_Radares radar) {

        bearing += 180;
        if (bearing > 360)
            bearing -= 360;

        // A radar with all four heading values at zero has no direction set and matches every
        // bearing.
        if (radar.getRumbo1() == 0 && radar.getRumbo2() == 0 && radar.getang1() == 0 && radar.getang2() == 0) {
            return true;

        } else {

// comprobamos los primeros carriles
            if ((radar.getRumbo1() >= 0 && radar.getang1() >= 0) && (radar.getRumbo2() == 0 && radar.getang2() == 0)) {
// comprobamos el rumbo por cuadrantes

                if ((radar.getRumbo1() >= 180 && radar.getRumbo1() <= 360) && (radar.getang1() >= 0 && radar.getang1() <= 180)) {
                    // A first heading from 180 to 360 paired with an angle from 0 to 180 is
                    // treated as a range that crosses north. With 350 and 20, bearings 355 and 10
                    // match but 180 does not.
                    if ((bearing >= radar.getRumbo1() && bearing <= 360) || (bearing >= 0 && bearing <= radar.getang1()))
                        return true;

                } else if (radar.getRumbo1() > radar.getang1()) {
                    // Otherwise the two values bound a plain range in either order. Equal values
                    // give no match in this branch.
                    if (bearing >= radar.getang1() && bearing <= radar.getRumbo1())
                        return true;

                } else if (radar.getRumbo1() < radar.getang1()) {

                    if (bearing >= radar.getRumbo1() && bearing <= radar.getang1())
                        return true;
                }
            }

// comprobamos los segundos carriles
            if ((radar.getRumbo1() >= 0 && radar.getang1() >= 0) && (radar.getRumbo2() >= 0 && radar.getang2() >= 0)) {
// comprobamos el rumbo por cuadrantes

                if ((radar.getRumbo1() >= 180 && radar.getRumbo1() <= 360) && (radar.getang1() >= 0 && radar.getang1() <= 180)) {
                    if ((bearing >= radar.getRumbo1() && bearing <= 360) || (bearing >= 0 && bearing <= radar.getang1()))
                        return true;

                } else if (radar.getRumbo1() > radar.getang1()) {
                    if (bearing >= radar.getang1() && bearing <= radar.getRumbo1())
                        return true;

                } else if (radar.getRumbo1() < radar.getang1()) {

                    if (bearing >= radar.getRumbo1() && bearing <= radar.getang1())
                        return true;
                }

                // The second pair is tested by the same rules as the first, so a bearing that
                // matches either pair returns true.
                if ((radar.getRumbo2() >= 180 && radar.getRumbo2() <= 360) && (radar.getang2() >= 0 && radar.getang2() <= 180)) {
                    if ((bearing >= radar.getRumbo2() && bearing <= 360) || (bearing >= 0 && bearing <= radar.getang2()))
                        return true;

                } else if (radar.getRumbo2() > radar.getang2()) {
                    if (bearing >= radar.getang2() && bearing <= radar.getRumbo2())
                        return true;

                } else if (radar.getRumbo2() < radar.getang2()) {

                    if (bearing >= radar.getRumbo2() && bearing <= radar.getang2())
                        return true;
                }
            }
        }

        // Negative heading values skip both checks and end here, as does any bearing outside every
        // range.
        return false;

    }

    /**
     * Holds the limit from the worker's last lookup. At zero speed it keeps the older value.
     */
    private double getSpeedLimit() {
        return speedLimit;
    }

    private double getRadarSpeed() {
        return radarSpeed;
    }

    private double setRadarSpeed(double _radarSpeed) {
        this.radarSpeed = _radarSpeed;
        return _radarSpeed;
    }

    /**
     * Starts at 0 and is updated by every non-empty radar lookup.
     */
    private double getLastRadarDistance() {
        return lastRadarDistance;
    }

    private double setLastRadarDistance(double _lastRadarDistance) {
        this.lastRadarDistance = _lastRadarDistance;
        return _lastRadarDistance;
    }

    /**
     * 0 until the first worker broadcast. It is also sent with the trip-finished broadcast.
     */
    private double getPreviousSpeedLimit() {
        return previousSpeedLimit;
    }

    private double setPreviousSpeedLimit(double _previousSpeedLimit) {
        this.previousSpeedLimit = _previousSpeedLimit;
        return _previousSpeedLimit;
    }

    private String getRoadName() {
        return roadName;
    }

    /**
     * null until the first worker broadcast stores a road name.
     */
    private String getLastRoadName() {
        return lastRoadName;
    }

    private String setLastRoadName(String _roadName) {
        this.lastRoadName = _roadName;
        return _roadName;
    }

    private double setPreviousBearing(double _previousBearing) {
        this.previousBearing = _previousBearing;
        return _previousBearing;
    }

    private double getBearing() {
        return bearing;
    }

    private int setRadarIndex(int _radarIndex) {
        this.radarIndex = _radarIndex;
        return _radarIndex;
    }

    private boolean isNoRadarData() {
        return noRadarData;
    }

    /**
     * The list from the latest radar lookup, replaced by each worker thread while it holds
     * fixLock.
     */
    private ArrayList<ST_Radares> getRadars() {
        return radars;
    }

    private ArrayList<ST_Radares> setRadars(ArrayList<ST_Radares> _radars) {
        this.radars = _radars;
        return _radars;
    }

    private ObnoViaDatabase getDatabase() {
        return database;
    }

    private Context getContext() {
        return context;
    }

    /**
     * Returns the shared intent that onLocationChanged changes on every fix, not a per-fix copy.
     */
    private Intent getBroadcastIntent() {
        return broadcastIntent;
    }

}
