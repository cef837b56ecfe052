// Stand-in for play-services-location's LocationListener (the real library can't load without play-services-base, which is not served).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
