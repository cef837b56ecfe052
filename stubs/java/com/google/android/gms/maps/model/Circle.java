// Stand-in for play-services-maps' Circle (the real library is not served by Maven).
package com.google.android.gms.maps.model;

/**
 * A circle the stand-in GoogleMap keeps; remove hands back to the map that made it.
 */
public final class Circle {

    private final String id;
    private final Runnable remover;
    private final LatLng center;
    private final double radius;
    private final int fillColor;
    private final int strokeColor;
    private final float strokeWidth;

    public Circle(String id, CircleOptions options, Runnable remover) {
        if (options.getCenter() == null) {
            throw new NullPointerException("center must not be null.");
        }
        this.id = id;
        this.remover = remover;
        this.center = options.getCenter();
        this.radius = options.getRadius();
        this.fillColor = options.getFillColor();
        this.strokeColor = options.getStrokeColor();
        this.strokeWidth = options.getStrokeWidth();
    }

    public String getId() {
        return id;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void remove() {
        remover.run();
    }
}
