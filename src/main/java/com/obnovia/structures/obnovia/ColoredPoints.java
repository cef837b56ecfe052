/*
 * Pairs a map coordinate with an int color so that a point and the color it is drawn in travel
 * together.
 */
package com.obnovia.structures.obnovia;

import com.google.android.gms.maps.model.LatLng;

public class ColoredPoints
{

    public LatLng coords;
    public int color;

    public ColoredPoints(LatLng coords, int color)
    {
        this.coords = coords;
        this.color = color;
    }
}
