// Stand-in for play-services-maps' GoogleMap (the real library is not served by Maven).
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A map that draws nothing: it keeps the markers, polylines and circles added to it and the
 * camera, and calls the camera and load listeners, so the code runs and a test can read them.
 * Camera animations end at once; their callback's onFinish is posted to the main looper.
 */
public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveCanceledListener {
        void onCameraMoveCanceled();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final MarkerHost markerHost = new MarkerHost();
    private int nextId;

    private View view;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private CancelableCallback pendingCallback;
    private Runnable pendingFinish;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapLoadedCallback onMapLoadedCallback;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnCameraMoveCanceledListener onCameraMoveCanceledListener;
    private OnCameraIdleListener onCameraIdleListener;
    private final Runnable cameraIdle = new Runnable() {
        @Override
        public void run() {
            if (onCameraIdleListener != null) {
                onCameraIdleListener.onCameraIdle();
            }
        }
    };
    private Marker infoWindowMarker;
    private View infoWindowView;

    GoogleMap() {
    }

    /** The map fragment hands its view here once made, and null when it is gone. */
    void attachView(View view) {
        this.view = view;
    }

    // ---- objects on the map

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + (nextId++), options, markerHost);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        final Polyline[] made = new Polyline[1];
        made[0] = new Polyline(options, new Runnable() {
            @Override
            public void run() {
                polylines.remove(made[0]);
            }
        });
        polylines.add(made[0]);
        return made[0];
    }

    public Circle addCircle(CircleOptions options) {
        final Circle[] made = new Circle[1];
        made[0] = new Circle(options, new Runnable() {
            @Override
            public void run() {
                circles.remove(made[0]);
            }
        });
        circles.add(made[0]);
        return made[0];
    }

    /** Removes every marker, polyline and circle. */
    public void clear() {
        closeInfoWindow();
        markers.clear();
        polylines.clear();
        circles.clear();
    }

    /** The markers now on the map, oldest first. */
    public List<Marker> getMarkers() {
        // The real GoogleMap has no such getters; they let a test read what was added. Each call
        // copies the list, so a list already returned does not change when objects are added or
        // removed later.
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** The polylines now on the map, oldest first. */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    /** The circles now on the map, oldest first. */
    public List<Circle> getCircles() {
        return Collections.unmodifiableList(new ArrayList<>(circles));
    }

    // ---- camera

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        camera = limit(update.apply(camera, this));
        cameraMoved();
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /**
     * Moves at once; a callback gets onFinish posted to the main looper, or onCancel when another
     * camera move comes first.
     */
    public void animateCamera(CameraUpdate update, final CancelableCallback callback) {
        cancelAnimation();
        camera = limit(update.apply(camera, this));
        cameraMoved();
        if (callback != null) {
            pendingCallback = callback;
            pendingFinish = new Runnable() {
                @Override
                public void run() {
                    pendingCallback = null;
                    pendingFinish = null;
                    callback.onFinish();
                }
            };
            handler.post(pendingFinish);
        }
    }

    public Projection getProjection() {
        return new Projection(camera, viewWidth(), viewHeight(), viewDensity());
    }

    private void cancelAnimation() {
        // Only an animation given a callback counts as running, so onCameraMoveCanceled fires only
        // then. The real map fires it for any interrupted camera animation.
        if (pendingCallback != null) {
            CancelableCallback callback = pendingCallback;
            handler.removeCallbacks(pendingFinish);
            pendingCallback = null;
            pendingFinish = null;
            callback.onCancel();
            if (onCameraMoveCanceledListener != null) {
                onCameraMoveCanceledListener.onCameraMoveCanceled();
            }
        }
    }

    /** A move made by the app: started and moved at once, idle posted to the main looper. */
    private void cameraMoved() {
        if (onCameraMoveStartedListener != null) {
            onCameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        }
        if (onCameraMoveListener != null) {
            onCameraMoveListener.onCameraMove();
        }
        handler.removeCallbacks(cameraIdle);
        handler.post(cameraIdle);
    }

    private static CameraPosition limit(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        float tilt = Math.max(0f, Math.min(90f, position.tilt));
        float bearing = ((position.bearing % 360f) + 360f) % 360f;
        if (zoom == position.zoom && tilt == position.tilt && bearing == position.bearing) {
            return position;
        }
        return new CameraPosition(position.target, zoom, tilt, bearing);
    }

    int viewWidth() {
        return view != null && view.getWidth() > 0 ? view.getWidth() : metrics().widthPixels;
    }

    int viewHeight() {
        return view != null && view.getHeight() > 0 ? view.getHeight() : metrics().heightPixels;
    }

    float viewDensity() {
        return metrics().density;
    }

    private DisplayMetrics metrics() {
        return view != null ? view.getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
    }

    // ---- look

    /** Returns false when the style's text is not a JSON array of style rules. */
    public boolean setMapStyle(MapStyleOptions style) {
        if (style != null) {
            try {
                new JSONArray(style.getJson());
            } catch (JSONException e) {
                return false;
            }
        }
        return true;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // Nothing is drawn, so the map type, the location layer, the buildings and the padding change nothing.
    public void setMapType(int type) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setBuildingsEnabled(boolean enabled) {
    }

    public void setPadding(int left, int top, int right, int bottom) {
    }

    // ---- listeners

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    // Nothing is drawn to long-press or tap, so these two are never called.
    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    /**
     * The stand-in has loaded once the objects set so far are kept, so the callback is posted to
     * the main looper; setting another one before it runs replaces it.
     */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onMapLoadedCallback == callback) {
                        callback.onMapLoaded();
                    }
                }
            });
        }
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener listener) {
        onCameraMoveCanceledListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    // ---- a user's tap

    /**
     * A tap on a marker as the map handles it by default: the camera moves to the marker and its
     * info window opens.
     */
    public void clickMarker(Marker marker) {
        // clickMarker and getInfoWindowView are not in the real GoogleMap. Here they stand in for
        // a user's tap and for the drawn info window. With no view attached, a default window
        // still counts as open, but its view is null.
        if (!markers.contains(marker)) {
            throw new IllegalArgumentException(marker + " is not on this map");
        }
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        marker.showInfoWindow();
    }

    /** The view the open info window shows (from the adapter, else title and snippet), or null. */
    public View getInfoWindowView() {
        return infoWindowView;
    }

    private void closeInfoWindow() {
        infoWindowMarker = null;
        infoWindowView = null;
    }

    private final class MarkerHost implements Marker.Host {
        @Override
        public void removeMarker(Marker marker) {
            if (marker == infoWindowMarker) {
                closeInfoWindow();
            }
            markers.remove(marker);
        }

        @Override
        public void showInfoWindow(Marker marker) {
            if (!markers.contains(marker) || !marker.isVisible()) {
                return;
            }
            View shown = null;
            if (infoWindowAdapter != null) {
                shown = infoWindowAdapter.getInfoWindow(marker);
                if (shown == null) {
                    shown = infoWindowAdapter.getInfoContents(marker);
                }
            }
            if (shown == null) {
                // The default window shows title and snippet; without a title there is none.
                if (marker.getTitle() == null) {
                    return;
                }
                if (view != null) {
                    TextView text = new TextView(view.getContext());
                    text.setText(marker.getSnippet() == null ? marker.getTitle()
                            : marker.getTitle() + "\n" + marker.getSnippet());
                    shown = text;
                }
            }
            infoWindowMarker = marker;
            infoWindowView = shown;
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (marker == infoWindowMarker) {
                closeInfoWindow();
            }
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return marker == infoWindowMarker;
        }
    }
}
