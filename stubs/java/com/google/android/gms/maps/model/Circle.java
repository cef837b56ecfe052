// Stand-in for play-services-maps' Circle (the real library is not served by Maven).
package com.google.android.gms.maps.model;

/**
 * A circle the stand-in GoogleMap keeps; remove hands back to the map that made it.
 */
public final class Circle {

    private final Runnable remover;
    private final double radius;

    public Circle(CircleOptions options, Runnable remover) {
        if (options.getCenter() == null) {
            throw new NullPointerException("center must not be null.");
        }
        this.remover = remover;
        this.radius = options.getRadius();
    }

    public double getRadius() {
        return radius;
    }

    public void remove() {
        remover.run();
    }
}
