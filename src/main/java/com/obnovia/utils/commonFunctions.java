/*
 * Static helpers shared by the app's screens. Most of them read or write one key each in the
 * private preferences file "obnovia" through getPreferences, in update/get pairs that must agree
 * on the key and default; the values of the settings screen come instead from the default
 * preferences through getSettings. The rest wrap system services (audio, location, power,
 * notifications, contacts, calendar, WorkManager), validate or format data (plates, tax ids,
 * dates, times) and compute distances, scores and map bounds. Two static fields, the open fuel
 * dialog and the last spoken message, are shared by every caller, so those methods are meant for
 * the main thread.
 */
package com.obnovia.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.obnovia.R;
import com.obnovia.external.supertooltips.ToolTip;
import com.obnovia.external.supertooltips.ToolTipManager;
import com.obnovia.interfaces.Callback;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_VehicleData;
import com.obnovia.structures.obnovia.UserLoc;
import com.obnovia.structures.obnovia.dataRoad;
import com.obnovia.utils.Audio.SpeechMessage;
import com.obnovia.utils.BackEnd.HTTP_Sync;
import com.obnovia.utils.Comms.Connectivity;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the screens: preferences of the signed-in user and the car, formatting,
 * distances and scores.
 */
public class commonFunctions {

    /**
     * Every key of this class except the settings-screen values lives in this one file, so two
     * helpers that use the same key string see the same value.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("obnovia", Context.MODE_PRIVATE);
    }

    // The id of the signed-in user, or null when nobody has signed in.
    public static String getAppUserID(Context context) {
        // Null is the default, so a null return means no user id was ever stored.
        return getPreferences(context).getString("appUserID", null);
    }

    public static boolean getsignStatus(Context context) {
        return getPreferences(context).getBoolean("signStatus", false);
    }

    public static void updateSigningStatus(boolean signStatus, String appUserID, Activity activity) {
        // Both values go in one edit, so the sign-in flag and the user id are always written
        // together.
        getPreferences(activity).edit().putBoolean("signStatus", signStatus).putString("appUserID", appUserID).apply();
    }

    // The fuel of the user's car: "95", "98", "A" (diesel)... or " " while unknown.
    public static String getFuel(Context context) {
        // The default is a single space, not an empty string; verifyFuelType tests for exactly
        // that space to decide whether to ask.
        return getPreferences(context).getString("fuel", " ");
    }

    // Events are stored as the position of their text in this list, so that they do not depend on
    // the language of the texts. The trip map filters them by these numbers: 2, 10 and 11 braking,
    // 3 over the limit, 4, 12 and 13 acceleration, 5 to 9 turns.
    private static final int[] EVENTS = {R.string.event_start, R.string.event_finish,
            R.string.event_breaking, R.string.event_limitspeed, R.string.event_aceleration,
            R.string.event_overspeed_gyre, R.string.event_overspeed_gforce_gyre, R.string.event_gyre_gforce_overspeed,
            R.string.event_gyre_gforce_overspeed_moderate, R.string.event_gyre_gforce_overspeed_pronunciate,
            R.string.event_breaking_moderate, R.string.event_breaking_pronunciate,
            R.string.event_aceleration_moderate, R.string.event_aceleration_pronunciate};

    /**
     * Stores an event by its position in EVENTS: the text is compared against each localized
     * string and the index returned as text, e.g. the text of event_breaking gives "2". Text that
     * matches none is returned unchanged, and getEvent gives it back unchanged too. Reordering
     * EVENTS would change the meaning of codes already stored.
     */
    public static String eventcode(String event, Context context) {
        for (int i = 0; i < EVENTS.length; i++) {
            if (context.getResources().getString(EVENTS[i]).equals(event)) {
                return String.valueOf(i);
            }
        }
        return event;
    }

    // Score out of 100: each event of the trip takes its share off the total.
    public static double calculateTotalScore(boolean stored, double limitSpeed, double aceleration, double gyre,
                                             double gforce, double breaking, double curves, long events) {
        // Without events there is nothing to divide by, so the trip keeps the full 100.
        if (events <= 0) {
            return 100;
        }
        // Counts of all kinds are summed and taken as a share of the events: 2 penalised among 10
        // events give 20, a score of 80.
        double penalty = (limitSpeed + aceleration + gyre + gforce + breaking + curves) * 100.0 / events;
        // The score never goes below 0: 15 penalised among 10 events would give -50 and is clamped
        // to 0.
        return Math.max(0, 100 - penalty);
    }

    // Great-circle distance in metres.
    public static double calcDistance(double lat1, double lng1, double lat2, double lng2) {
        // Haversine formula on a sphere of radius 6,371,000 m; two points 0.001 degrees of
        // latitude apart come out at about 111 m.
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static String formatDate(String date, String fromFormat, String toFormat) throws ParseException {
        // An empty date comes back as is; a null one throws NullPointerException, and text that
        // does not fit fromFormat throws ParseException to the caller.
        if (date.isEmpty())
            return date;
        return new SimpleDateFormat(toFormat, Locale.getDefault()).format(new SimpleDateFormat(fromFormat, Locale.getDefault()).parse(date));
    }

    // Spoken messages go out as a call does, so that a car's hands-free set plays them.
    public static void routeModeInCall(Context context) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    /**
     * activateAllNotifications sets the ringer to normal rather than to whatever mode was in use
     * before this call.
     */
    public static void silentNotifications(Context context) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }

