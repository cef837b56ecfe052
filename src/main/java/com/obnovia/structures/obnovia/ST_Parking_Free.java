/*
 * Records where and when a vehicle was parked: a time string, latitude, longitude and a vehicle
 * string, set through the four-argument constructor or the set_ methods.
 */
package com.obnovia.structures.obnovia;

public class ST_Parking_Free {

    /**
     * Stored as text; this class does not parse it into a time value.
     */
    public String timeParking;
    public double latitude;
    public double longitude;
    public String vehicle;

    /**
     * Leaves both strings null and both coordinates at 0.0 until the setters run.
     */
    public ST_Parking_Free(){}

    public double get_latitude(){
        return latitude;
    }

    public double get_longitude(){
        return longitude;
    }

    public String get_timeParking(){
        return timeParking;
    }

    public String get_vehicle(){
        return vehicle;
    }

    public void set_latitude(double latitude){
        this.latitude = latitude;
    }

    public void set_longitude(double longitude){
        this.longitude = longitude;
    }

    public void set_timeParking(String timeParking){
        this.timeParking = timeParking;
    }

    public void set_vehicle(String vehicle){
        this.vehicle = vehicle;
    }

    public ST_Parking_Free(String timeParking, double latitude, double longitude, String vehicle) {

        this.timeParking = timeParking;
        this.latitude = latitude;
        this.longitude = longitude;
        this.vehicle = vehicle;

    }
}
