// Stand-in for play-services-maps' BitmapDescriptor (the real library is not served by Maven).
package com.google.android.gms.maps.model;

/**
 * Names a marker image; nothing is drawn, so it keeps nothing.
 */
public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