    public static void activateAllNotifications(Context context) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    }

    // Widens bounds that are too small (one point, or points a few metres apart) so that fitting
    // the camera to them does not zoom in past street level.
    public static LatLngBounds adjustBoundsForMaxZoomLevel(LatLngBounds bounds) {
        // Each axis is handled alone: when the span is under zoomN degrees, both edges move out by
        // zoomN minus half the span, so the new span is always exactly 2 × zoomN = 0.01 degrees. A
        // single point (span 0) gets edges 0.005 away; a span of 0.002 gets edges moved 0.004 out,
        // 0.002 + 0.008 = 0.010.
        LatLng sw = bounds.southwest;
        LatLng ne = bounds.northeast;
        double deltaLat = Math.abs(sw.latitude - ne.latitude);
        double deltaLon = Math.abs(sw.longitude - ne.longitude);
        final double zoomN = 0.005;
        if (deltaLat < zoomN) {
            sw = new LatLng(sw.latitude - (zoomN - deltaLat / 2), sw.longitude);
            ne = new LatLng(ne.latitude + (zoomN - deltaLat / 2), ne.longitude);
        }
        // Same widening for longitude, applied to the corners the latitude step may already have
        // moved.
        if (deltaLon < zoomN) {
            sw = new LatLng(sw.latitude, sw.longitude - (zoomN - deltaLon / 2));
            ne = new LatLng(ne.latitude, ne.longitude + (zoomN - deltaLon / 2));
        }
        return new LatLngBounds(sw, ne);
    }

    // Flags of work in progress ("updateRadares", ...), read back with the same key.
    public static void updateActivity(Context context, String activity, boolean running) {
        // The key is the name passed in; getActivityValue reads it back with false as the default.
        getPreferences(context).edit().putBoolean(activity, running).apply();
    }

    // True while a download of the fuel stations runs.
    public static void updateEESS(Context context, boolean updating) {
        getPreferences(context).edit().putBoolean("updateEESS", updating).apply();
    }

    public static boolean getUpdateEESS(Context context) {
        // False until updateEESS(true) has been called, so a missing key reads as no download
        // running.
        return getPreferences(context).getBoolean("updateEESS", false);
    }

    // How many stations the last download announced; a table with fewer rows is incomplete.
    public static int getFuelStations(Context context) {
        // Reads 0 until a count has been stored under "fuelStations".
        return getPreferences(context).getInt("fuelStations", 0);
    }

    // The day the fuel prices were last downloaded, as dd/MM/yyyy.
    public static void updateRefuelingdate(Context context) {
        // Locale.ENGLISH keeps the digits ASCII whatever the device language, so
        // checkLastRefueling can always parse what is written here with the same pattern.
        getPreferences(context).edit().putString("fechaRefuelingUpdate",
                new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date())).apply();
    }

    // Whole days since the fuel prices were last downloaded; 0 when they never were.
    public static long checkLastRefueling(Activity activity) {
        // Never downloaded reads as 0 days, the same as a download today.
        String last = getPreferences(activity).getString("fechaRefuelingUpdate", null);
        if (last == null) {
            return 0;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            // Today is formatted and parsed again to drop the time of day, so both dates are
            // midnight and the division gives whole days: a date stored three days back gives 3.
            Date today = format.parse(format.format(new Date()));
            return (today.getTime() - format.parse(last).getTime()) / (24L * 60 * 60 * 1000);
        } catch (ParseException e) {
            // A stored value that no longer parses also reads as 0 days.
            return 0;
        }
    }

    /**
     * Holds the last fuel dialog so verifyFuelType can tell whether it is still on screen; it is
     * shared by all callers.
     */
    private static AlertDialog fuelQuestion;

    // Asks for the fuel of the user's car while it is unknown (" "), once while the question is
    // open, and keeps the answer.
    public static void verifyFuelType(final Context context) {
        // Returns without asking when the fuel is already known, when the context cannot host a
        // dialog because it is not an Activity, or while an earlier question is still showing, so
        // two questions are never stacked.
        if (!getFuel(context).equals(" ") || !(context instanceof Activity)
                || (fuelQuestion != null && fuelQuestion.isShowing())) {
            return;
        }
        // Must line up with the entries of R.array.fuel_types: the item tapped at position which
        // stores codes[which], e.g. the third item stores "95". Closing the dialog without a
        // choice leaves " " so the question comes back on the next call.
        final String[] codes = {"A", "A+", "95", "98"};
        fuelQuestion = new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_fuel_type)
                .setItems(R.array.fuel_types, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getPreferences(context).edit().putString("fuel", codes[which]).apply();
                    }
                })
                .show();
    }

    // The logo of a station's brand; when the name holds several brands the last one listed wins.
    public static Drawable showLogoEESS(Context context, String rotulo) {
        // The match is case-sensitive and uses contains, so names must be in upper case; every
        // brand found overwrites the one before, so among several brands in one name the later one
        // in this array wins, e.g. a name with both CEPSA and BP gets the BP logo.
        String[] brands = {"CEPSA", "CAMPSA", "REPSOL", "GALP", "SHELL", "BP", "LECLERC", "CARREFOUR",
                "PETRONOR", "SUPECO", "ALCAMPO", "VERADIESEL"};
        // Parallel to brands: the logo at index i belongs to the brand at index i, so both arrays
        // must keep the same length and order.
        int[] logos = {R.drawable.cepsa_logo, R.drawable.campsa_logo, R.drawable.reps_logo, R.drawable.galp_logo,
                R.drawable.shell_logo, R.drawable.bp_logo, R.drawable.logo_leclerc, R.drawable.logo_carrefour,
                R.drawable.petronor_logo, R.drawable.logo_supeco, R.drawable.alcampo_nlogo, R.drawable.veradiesel_logo};
        // A null name or one with no known brand keeps this default logo.
        int logo = R.drawable.no_logo;
        for (int i = 0; i < brands.length; i++) {
            if (rotulo != null && rotulo.contains(brands[i])) {
                logo = logos[i];
            }
        }
        return ContextCompat.getDrawable(context, logo);
    }

    public static boolean getStatusTrip(Context context) {
        return getPreferences(context).getBoolean("statusTrip", false);
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The dialog must not be null. Message and cancelable change even on a dialog already showing,
     * and show is called only when it is hidden, so calling this twice in a row does not open a
     * second window.
     */
    public static void showProgressDialog(ProgressDialog progressDialog, String message, boolean cancelable) {
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public static void hideProgressDialog(ProgressDialog progressDialog) {
        // Tolerates null and a dialog already hidden, so it can be called on every exit path.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public static boolean isGooglePlayServicesAvailable(Activity activity) {
        // Only SUCCESS counts; Play services that are missing, disabled or need an update all give
        // false.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }

    public static void googleMessage(Context context) {
        Toast_Dynamic.errorMessage(context, context.getResources().getString(R.string.error_google_play_services));
    }

    public static void GarbageCollector() {
        // Runtime.gc only suggests a collection; the runtime may ignore it.
        Runtime.getRuntime().gc();
    }

    // The newest last known fix of the GPS and network providers, or 0,0 when there is none.
    public static LatLng getLastKnownLocation(Context context) {
        // Looks only at the GPS and network providers and keeps whichever has the more recent fix
        // time.
        LocationManager manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Returns null, not a point, when neither provider has a fix.
        return newest == null ? null : new LatLng(newest.getLatitude(), newest.getLongitude());
    }

    // Whether the GPS is switched on.
    public static boolean checkGPS(Activity activity) {
        // Only the GPS provider counts; network location being on does not make this true.
        return checkOnlyGPS(activity);
    }

    // "Málaga" -> "Malaga"; null stays null.
    public static String stripAccents(String text) {
        if (text == null) {
            return null;
        }
        // NFD splits each accented letter into its base letter and combining marks, and the regex
        // deletes the marks: "Málaga" becomes "Malaga" and "ñ" becomes "n".
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    // Offers to open the location settings so the user switches the GPS on.
    public static void showGPSDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.txt_advise)
                .setMessage(R.string.dp_gps_disabled)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings; the user has to switch the GPS on
                        // there and come back.
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    // Hands the current position to the callback: rejected while the GPS is off, an error when
    // there is no fix yet.
    public static void checkingGPS(final Activity activity, final Callback<UserLoc> callback) {
        // With the GPS off the user is sent the dialog and the callback gets onReject, and the
        // early return makes sure it gets no second call.
        if (!checkGPS(activity)) {
            showGPSDialog(activity);
            callback.onReject(activity.getResources().getString(R.string.dp_gps_disabled));
            return;
        }
        // The position is a cached last fix rather than a fresh reading, so it may be old; when
        // there is none the callback gets onError, otherwise onSuccess, never both.
        LatLng position = getLastKnownLocation(activity);
        if (position == null) {
            callback.onError(activity.getResources().getString(R.string.error_get_location));
        } else {
            callback.onSuccess(new UserLoc(position.latitude, position.longitude));
        }
    }

    // The price of a litre of the given fuel ("95", "98", "A", "A+") from the stored stations.
    public static double getFuelPrice(Context context, String fuel) {
        // A new database helper is created on every call and the result is whatever
        // getFuelPriceAvg returns for the fuel code.
        return new ObnoViaDatabase(context).getFuelPriceAvg(fuel);
    }

    // Draws a view that is not on screen (e.g. a marker layout) into a bitmap of its own size.
    public static Bitmap createBitmapFromView(Activity activity, View view) {
        // The view is given wrap_content params, measured with the screen size as an upper bound
        // and laid out at 0,0 before drawing, because a view that was never attached has no size
        // of its own.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Each side is at least 1 pixel because Bitmap.createBitmap throws
        // IllegalArgumentException for a zero width or height, which an empty view would measure
        // to.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    // The settings every map of the app starts with: normal style, no compass, tilt or rotation,
    // and the user's position when the app may read it.
    public static GoogleMap configBasicGoogleMap(GoogleMap map, Context context) {
        // The blue-dot layer is turned on only with fine or coarse location granted, since
        // setMyLocationEnabled throws SecurityException without one; its centring button stays
        // hidden either way.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(false);
        }
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.setBuildingsEnabled(false);
        // The map style comes from the raw resource style_normalmap; the same map object is
        // returned so calls can be chained.
        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.style_normalmap));
        return map;
    }

    // The next page of the tracking download and its last page, kept so a failed download can
    // resume; 0, 0 once the download has finished.
    public static void updateDownloadIntent(Context context, int page, int maxPage) {
        // Both numbers are written in one edit so the page and its last page never get out of
        // step.
        getPreferences(context).edit().putInt("downloadPage", page).putInt("downloadMaxPage", maxPage).apply();
    }

    /**
     * True when the permission is granted already; otherwise explains why it is needed and, on
     * Aceptar, asks for it (the screen's onRequestPermissionsResult gets the answer).
     */
    public static boolean showDialogPermission(final Context context, String message, String title, final String permission) {
        // Returns at once in both cases: when the permission is missing the explanation is shown
        // and false returned without waiting, and the answer reaches the screen later under
        // request code 1.
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A non-Activity context cannot request permissions, so then the OK button
                        // only closes the dialog.
                        if (context instanceof Activity) {
                            ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, 1);
                        }
                    }
                })
                .show();
        return false;
    }

    public static LatLng getBestLastKnownLocationLatLng(Context context) {
        // Unlike getLastKnownLocation, this picks by accuracy over every enabled provider and
        // returns null when there is no fix.
        Location best = getBestLastKnownLocation(context);
        return best == null ? null : new LatLng(best.getLatitude(), best.getLongitude());
    }

    // The addresses at a point from the device's geocoder; null when it can't tell.
    public static List<Address> getAddress(Context context, double latitude, double longitude) {
        try {
            // Asks for at most one result, so the list holds zero or one address; the geocoder
            // call blocks the calling thread.
            return new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
        } catch (IOException | IllegalArgumentException e) {
            // IOException when the geocoding service cannot be reached and
            // IllegalArgumentException for a latitude or longitude out of range both give null.
            return null;
        }
    }

    public static void updateBluetoothMAC(String mac, Context context) {
        // getBluetoothMAC reads this key back, with null as its default.
        getPreferences(context).edit().putString("bluetoothMAC", mac).apply();
    }

    // The car's brand.
    public static void updateVehicle(Context context, String vehicle) {
        getPreferences(context).edit().putString("vehicle", vehicle).apply();
    }

    public static String getVehicleData(Context context) {
        // " " is the default for every car field of this class; callers compare with it rather
        // than with an empty string.
        return getPreferences(context).getString("vehicle", " ");
    }

    // The car's model, as the model list shows it: make, model, type and engine.
    public static void updateModel(Context context, String model) {
        getPreferences(context).edit().putString("model", model).apply();
    }

    public static String getVehicleModel(Context context) {
        return getPreferences(context).getString("model", " ");
    }

    public static void updateMatricula(Context context, String matricula) {
        getPreferences(context).edit().putString("matricula", matricula).apply();
    }

    public static String getMatricula(Context context) {
        return getPreferences(context).getString("matricula", " ");
    }

    public static void updateVIN(Context context, String vin) {
        // Stored under "VIN"; getBastidor reads it back.
        getPreferences(context).edit().putString("VIN", vin).apply();
    }

    public static void updateKilometers(Context context, String kilometers) {
        // Kept as text; getKilometers returns it unchanged, or " " while unset.
        getPreferences(context).edit().putString("kilometers", kilometers).apply();
    }

    public static void updatePoliza(Context context, String poliza) {
        getPreferences(context).edit().putString("poliza", poliza).apply();
    }

    public static String getPoliza(Context context) {
        return getPreferences(context).getString("poliza", " ");
    }

    public static void updateInsuracecompany(Context context, String company) {
        // Stored under "insuranceCompany", the key getInsuranceCompany reads.
        getPreferences(context).edit().putString("insuranceCompany", company).apply();
    }

    public static String getInsuranceCompany(Context context) {
        return getPreferences(context).getString("insuranceCompany", " ");
    }

    /**
     * Stores the fuel ("fuel", see getFuel) and engine ("cc") of the stored model (updateModel),
     * found in the model list the form loaded; nothing changes when the model is not in it.
     */
    public static void findFuel_CC(Activity activity, ArrayList<ST_VehicleData> vehicles) {
        // A null list changes nothing.
        if (vehicles == null)
            return;
        String model = getVehicleModel(activity);
        for (ST_VehicleData v : vehicles) {
            // The engine part of the label: when getCC contains "--" it is the first
            // space-separated word, otherwise the second word, or the first when there is only
            // one. "X Y" gives "Y", "X -- Y" gives "X", "X" gives "X".
            String[] engine = v.getCC().split(" ");
            String cc = v.getCC().contains("--") ? engine[0] : engine[engine.length > 1 ? 1 : 0];
            // The stored model must equal make, model, type and engine part joined by single
            // spaces, exactly as the model list builds its label; the first vehicle that matches
            // wins.
            if (model.equals(v.getMake() + " " + v.getCarModel() + " " + v.getCarType() + " " + cc)) {
                // The whole getCC value goes under "cc", not the engine part used for the match,
                // and the fuel replaces whatever getFuel returned before.
                getPreferences(activity).edit().putString("fuel", v.getfuel()).putString("cc", v.getCC()).apply();
                return;
            }
        }
    }

    public static String getPersonName(Context context) {
        // The name and the e-mail default to an empty string, unlike the car fields, and are
        // written by updateSigningData.
        return getPreferences(context).getString("personName", "");
    }

    public static String getPersonEmail(Context context) {
        return getPreferences(context).getString("personEmail", "");
    }

    // True once the insurance presentation has been seen.
    public static boolean getInsuranceFirstTime(Context context) {
        // False until updateInsuranceFirstTime(activity, true) has been called.
        return getPreferences(context).getBoolean("insuranceFirstTime", false);
    }

    public static void updateInsuranceFirstTime(Activity activity, boolean seen) {
        getPreferences(activity).edit().putBoolean("insuranceFirstTime", seen).apply();
    }

    // Whether the home screen offers the insurance quote.
    public static void updateSeguro(Context context, boolean seguro) {
        getPreferences(context).edit().putBoolean("seguro", seguro).apply();
    }

    /**
     * Spanish number plate: the current 0000 BBB (four digits and three consonants, no vowels, Ñ
     * or Q) or a provincial one such as M 1234 AB; spaces and dashes between the groups allowed.
     */
    public static boolean comprobarMatricula(String matricula) {
        // Input is trimmed and upper-cased, so "1234bcd" passes as "1234BCD"; a null plate throws
        // NullPointerException. The current form allows no vowels: "1234 BCD" and "1234-BCD" pass,
        // "1234 ABC" fails. The provincial form takes one or two letters, four digits and one or
        // two letters, any letters, so "M 1234 AB" passes.
        String m = matricula.trim().toUpperCase();
        return m.matches("^[0-9]{4}[ -]?[BCDFGHJKLMNPRSTVWXYZ]{3}$")
                || m.matches("^[A-Z]{1,2}[ -]?[0-9]{4}[ -]?[A-Z]{1,2}$");
    }

    /**
     * Compares two dd-MM-yyyy dates: 1 when the first is later than the second, -1 when they are
     * the same day, 2 when the second comes less than minDays after the first, 0 otherwise; -2
     * when either date does not parse.
     */
    public static int compareDates(String first, String second, int minDays) {
        // Parsed in the device locale; text that does not fit dd-MM-yyyy gives -2.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        try {
            long from = format.parse(first).getTime();
            long to = format.parse(second).getTime();
            // The checks run in this order, so a later first date gives 1 whatever minDays is.
            if (from > to)
                return 1;
            if (from == to)
                return -1;
            // Whole days between the dates, truncated: with minDays 7, a second date 3 days after
            // the first gives 2 and one 10 days after gives 0.
            return TimeUnit.MILLISECONDS.toDays(to - from) < minDays ? 2 : 0;
        } catch (ParseException e) {
            return -2;
        }
    }

    public static boolean isBluetoothConnected() {
        // True only when the device has an adapter and it is switched on; it does not check
        // whether any device is connected.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    // The text of an asset file, e.g. a mail template; "" when it cannot be read.
    public static String ReadAssetFromfile(String fileName, Context context) {
        // Reads the whole asset into memory in 8 KB chunks and decodes it as UTF-8; a missing or
        // unreadable asset gives "".
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Spanish tax id check: a DNI (8 digits) or NIE (X, Y or Z and 7 digits) followed by the letter
     * of the number modulo 23.
     */
    public static class CalculaNif {

        /**
         * The check letter is the one at index number % 23.
         */
        private static final String LETTERS = "TRWAGMYFPDXBNJZSQVHLCKE";

        public boolean isvalido(String nif) {
            String n = nif.trim().toUpperCase();
            // Trimmed and upper-cased first; anything that is not 8 digits, or X, Y or Z and 7
            // digits, followed by one letter, fails before any arithmetic.
            if (!n.matches("^([0-9]{8}|[XYZ][0-9]{7})[A-Z]$"))
                return false;
            // The NIE prefix is replaced by its index in "XYZ" (X 0, Y 1, Z 2) so both forms
            // become 8 digits, which always fit in an int. The regex fixes the length at 9, so
            // substring and charAt cannot go out of range.
            String digits = "XYZ".indexOf(n.charAt(0)) >= 0 ? "XYZ".indexOf(n.charAt(0)) + n.substring(1, 8) : n.substring(0, 8);
            // Example: 12345678 % 23 = 14, the letter Z, so 12345678Z is valid; X1234567 becomes
            // 01234567, 1234567 % 23 = 19, the letter L, so X1234567L is valid.
            return LETTERS.charAt(Integer.parseInt(digits) % 23) == n.charAt(8);
        }
    }

    private static SharedPreferences getSettings(Context context) {
        // The default preferences hold the settings-screen values, a different file from the one
        // getPreferences uses.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    // Whether a trip is being recorded (getStatusTrip).
    public static void updateStatusTrip(boolean statusTrip, Context context) {
        getPreferences(context).edit().putBoolean("statusTrip", statusTrip).apply();
    }

    public static void updateRecordTrip(boolean recordTrip, Activity activity) {
        getPreferences(activity).edit().putBoolean("recordTrip", recordTrip).apply();
    }

    // Whether the dash-cam records in loop during the trip.
    public static boolean getRecordingTrip(Activity activity) {
        // Read with false as the default, so recording is off until updateRecordingTrip stores
        // true.
        return getPreferences(activity).getBoolean("recordingTrip", false);
    }

    public static void updateRecordingTrip(boolean recording, Activity activity) {
        getPreferences(activity).edit().putBoolean("recordingTrip", recording).apply();
    }

    // The MAC of the car's Bluetooth device (updateBluetoothMAC), null while none.
    public static String getBluetoothMAC(Context context) {
        return getPreferences(context).getString("bluetoothMAC", null);
    }

    // The fault codes the OBD reader gave at the end of the last trip.
    public static String getFaultCodesDriving(Activity activity) {
        return getPreferences(activity).getString("faultCodesDriving", "");
    }

    public static void updateFaultCodesDriving(String faultCodes, Activity activity) {
        getPreferences(activity).edit().putString("faultCodesDriving", faultCodes).apply();
    }

    // Counters kept under a name, e.g. the notifications silenced during the trip.
    public static int getNotificationListener(Context context, String name) {
        // The name is the key itself, so each counter needs a name no other key of the file uses;
        // a counter never written reads as 0.
        return getPreferences(context).getInt(name, 0);
    }

    public static void updateNotificationListener(Context context, String name, int count) {
        getPreferences(context).edit().putInt(name, count).apply();
    }

    // Clears the start of the trip that saveTripState kept.
    public static void removeGPSdata(Activity activity) {
        // Both keys are removed in one edit.
        getPreferences(activity).edit().remove("Viajando").remove("ComienzoViaje").apply();
    }

    // Factor from m/s to the unit shown: km/h ("KMoMP" "1"), or mph, as the trip screens convert.
    public static double getUnity(Context context) {
        // m/s times 3.6 gives km/h (10 m/s is 36 km/h) and times 2.236936 gives mph (about 22.37);
        // any value other than "1" means mph.
        return getSettings(context).getString("KMoMP", "1").equals("1") ? 3.6f : 2.236936f;
    }

    public static boolean getNotificationStatus(Context context) {
        // These getters read the default preferences, and each default applies only until the
        // settings screen stores a value.
        return getSettings(context).getBoolean("conduccion_silenciosa", true);
    }

    public static boolean getNotificarMensajes(Activity activity) {
        return getSettings(activity).getBoolean("notificar_mensajes", true);
    }

    public static boolean getEventNotification(Activity activity) {
        return getSettings(activity).getBoolean("eventos", true);
    }

    public static boolean getRadarNotificationStatus(Context context) {
        return getSettings(context).getBoolean("radares", false);
    }

    public static boolean getOBDConnectivity(Activity activity) {
        return getSettings(activity).getBoolean("obd", false);
    }

    public static boolean getGrabacionBucle(Activity activity) {
        return getSettings(activity).getBoolean("grabacion_bucle", true);
    }

    // Spoken messages: one at a time, the last one can be stopped.
    private static SpeechMessage speechMessage;

    /**
     * A null message changes nothing. Each call creates a new SpeechMessage and replaces the field
     * without stopping the one before, so StopAudio can reach only the last one created.
     */
    public static void PlayAudio(Context context, String message, boolean lowLimitAlert) {
        if (message == null)
            return;
        speechMessage = new SpeechMessage(context, message, false, lowLimitAlert);
    }

    /**
     * Clearing the field after stopping makes a second call do nothing.
     */
    public static void StopAudio(Activity activity) {
        if (speechMessage != null)
            speechMessage.stopAudio();
        speechMessage = null;
    }

    // Ends the ringing or ongoing call.
    public static void endCall(Context context) {
        // Ending the call is left to the handler TelephonyManager.findHandler returns for this
        // context.
        TelephonyManager.findHandler(context).endCall();
    }

    public static void KillCall(Activity activity) {
        endCall(activity);
    }

    // The name of the contact with that number, or null.
    public static String getContactNameFromPhoneNumber(Context context, String phoneNumber) {
        // Gives null without a number or without the contacts permission, so the query never runs
        // unauthorised.
        if (phoneNumber == null || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
            return null;
        // PhoneLookup matches the number the way the contacts provider compares phone numbers; the
        // number is URI-encoded because it becomes part of the path.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst())
                return cursor.getString(0);
        } catch (Exception e) {
            // Any failure of the query also gives null.
            return null;
        }
        return null;
    }

    // Compass point of a bearing in degrees: N, NE, E, SE, S, SO, O, NO.
    public static String getDirectionFromDegrees(float degrees) {
        String[] directions = {"N", "NE", "E", "SE", "S", "SO", "O", "NO"};
        // The angle is brought into 0–360 first, then each point covers 45 degrees centred on it:
        // -10 becomes 350, 350 / 45 = 7.78 rounds to 8, 8 % 8 = 0 gives "N"; 100 / 45 = 2.22
        // rounds to 2, "E". West is written O.
        return directions[(int) Math.round(((degrees % 360 + 360) % 360) / 45) % 8];
    }

    // The most accurate position any provider knows, or null.
    public static Location getBestLastKnownLocation(Context context) {
        Location best = null;
        try {
            LocationManager manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            // Only providers that are enabled are asked; a lower getAccuracy is a smaller radius,
            // so it wins, whatever the age of the fix.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getAccuracy() < best.getAccuracy()))
                    best = location;
            }
        } catch (SecurityException e) {
            // Without the location permission the whole lookup gives null, even if some provider
            // answered.
            return null;
        }
        return best;
    }

    // Whether now ("HH:mm:ss") falls between start and end, an end before the start meaning the
    // next day.
    public static boolean isTimeBetweenTwoTime(String start, String end, String now) throws ParseException {
        // Only the time of day counts, and both ends are inclusive.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        Date from = format.parse(start);
        Date to = format.parse(end);
        Date time = format.parse(now);
        // A window across midnight, e.g. start 22:00:00 and end 06:00:00, holds a time that is
        // after the start or before the end: 23:00:00 and 05:00:00 are in, 12:00:00 is out.
        if (to.before(from))
            return !time.before(from) || !time.after(to);
        return !time.before(from) && !time.after(to);
    }

    public static double calculateEfficiency(Activity activity, String date, int tripNumber, String user) {
        return calculateTripEfficiency(activity, date, tripNumber, user);
    }

    public static boolean isCharging(Activity activity) {
        // Registering a null receiver registers nothing and returns the last battery broadcast;
        // EXTRA_PLUGGED is 0 when the device runs on battery.
        Intent battery = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    public static int dp2px(int dp, Activity activity) {
        // Delegates to dp, which rounds to the nearest pixel.
        return dp(activity, dp);
    }

    // Blinks the image for the given milliseconds.
    public static void animateBlinkImageView(ImageView imageView, int duration) {
        // One fade from full to 20% takes 500 ms and the reverse runs back; the repeat count fills
        // the duration: 3000 ms gives 5 repeats, 6 runs of 500 ms. Durations under 1000 ms give a
        // single 500 ms fade.
        AlphaAnimation blink = new AlphaAnimation(1f, 0.2f);
        blink.setDuration(500);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(Math.max(0, duration / 500 - 1));
        imageView.startAnimation(blink);
    }

    public static void systemBarLolipop(Activity activity) {
        // The status bar colour takes effect only when the window draws the system bar
        // backgrounds, so the flag is set first.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.color_primary_dark));
    }

    // Wakes the screen for the given seconds; null without a PowerManager.
    @SuppressWarnings("deprecation")
    public static PowerManager.WakeLock turnOnScreen(PowerManager powerManager, int seconds) {
        if (powerManager == null)
            return null;
        // ACQUIRE_CAUSES_WAKEUP turns the screen on instead of only keeping it on.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "obnovia:trip");
        // The lock releases itself after the timeout; 1000L makes the product a long so large
        // values do not overflow an int.
        wakeLock.acquire(seconds * 1000L);
        return wakeLock;
    }

    public static void turnOffScreen(PowerManager.WakeLock wakeLock) {
        // The timeout may already have released the lock, and releasing one that is not held
        // throws, hence the isHeld check.
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
    }

    // Tells the user that the trip has been saved; the notification opens the app.
    public static void notificationEndTrip(Activity activity) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null)
            return;
        // Notifications need a channel from Android O on; creating one that already exists with
        // the same id changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel("General_Notifications", "General_Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, "General_Notifications")
                .setSmallIcon(R.drawable.notif_launcher)
                .setContentTitle(activity.getResources().getString(R.string.app_name))
                .setContentText(activity.getResources().getString(R.string.Toast_endTrip))
                .setAutoCancel(true);
        // With no launch intent the notification still shows but does nothing when tapped;
        // FLAG_IMMUTABLE is required for pending intents on recent Android.
        if (intent != null)
            builder.setContentIntent(PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        // The fixed id 620 means a new end-of-trip notification replaces the previous one instead
        // of adding another.
        manager.notify(620, builder.build());
    }

    // The car's model as the model list shows it (see updateModel), " " while none.
    public static String getModel(Context context) {
        // Same key and default as getVehicleModel.
        return getVehicleModel(context);
    }

    public static String getKilometers(Context context) {
        return getPreferences(context).getString("kilometers", " ");
    }

    // The car's chassis number (VIN), " " while none.
    public static String getBastidor(Context context) {
        return getPreferences(context).getString("VIN", " ");
    }

    // The device's push token, as setGCM stores it; the workshops answer to it.
    public static String getGCM(Context context) {
        // Empty until setGCM has stored a token.
        return getPreferences(context).getString("GCM", "");
    }

    // Letters and digits picked at random, e.g. the id of a new workshop request.
    public static String randomString(int length) {
        // 62 possible characters, each drawn from SecureRandom; length 0 gives "" and a negative
        // length throws from the StringBuilder.
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        java.security.SecureRandom random = new java.security.SecureRandom();
        StringBuilder out = new StringBuilder(length);
        for (int i = 0; i < length; i++)
            out.append(chars.charAt(random.nextInt(chars.length())));
        return out.toString();
    }

    // The line breaks of a text as HTML breaks.
    public static String nl2br(String text) {
        // "\r\n" is replaced first so a Windows line break becomes one break and not two; null
        // gives "".
        return text == null ? "" : text.replace("\r\n", "<br />").replace("\n", "<br />");
    }

    /**
     * The calendar new events go to: the visible primary calendar, else the first visible one,
     * else 1 (the device's local calendar).
     */
    public static int getCalendarID(Context context) {
        // Only visible calendars are queried. The first row is taken and then replaced by the
        // primary one if found, which ends the loop: rows (3, not primary) and (5, primary) give
        // 5; a single (3, not primary) gives 3.
        String[] projection = {android.provider.CalendarContract.Calendars._ID, android.provider.CalendarContract.Calendars.IS_PRIMARY};
        int calendarId = 1;
        try (android.database.Cursor cursor = context.getContentResolver().query(android.provider.CalendarContract.Calendars.CONTENT_URI,
                projection, android.provider.CalendarContract.Calendars.VISIBLE + " = ?", new String[]{"1"}, null)) {
            boolean first = true;
            while (cursor != null && cursor.moveToNext()) {
                if (first || cursor.getInt(1) == 1)
                    calendarId = cursor.getInt(0);
                if (cursor.getInt(1) == 1)
                    break;
                first = false;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return calendarId;
    }

    // dp in pixels on this screen.
    public static int dp(Context context, int dp) {
        // Density times dp, rounded: 16 dp on a density of 2.625 gives 42 pixels.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // Margins are in pixels and apply only when the view's params support them; otherwise
        // nothing changes. requestLayout makes the new margins take effect.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    // Height of the system navigation bar, 0 where the device has none.
    public static int getNavigationBarHeight(Context context) {
        // Reads the platform's dimension resource, which gives the bar's nominal size whether or
        // not it is currently shown; when the resource does not exist the result is 0.
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getNavigationBarWidth(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_width", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    // Display name of the contact picked from the contacts list.
    public static String retrieveContactName(Activity activity, android.net.Uri contactUri) {
        // Gives "" when the query returns no row.
        String name = "";
        try (android.database.Cursor cursor = activity.getContentResolver().query(contactUri,
                new String[]{android.provider.ContactsContract.Contacts.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        return name;
    }

    // First phone number of the picked contact, or "No Phone" when it has none.
    public static String retrieveContactNumber(Activity activity, android.net.Uri contactUri) {
        String number = "No Phone";
        String contactId = null;
        // Two steps: the picked URI gives the contact id, then the phone table gives the first
        // number stored for that id; the order of several numbers is whatever the provider
        // returns.
        try (android.database.Cursor cursor = activity.getContentResolver().query(contactUri,
                new String[]{android.provider.ContactsContract.Contacts._ID}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                contactId = cursor.getString(0);
            }
        }
        // Without an id there is nothing to look up, so "No Phone" comes back.
        if (contactId == null) {
            return number;
        }
        try (android.database.Cursor cursor = activity.getContentResolver().query(
                android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER},
                android.provider.ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                new String[]{contactId}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                number = cursor.getString(0);
            }
        }
        return number;
    }

    // Photo of the picked contact, or null when it has none.
    public static Bitmap retrieveContactPhoto(Activity activity, android.net.Uri contactUri) {
        // The stream is null when the contact has no photo; try-with-resources skips closing a
        // null resource, so that case returns null cleanly.
        try (InputStream in = android.provider.ContactsContract.Contacts.openContactPhotoInputStream(
                activity.getContentResolver(), contactUri)) {
            return in == null ? null : android.graphics.BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            // Any failure reading the photo also gives null.
            return null;
        }
    }

    // Time between two dates as "H h MM min".
    public static String CalculateHours(Date start, Date stop) {
        // 95 minutes give "1 h 35 min"; a stop before the start gives negative numbers.
        long millis = stop.getTime() - start.getTime();
        return String.format(Locale.getDefault(), "%01d h %02d min",
                TimeUnit.MILLISECONDS.toHours(millis), TimeUnit.MILLISECONDS.toMinutes(millis) % 60);
    }

    // Mean speed over mean speed limit of the trip's moving points: 1 or less is within the limits.
    public static double calculateTripEfficiency(Context context, String tripStart, int tripNumber, String user) {
        // The database is opened and closed on each call.
        ObnoViaDatabase database = new ObnoViaDatabase(context);
        double efficiency = database.getTripEficiency(tripStart, tripNumber, user);
        database.close();
        return efficiency;
    }

    // Asks the Street View metadata service whether there is a panorama near the point; waits for
    // the answer on a thread of its own.
    public static boolean checkStreetViewPanorama(Context context, LatLng position) {
        // The key comes from the resources; the point is written as "latitude,longitude".
        final String url = "https://maps.googleapis.com/maps/api/streetview/metadata?location="
                + position.latitude + "," + position.longitude + "&key=" + context.getString(R.string.google_api_key);
        // A one-element array lets the anonymous thread hand its answer back to this method.
        final boolean[] found = {false};
        Thread request = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject metadata = HTTP_Sync.RequestGET(url, false);
                found[0] = metadata != null && "OK".equals(metadata.optString("status"));
            }
        });
        // The request runs on its own thread because Android forbids network calls on the main
        // thread, but join still blocks the caller until it ends, so this method takes as long as
        // the request.
        request.start();
        try {
            request.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return found[0];
    }

    /**
     * Counts exact char matches: "a,b,c" with ',' gives 2; a null text throws
     * NullPointerException.
     */
    public static int countOccurrences(String text, char character) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == character) {
                count++;
            }
        }
        return count;
    }

    // The text of an event stored by eventcode.
    public static String getEvent(String code, Context context) {
        try {
            // A code that is not a number or is outside EVENTS throws a RuntimeException and comes
            // back unchanged, so "2" gives the text of event_breaking while "abc" stays "abc".
            return context.getResources().getString(EVENTS[Integer.parseInt(code)]);
        } catch (RuntimeException e) {
            return code;
        }
    }

    // The results of a reverse geocoding answer: address components and formatted address.
    public static ArrayList<dataRoad> parsePoints(Context context, String json) {
        ArrayList<dataRoad> roads = new ArrayList<>();
        try {
            // Each result becomes one dataRoad with a list of its address components, each a map
            // of long_name, short_name and types, the types kept as JSON array text such as
            // ["route"].
            JSONArray results = new JSONObject(json).getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                JSONObject result = results.getJSONObject(i);
                JSONArray components = result.getJSONArray("address_components");
                ArrayList<HashMap<String, String>> fields = new ArrayList<>();
                for (int j = 0; j < components.length(); j++) {
                    JSONObject component = components.getJSONObject(j);
                    HashMap<String, String> field = new HashMap<>();
                    field.put("long_name", component.getString("long_name"));
                    field.put("short_name", component.getString("short_name"));
                    field.put("types", component.getJSONArray("types").toString());
                    fields.add(field);
                }
                roads.add(new dataRoad(fields, result.getString("formatted_address")));
            }
        } catch (JSONException e) {
            Log.e("obnovia", "parsePoints: " + e.getMessage());
        }
        return roads;
    }

    // A tap on the view shows the text in a tooltip beside it.
    public static void showToolTip(final Activity activity, TextView view, final String text) {
        // One manager is created per call and kept by the listener; setting the listener replaces
        // any click listener the view had.
        final ToolTipManager toolTipManager = new ToolTipManager(activity);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolTipManager.showToolTip(new ToolTip().withText(text).withColor(Color.CYAN)
                        .withAnimationType(ToolTip.AnimationType.FROM_MASTER_VIEW).withShadow(), v);
            }
        });
    }

    // Lets go of the drawables and child views of a view tree that is no longer shown.
    public static void unbindDrawables(View view) {
        // Walks the tree depth-first: the background drawable's callback is cleared so it no
        // longer points at the view, then children are handled before their parent drops them.
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            // AdapterView is skipped because its removeAllViews throws
            // UnsupportedOperationException.
            if (!(view instanceof AdapterView)) {
                ((ViewGroup) view).removeAllViews();
            }
        }
    }

    // Text whose UTF-8 bytes were read as ISO-8859-1 (a reply that names no charset), read again as UTF-8.
    public static String convertUTF8ToString(String text) {
        // ISO-8859-1 turns each char from 0 to 255 back into exactly one byte, so the original
        // bytes come back and are decoded as UTF-8: "Ã¡" becomes "á". Chars above 255 are not
        // restored.
        return new String(text.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    // Asks for the location permissions when fine location has not been granted yet.
    public static void LocationPremissionCheck(Activity activity) {
        // Only fine location is checked, but both fine and coarse are asked for together, under
        // request code 1.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
    }

    public static boolean isMyServiceRunning(Class<?> serviceClass, Activity activity) {
        return isServiceRunning(serviceClass, activity);
    }

    // Offers the app's store link to the apps that can send text.
    public static void shareApplication(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.shareApp)
                + " https://play.google.com/store/apps/details?id=com.obnovia");
        // The chooser shows its own title and lists every app that accepts plain text.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.txt_share_app)));
    }

    // The first steps: the tutorial has been gone through once.
    public static boolean getTutorial(Context context) {
        return getPreferences(context).getBoolean("tutorial", false);
    }

    public static void updateTutorial(Activity activity, boolean done) {
        getPreferences(activity).edit().putBoolean("tutorial", done).apply();
    }

    // The MAC of the beacon registered for the car, or "" when there is none.
    public static String getBeaconRegistered(Context context) {
        // An empty string, not null, means no beacon.
        return getPreferences(context).getString("beaconRegistered", "");
    }

    // The photo of the signed-in user; the bundled photo until one is known.
    public static String getPersonPhoto(Context context) {
        // Until a photo is stored, the default is a resource URI of the bundled user4 drawable.
        return getPreferences(context).getString("personPhoto", "android.resource://com.obnovia/drawable/user4");
    }

    public static String getPersonPhone(Context context) {
        return getPreferences(context).getString("personPhone", "");
    }

    public static void updateSigningData(Context context, String name, String email, Uri photo) {
        // Name and e-mail are always overwritten, and a null value removes its key; the photo is
        // written only when given, so an earlier one stays otherwise.
        SharedPreferences.Editor editor = getPreferences(context).edit().putString("personName", name).putString("personEmail", email);
        if (photo != null)
            editor.putString("personPhoto", photo.toString());
        editor.apply();
    }

    // The Firebase Messaging token of this device.
    public static void setGCM(Context context, String token) {
        // getGCM reads this key back, with "" as its default.
        getPreferences(context).edit().putString("GCM", token).apply();
    }

    public static boolean getTerminmosCondiciones(Context context) {
        // Both acceptances default to false, so a fresh install has accepted neither.
        return getPreferences(context).getBoolean("terminosCondiciones", false);
    }

    public static void updateTerminosCondiciones(boolean accepted, Context context) {
        getPreferences(context).edit().putBoolean("terminosCondiciones", accepted).apply();
    }

    public static boolean getPoliticaPrivacidad(Context context) {
        return getPreferences(context).getBoolean("politicaPrivacidad", false);
    }

    public static void updatePoliticaPrivacidad(boolean accepted, Context context) {
        getPreferences(context).edit().putBoolean("politicaPrivacidad", accepted).apply();
    }

    // The values of the settings screen that have never been set get their defaults.
    public static void checkInitialPreferences(Context context, boolean readAgain) {
        // With readAgain false the defaults are applied only once per install; with true the XML
        // is read again, but values already set are still not overwritten.
        PreferenceManager.setDefaultValues(context, R.xml.settings, readAgain);
    }

    // Read back a flag written with updateActivity.
    public static boolean getActivityValue(Context context, String activity) {
        return getPreferences(context).getBoolean(activity, false);
    }

    // Whether WorkManager holds work with this tag that is still to run.
    public static boolean isWorkScheduled(String tag, Context context) {
        try {
            // get() blocks until WorkManager answers; only ENQUEUED and RUNNING count, so work
            // that is blocked, finished or cancelled gives false.
            for (WorkInfo info : WorkManager.getInstance(context).getWorkInfosByTag(tag).get()) {
                if (info.getState() == WorkInfo.State.ENQUEUED || info.getState() == WorkInfo.State.RUNNING)
                    return true;
            }
        } catch (Exception e) {
            // An interrupt or a failed query is logged and reads as no scheduled work.
            Log.e("obnovia", e.toString());
        }
        return false;
    }

    public static boolean checkNetworkConnection(Activity activity) {
        return Connectivity.isNetworkAvailable(activity);
    }

    // Whether the GPS provider is switched on.
    public static boolean checkOnlyGPS(Context context) {
        LocationManager manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // Whether the provider is enabled, not whether it has a fix.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    // The number of dash-cam videos kept in <external files dir>/ObnoVia.
    public static int RecordedVideos(Context context) {
        // listFiles gives null when the folder does not exist or cannot be read, which counts as
        // 0; every entry of the folder is counted, whatever its type.
        File[] files = new File(context.getExternalFilesDir(null), "ObnoVia").listFiles();
        return files == null ? 0 : files.length;
    }

    public static boolean getSeguro(Context context) {
        return getPreferences(context).getBoolean("seguro", false);
    }

    // Whether the user has let the app read the notifications (SilentNotificationDrivingService).
    public static boolean isNotificationServiceEnabled(Context context) {
        // The secure setting lists the enabled listeners as component names; finding the package
        // name in that text counts as enabled.
        String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return listeners != null && listeners.contains(context.getPackageName());
    }

    public static void buildNotificationServiceAlertDialog(final Context context) {
        new AlertDialog.Builder(context, R.style.DialogMessage)
                .setTitle(R.string.notification_listener_title)
                .setMessage(R.string.notification_listener_message)
                .setPositiveButton(R.string.txt_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Opens the system screen where the user grants notification access; "No"
                        // only closes the dialog.
                        context.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                    }
                })
                .setNegativeButton(R.string.txt_no, null)
                .show();
    }

    // Asks the system to leave the app out of the battery optimisations.
    public static void askForDozeModePermission(Context context) {
        // The package URI names this app; a device with no screen for the request throws
        // ActivityNotFoundException, which is only logged.
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("obnovia", e.toString());
        }
    }

    // Asks for the runtime permissions the home screen needs that are not granted yet.
    public static void verify_Extra_Permissions(Context context) {
        ArrayList<String> missing = new ArrayList<>();
        // Only the missing permissions go into one request; a non-Activity context asks for
        // nothing. The request code is 1, as in the other permission helpers.
        for (String permission : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE}) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        if (!missing.isEmpty() && context instanceof Activity)
            ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), 1);
    }

    // Makers that stop apps in the background have their own screen to let them run; it is offered
    // once, where such a screen exists.
    public static void startPowerSaverIntent(final Context context) {
        // Once the flag is set this never asks again.
        if (getPreferences(context).getBoolean("powerSaverAsked", false))
            return;
        Intent[] intents = {
                new Intent().setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")),
                new Intent().setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")),
                new Intent().setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"))};
        for (final Intent intent : intents) {
            // The first screen that exists on the device wins; the flag is written before the
            // screen opens. When none resolves the flag stays false, so the next call looks again.
            if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                getPreferences(context).edit().putBoolean("powerSaverAsked", true).apply();
                context.startActivity(intent);
                return;
            }
        }
    }
}
