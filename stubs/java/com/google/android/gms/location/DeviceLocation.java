// Part of the stand-in for play-services-location (the real library can't load without play-services-base, which is not served).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;

/**
 * Where the stand-in's positions come from: the device's android.location.LocationManager, GPS
 * and network providers, so a run sets the position there as a device would.
 */
final class DeviceLocation {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private DeviceLocation() {
    }

    /** The newest last known fix of the GPS and network providers, or null. */
    static Location lastKnown(Context context) {
        LocationManager manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        List<String> present = manager.getAllProviders();
        Location newest = null;
        for (String provider : PROVIDERS) {
            if (!present.contains(provider)) {
                continue;
            }
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /**
     * Hands the providers' updates on to the listener on the given looper until numUpdates were
     * delivered or the returned registration is ended.
     */
    static Registration requestUpdates(Context context, LocationRequest request,
                                       LocationListener listener, Looper looper) {
        LocationManager manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        Registration registration = new Registration(manager, request.getNumUpdates(), listener);
        List<String> present = manager.getAllProviders();
        for (String provider : PROVIDERS) {
            if (present.contains(provider)) {
                manager.requestLocationUpdates(provider, 0L, 0f, registration, looper);
            }
        }
        return registration;
    }

    @SuppressWarnings("deprecation")
    static final class Registration implements android.location.LocationListener {

        private final LocationManager manager;
        private final LocationListener listener;
        private int remaining;
        private boolean ended;
        private Location last;

        Registration(LocationManager manager, int numUpdates, LocationListener listener) {
            this.manager = manager;
            this.remaining = numUpdates;
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (ended || isSameFix(location)) {
                return;
            }
            last = location;
            if (--remaining <= 0) {
                end();
            }
            listener.onLocationChanged(location);
        }

        private boolean isSameFix(Location location) {
            return last != null && last.getTime() == location.getTime()
                    && last.getLatitude() == location.getLatitude()
                    && last.getLongitude() == location.getLongitude();
        }

        void end() {
            if (!ended) {
                ended = true;
                manager.removeUpdates(this);
            }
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
}
