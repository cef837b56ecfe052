// Stand-in for play-services-maps' CameraUpdateFactory (the real library is not served by Maven).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate("newLatLng " + latLng, new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current, GoogleMap map) {
                return new CameraPosition(latLng, current.zoom, current.tilt, current.bearing);
            }
        });
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate("newLatLngZoom " + latLng + " " + zoom, new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current, GoogleMap map) {
                return new CameraPosition(latLng, zoom, current.tilt, current.bearing);
            }
        });
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate("zoomTo " + zoom, new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current, GoogleMap map) {
                return new CameraPosition(current.target, zoom, current.tilt, current.bearing);
            }
        });
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate("newCameraPosition " + cameraPosition, new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current, GoogleMap map) {
                return cameraPosition;
            }
        });
    }

    /**
     * Centres on the bounds with the largest zoom at which they fit in the map view less the
     * padding (in pixels) on every side; tilt and bearing go to 0.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate("newLatLngBounds " + bounds + " " + padding, new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current, GoogleMap map) {
                float zoom = current.zoom;
                // Before layout, the width and height come from the display. The real map throws
                // IllegalStateException instead. Padding that leaves no room keeps the current
                // zoom.
                double width = map.viewWidth() - 2.0 * padding;
                double height = map.viewHeight() - 2.0 * padding;
                if (width > 0 && height > 0) {
                    double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
                    if (lngSpan < 0) lngSpan += 360.0;
                    double fractionX = lngSpan / 360.0;
                    double fractionY = Projection.mercatorY(bounds.southwest.latitude)
                            - Projection.mercatorY(bounds.northeast.latitude);
                    double base = Projection.worldSize(0f, map.viewDensity());
                    double fit = Double.POSITIVE_INFINITY;
                    if (fractionX > 0) fit = Math.min(fit, width / (base * fractionX));
                    if (fractionY > 0) fit = Math.min(fit, height / (base * fractionY));
                    zoom = Double.isInfinite(fit) ? GoogleMap.MAX_ZOOM
                            : (float) (Math.log(fit) / Math.log(2.0));
                }
                return new CameraPosition(bounds.getCenter(), zoom, 0f, 0f);
            }
        });
    }
}
