package com.obnovia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.obnovia.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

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

    // Asks the virtual machine to free memory before a heavy job (the sync merges, the maps).
    public static void GarbageCollector() {
        System.gc();
    }

    // The next page of the tracking download and its last page, kept so a failed download can
    // resume; 0, 0 once the download has finished.
    public static void updateDownloadIntent(Context context, int page, int maxPage) {
        getPreferences(context).edit().putInt("downloadPage", page).putInt("downloadMaxPage", maxPage).apply();
    }
}
