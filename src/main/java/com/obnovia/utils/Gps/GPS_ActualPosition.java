package com.obnovia.utils.Gps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * The device's position from the GPS (and, if asked, the network) provider: the last known fix
 * to begin with, then each update while updates run.
 */
public class GPS_ActualPosition implements LocationListener {

    private final LocationManager locationManager;
    private final boolean useGps;
    private final boolean useNetwork;
    private final long minTime;
    private Location location;

    public GPS_ActualPosition(Activity activity, boolean useGps, boolean useNetwork, long minTime) {
        this.locationManager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        this.useGps = useGps;
        this.useNetwork = useNetwork;
        this.minTime = minTime;
    }

    public static void openSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public boolean hasLocationEnabled() {
        return (useGps && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                || (useNetwork && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    @SuppressLint("MissingPermission")
    public void beginUpdates() {
        try {
            for (String provider : providers()) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime()))
                    location = last;
                locationManager.requestLocationUpdates(provider, minTime, 0f, this);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void endUpdates() {
        locationManager.removeUpdates(this);
    }

    public double getLatitude() {
        return location == null ? 0.0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0.0 : location.getLongitude();
    }

    private String[] providers() {
        if (useGps && useNetwork)
            return new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        return new String[]{useGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER};
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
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
}
