// Stand-in for play-services-maps' Polyline (the real library is not served by Maven).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A polyline the stand-in GoogleMap keeps; remove hands back to the map that made it.
 */
public final class Polyline {

    private final Runnable remover;
    private final List<LatLng> points;

    public Polyline(PolylineOptions options, Runnable remover) {
        this.remover = remover;
        this.points = new ArrayList<>(options.getPoints());
    }

    public List<LatLng> getPoints() {
        return Collections.unmodifiableList(new ArrayList<>(points));
    }

    public void remove() {
        remover.run();
    }
}
