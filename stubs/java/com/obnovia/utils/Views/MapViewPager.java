// Replacement for the vendored MapViewPager (a map above a ViewPager, not served): the map shows one
// marker for each camera position of the page shown, titled by the adapter, and the camera goes to
// the page's first position; turning the page redraws them. A long press on the map of a trip
// without POIs asks the adapter to add a POI there.
package com.obnovia.utils.Views;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

public class MapViewPager {

    public interface Callback {
        void onMapViewPagerReady();
    }

    public abstract static class MultiAdapter extends FragmentStatePagerAdapter {

        public MultiAdapter(FragmentManager fm) {
            super(fm);
        }

        public abstract List<CameraPosition> getCameraPositions(int position);

        public abstract String getMarkerTitle(int position, int i);

        public abstract boolean HasPois();

        public abstract String[] roadData();

        public abstract void showDialogPoi(LatLng latLng);
    }

    public static class Builder {
        private SupportMapFragment mapFragment;
        private ViewPager viewPager;
        private int position;
        private MultiAdapter adapter;
        private Callback callback;

        public Builder(Activity activity) {
        }

        public Builder mapFragment(SupportMapFragment mapFragment) {
            this.mapFragment = mapFragment;
            return this;
        }

        public Builder viewPager(ViewPager viewPager) {
            this.viewPager = viewPager;
            return this;
        }

        public Builder position(int position) {
            this.position = position;
            return this;
        }

        public Builder adapter(MultiAdapter adapter) {
            this.adapter = adapter;
            return this;
        }

        public Builder callback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public MapViewPager build() {
            return new MapViewPager(this);
        }
    }

    private final MultiAdapter adapter;
    private GoogleMap map;

    private MapViewPager(final Builder b) {
        adapter = b.adapter;
        b.viewPager.setAdapter(adapter);
        b.viewPager.setCurrentItem(b.position);
        b.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        b.mapFragment.getMapAsync(googleMap -> {
            map = googleMap;
            map.setOnMapLongClickListener(latLng -> {
                if (!adapter.HasPois())
                    adapter.showDialogPoi(latLng);
            });
            showPage(b.viewPager.getCurrentItem());
            if (b.callback != null)
                b.callback.onMapViewPagerReady();
        });
    }

    public GoogleMap getMap() {
        return map;
    }

    private void showPage(int position) {
        if (map == null)
            return;
        map.clear();
        List<CameraPosition> positions = adapter.getCameraPositions(position);
        if (positions == null || positions.isEmpty())
            return;
        for (int i = 0; i < positions.size(); i++)
            map.addMarker(new MarkerOptions().position(positions.get(i).target)
                    .title(adapter.getMarkerTitle(position, i)));
        map.moveCamera(CameraUpdateFactory.newCameraPosition(positions.get(0)));
    }
}
