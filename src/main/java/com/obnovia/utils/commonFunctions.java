package com.obnovia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.bluetooth.BluetoothAdapter;
import android.media.AudioManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.obnovia.R;
import com.obnovia.structures.obnovia.ST_VehicleData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Helpers shared by the screens: preferences of the signed-in user and the car, formatting,
 * distances and scores.
 */
public class commonFunctions {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("obnovia", Context.MODE_PRIVATE);
    }

    // The id of the signed-in user, or null when nobody has signed in.
    public static String getAppUserID(Context context) {
        return getPreferences(context).getString("appUserID", null);
    }

    public static boolean getsignStatus(Context context) {
        return getPreferences(context).getBoolean("signStatus", false);
    }

    public static void updateSigningStatus(boolean signStatus, String appUserID, Activity activity) {
        getPreferences(activity).edit().putBoolean("signStatus", signStatus).putString("appUserID", appUserID).apply();
    }

    // The fuel of the user's car: "95", "98", "A" (diesel)... or " " while unknown.
    public static String getFuel(Context context) {
        return getPreferences(context).getString("fuel", " ");
    }

    // Events are stored as the position of their text in this list, so that they do not depend on
    // the language of the texts.
    private static final int[] EVENTS = {R.string.event_start, R.string.event_finish,
            R.string.event_aceleration, R.string.event_aceleration_moderate, R.string.event_aceleration_pronunciate,
            R.string.event_breaking, R.string.event_breaking_moderate, R.string.event_breaking_pronunciate,
            R.string.event_limitspeed, R.string.event_overspeed_gyre, R.string.event_overspeed_gforce_gyre,
            R.string.event_gyre_gforce_overspeed, R.string.event_gyre_gforce_overspeed_moderate,
            R.string.event_gyre_gforce_overspeed_pronunciate};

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
        if (events <= 0) {
            return 100;
        }
        double penalty = (limitSpeed + aceleration + gyre + gforce + breaking + curves) * 100.0 / events;
        return Math.max(0, 100 - penalty);
    }

    // Great-circle distance in kilometres.
    public static double calcDistance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static String formatDate(String date, String fromFormat, String toFormat) throws ParseException {
        return new SimpleDateFormat(toFormat, Locale.getDefault()).format(new SimpleDateFormat(fromFormat, Locale.getDefault()).parse(date));
    }

    // Spoken messages go out as a call does, so that a car's hands-free set plays them.
    public static void routeModeInCall(Context context) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    public static void silentNotifications(Context context) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }

    public static void activateAllNotifications(Context context) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    }

    // Widens bounds that are too small (one point, or points a few metres apart) so that fitting
    // the camera to them does not zoom in past street level.
    public static LatLngBounds adjustBoundsForMaxZoomLevel(LatLngBounds bounds) {
        LatLng sw = bounds.southwest;
        LatLng ne = bounds.northeast;
        double deltaLat = Math.abs(sw.latitude - ne.latitude);
        double deltaLon = Math.abs(sw.longitude - ne.longitude);
        final double zoomN = 0.005;
        if (deltaLat < zoomN) {
            sw = new LatLng(sw.latitude - (zoomN - deltaLat / 2), sw.longitude);
            ne = new LatLng(ne.latitude + (zoomN - deltaLat / 2), ne.longitude);
        }
        if (deltaLon < zoomN) {
            sw = new LatLng(sw.latitude, sw.longitude - (zoomN - deltaLon / 2));
            ne = new LatLng(ne.latitude, ne.longitude + (zoomN - deltaLon / 2));
        }
        return new LatLngBounds(sw, ne);
    }

    // ---- the favourite car, as CarFormData and CarUserData store it (" " while none) ----

    public static void updateBluetoothMAC(String mac, Context context) {
        getPreferences(context).edit().putString("bluetoothMAC", mac).apply();
    }

    // The car's brand.
    public static void updateVehicle(Context context, String vehicle) {
        getPreferences(context).edit().putString("vehicle", vehicle).apply();
    }

    public static String getVehicleData(Context context) {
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
        getPreferences(context).edit().putString("VIN", vin).apply();
    }

    public static void updateKilometers(Context context, String kilometers) {
        getPreferences(context).edit().putString("kilometers", kilometers).apply();
    }

    public static void updatePoliza(Context context, String poliza) {
        getPreferences(context).edit().putString("poliza", poliza).apply();
    }

    public static String getPoliza(Context context) {
        return getPreferences(context).getString("poliza", " ");
    }

    public static void updateInsuracecompany(Context context, String company) {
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
        if (vehicles == null)
            return;
        String model = getVehicleModel(activity);
        for (ST_VehicleData v : vehicles) {
            String[] engine = v.getCC().split(" ");
            String cc = v.getCC().contains("--") ? engine[0] : engine[engine.length > 1 ? 1 : 0];
            if (model.equals(v.getMake() + " " + v.getCarModel() + " " + v.getCarType() + " " + cc)) {
                getPreferences(activity).edit().putString("fuel", v.getfuel()).putString("cc", v.getCC()).apply();
                return;
            }
        }
    }

    // ---- the signed-in person (stored at sign-in) ----

    public static String getPersonName(Context context) {
        return getPreferences(context).getString("personName", "");
    }

    public static String getPersonEmail(Context context) {
        return getPreferences(context).getString("personEmail", "");
    }

    // ---- insurance ----

    // True once the insurance presentation has been seen.
    public static boolean getInsuranceFirstTime(Context context) {
        return getPreferences(context).getBoolean("insuranceFirstTime", false);
    }

    public static void updateInsuranceFirstTime(Activity activity, boolean seen) {
        getPreferences(activity).edit().putBoolean("insuranceFirstTime", seen).apply();
    }

    // Whether the home screen offers the insurance quote.
    public static void updateSeguro(Context context, boolean seguro) {
        getPreferences(context).edit().putBoolean("seguro", seguro).apply();
    }

    // ---- checks and helpers ----

    /**
     * Spanish number plate: the current 0000 BBB (four digits and three consonants, no vowels, Ñ
     * or Q) or a provincial one such as M 1234 AB; spaces and dashes between the groups allowed.
     */
    public static boolean comprobarMatricula(String matricula) {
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
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        try {
            long from = format.parse(first).getTime();
            long to = format.parse(second).getTime();
            if (from > to)
                return 1;
            if (from == to)
                return -1;
            return TimeUnit.MILLISECONDS.toDays(to - from) < minDays ? 2 : 0;
        } catch (ParseException e) {
            return -2;
        }
    }

    public static boolean isBluetoothConnected() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    // The text of an asset file, e.g. a mail template; "" when it cannot be read.
    public static String ReadAssetFromfile(String fileName, Context context) {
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

    public static void GarbageCollector() {
        System.gc();
    }

    /**
     * Spanish tax id check: a DNI (8 digits) or NIE (X, Y or Z and 7 digits) followed by the letter
     * of the number modulo 23.
     */
    public static class CalculaNif {

        private static final String LETTERS = "TRWAGMYFPDXBNJZSQVHLCKE";

        public boolean isvalido(String nif) {
            String n = nif.trim().toUpperCase();
            if (!n.matches("^([0-9]{8}|[XYZ][0-9]{7})[A-Z]$"))
                return false;
            String digits = "XYZ".indexOf(n.charAt(0)) >= 0 ? "XYZ".indexOf(n.charAt(0)) + n.substring(1, 8) : n.substring(0, 8);
            return LETTERS.charAt(Integer.parseInt(digits) % 23) == n.charAt(8);
        }
    }
}
