// Stand-in for play-services-location's LocationRequest (the real library can't load without play-services-base, which is not served).
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int numUpdates = Integer.MAX_VALUE;

    private LocationRequest() {
    }

    /**
     * Only numUpdates is kept. The real request also holds an interval, a priority and an expiry.
     */
    public static LocationRequest create() {
        return new LocationRequest();
    }

    // The positions come from the device's GPS and network providers whatever the priority.
    public LocationRequest setPriority(int priority) {
        return this;
    }

    /** After this many updates the request ends by itself. */
    public LocationRequest setNumUpdates(int numUpdates) {
        if (numUpdates <= 0) {
            throw new IllegalArgumentException("invalid numUpdates: " + numUpdates);
        }
        this.numUpdates = numUpdates;
        return this;
    }

    public int getNumUpdates() {
        return numUpdates;
    }
}
