/*
 * Holds a latitude and longitude as two public doubles that callers may change after construction.
 */
package com.obnovia.structures.obnovia;

/**
 * A position handed back through a Callback.
 */
public class UserLoc {

    public double lat;
    public double lng;

    public UserLoc(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
