// Stand-in for play-services-maps' MapFragment (the real library is not served by Maven).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** The framework-fragment twin of SupportMapFragment. */
@SuppressWarnings("deprecation")
public class MapFragment extends android.app.Fragment {

    private final MapHolder holder = new MapHolder();

    public MapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The map's view is an empty FrameLayout, not the real fragment's drawn map view.
        return holder.createView(inflater.getContext());
    }

    @Override
    public void onDestroyView() {
        holder.destroyView();
        super.onDestroyView();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        holder.getMapAsync(callback, getView() != null);
    }
}
