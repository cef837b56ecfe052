// Stand-in for play-services-base's GoogleApiAvailability (the real library is not served by Maven).
package com.google.android.gms.common;

import android.content.Context;

/**
 * The stand-ins are the Google Play services here, so they are always available.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
