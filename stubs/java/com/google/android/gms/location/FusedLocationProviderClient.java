// Stand-in for play-services-location's FusedLocationProviderClient (the real library can't load without play-services-base, which is not served).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /**
     * The newest last known position of the device's GPS and network providers; the task's result
     * is null when there is none, and the task fails when the app may not read the position.
     */
    public Task<Location> getLastLocation() {
        try {
            // The task is already complete when returned, unlike the real client's task, which
            // completes later.
            return Tasks.forResult(DeviceLocation.lastKnown(context));
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }
}
