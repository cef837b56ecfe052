// Stand-in for play-services-location's FusedLocationProviderApi (the real library can't load without play-services-base, which is not served).
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Only this method is declared. The real interface also has removeLocationUpdates and
 * getLastLocation.
 */
public interface FusedLocationProviderApi {

    /**
     * Hands the device's position updates on to the listener, on the calling thread's looper,
     * until the request's number of updates is reached or the client disconnects.
     *
     * @throws IllegalStateException when the client is not connected
     */
    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);
}
