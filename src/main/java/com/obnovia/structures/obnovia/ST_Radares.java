/*
 * Describes one radar point: id, position, a distance, a description, two rumbo/ang pairs and a
 * speed text. It can be built empty and filled by setters, or by one of two full constructors that
 * differ only in whether ID is passed; neither sets distance, which only set_Distance fills.
 */
package com.obnovia.structures.obnovia;

public class ST_Radares {

    public int ID;
    public double lat;
    public double lng;
    /**
     * Not set by any constructor; stays 0.0 until set_Distance is called, so read it only after
     * that.
     */
    public double distance;
    public String description;
    public int rumbo1;
    public int rumbo2;
    public int ang1;
    public int ang2;
    /**
     * Speed is held as a String, not a number.
     */
    public String velocidad;

    public ST_Radares() {

    }

    public double getDistance() {
        return distance;
    }

    public int getID() {
        return ID;
    }

    public int getRumbo1() {
        return rumbo1;
    }

    public int getRumbo2() {
        return rumbo2;
    }

    public int getang1() {
        return ang1;
    }

    public int getang2() {
        return ang2;
    }

    public String getdescription() {
        return description;
    }

    public double getlat() {
        return lat;
    }

    public double getlng() {
        return lng;
    }

    public String getvelocidad() {
        return velocidad;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setRumbo1(int rumbo1) {
        this.rumbo1 = rumbo1;
    }

    public void setRumbo2(int rumbo2) {
        this.rumbo2 = rumbo2;
    }

    /**
     * Named set_Distance while its getter is getDistance.
     */
    public void set_Distance(double distance) {
        this.distance = distance;
    }

    public void setang1(int ang1) {
        this.ang1 = ang1;
    }

    public void setang2(int ang2) {
        this.ang2 = ang2;
    }

    public void setdescription(String description) {
        this.description = description;
    }

    public void setlat(double lat) {
        this.lat = lat;
    }

    public void setlng(double lng) {
        this.lng = lng;
    }

    public void setvelocidad(String velocidad) {
        this.velocidad = velocidad;
    }

    /**
     * Takes the pairs interleaved as rumbo1, ang1, rumbo2, ang2, not in field declaration order.
     */
    public ST_Radares(int ID, double lat, double lng, String description, String velocidad, int rumbo1, int ang1, int rumbo2, int ang2) {
        this.ID = ID;
        this.lat = lat;
        this.lng = lng;
        this.description = description;
        this.velocidad = velocidad;
        this.rumbo1 = rumbo1;
        this.ang1 = ang1;
        this.rumbo2 = rumbo2;
        this.ang2 = ang2;

    }

    /**
     * Same as the constructor above without ID, which therefore stays 0; callers needing a real ID
     * must call setID afterwards.
     */
    public ST_Radares(double lat, double lng, String description, String speed, int rumbo1, int ang1, int rumbo2, int ang2) {

        this.lat = lat;
        this.lng = lng;
        this.description = description;
        this.velocidad = speed;
        this.rumbo1 = rumbo1;
        this.ang1 = ang1;
        this.rumbo2 = rumbo2;
        this.ang2 = ang2;

    }
}
