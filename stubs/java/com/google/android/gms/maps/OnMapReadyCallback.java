// Stand-in for play-services-maps' OnMapReadyCallback (the real library is not served by Maven).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
