// Stand-in for play-services-maps (the real library is not served by Maven): what MapFragment and
// SupportMapFragment share.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * An empty FrameLayout in place of the map and one stand-in GoogleMap, handed to each getMapAsync
 * callback once, on the main looper, after the fragment's view is made.
 */
class MapHolder {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private final GoogleMap map = new GoogleMap();

    View createView(Context context) {
        FrameLayout mapView = new FrameLayout(context);
        map.attachView(mapView);
        for (OnMapReadyCallback callback : waiting) {
            post(callback);
        }
        waiting.clear();
        return mapView;
    }

    void destroyView() {
        map.attachView(null);
    }

    void getMapAsync(OnMapReadyCallback callback, boolean viewMade) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("getMapAsync() must be called on the main thread");
        }
        if (viewMade) {
            post(callback);
        } else {
            waiting.add(callback);
        }
    }

    private void post(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
