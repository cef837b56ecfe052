package com.obnovia.utils.Gps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

/**
 * The device position from the GPS and/or the network provider. beginUpdates takes the last known
 * fix at once and follows the provider until endUpdates; minTime is the least time in ms between
 * updates.
 */
public class GPS_ActualPosition implements LocationListener {

    private final LocationManager locationManager;
    private final boolean useGps;
    private final boolean useNetwork;
    private final long minTime;
    private double latitude;
    private double longitude;

    public GPS_ActualPosition(Activity activity, boolean useGps, boolean useNetwork, long minTime) {
        this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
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

    public void beginUpdates() {
        try {
            if (useNetwork) {
                start(LocationManager.NETWORK_PROVIDER);
            }
            // the GPS fix, read last, wins over the network one
            if (useGps) {
                start(LocationManager.GPS_PROVIDER);
            }
        } catch (SecurityException e) {
            Log.e("obnovia", "GPS_ActualPosition: " + e.getMessage());
        }
    }

    private void start(String provider) {
        if (!locationManager.isProviderEnabled(provider)) {
            return;
        }
        Location last = locationManager.getLastKnownLocation(provider);
        if (last != null) {
            onLocationChanged(last);
        }
        locationManager.requestLocationUpdates(provider, minTime, 0, this);
    }

    public void endUpdates() {
        locationManager.removeUpdates(this);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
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
