// Stand-in for play-services-location's LocationServices (the real library can't load without play-services-base, which is not served).
package com.google.android.gms.location;

import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                           LocationListener listener) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            final DeviceLocation.Registration registration =
                    DeviceLocation.requestUpdates(client.getContext(), request, listener, looper);
            // Updates stop only when numUpdates is reached or the client disconnects. The real
            // API's removeLocationUpdates, which stops them sooner, is not here.
            client.runOnDisconnect(new Runnable() {
                @Override
                public void run() {
                    registration.end();
                }
            });
        }
    };

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(android.content.Context context) {
        return new FusedLocationProviderClient(context);
    }
}
