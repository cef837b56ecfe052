// Stand-in for play-services-maps' Marker (the real library is not served by Maven).
package com.google.android.gms.maps.model;

/**
 * A marker the stand-in GoogleMap keeps. Its state is what was set on it; remove and the info
 * window go through the map that made it.
 */
public final class Marker {

    /** The map side of a marker; the stand-in GoogleMap implements it. */
    public interface Host {
        void removeMarker(Marker marker);

        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);
    }

    private final String id;
    private final Host host;
    private LatLng position;
    private String title;
    private String snippet;
    private boolean visible;
    private Object tag;
    private float rotation;

    public Marker(String id, MarkerOptions options, Host host) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("Position of the marker must not be null.");
        }
        this.id = id;
        this.host = host;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.visible = options.isVisible();
        this.rotation = options.getRotation();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    // Nothing is drawn, so the icon, flatness, anchor and alpha change nothing.
    public void setIcon(BitmapDescriptor icon) {
    }

    public void setFlat(boolean flat) {
    }

    public boolean isVisible() {
        return visible;
    }

    public void setAnchor(float u, float v) {
    }

    public void setAlpha(float alpha) {
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        host.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return host.isInfoWindowShown(this);
    }

    public void remove() {
        host.removeMarker(this);
    }

    @Override
    public String toString() {
        return "Marker{" + id + ", " + position + ", title=" + title + "}";
    }
}
