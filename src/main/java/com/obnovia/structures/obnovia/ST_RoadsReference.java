/*
 * Holds one road reference: user, id, type, name, a roadReference string, a oneWay string, speed,
 * position, an update date and an is_updated string. Fields are filled by the eleven-argument
 * constructor or one by one through setters; nothing is validated.
 */
package com.obnovia.structures.obnovia;

public class ST_RoadsReference {

    public String user;
    public String id;
    public String type;
    public String name;
    public String roadReference;
    /**
     * oneWay and is_updated are strings rather than booleans, so callers compare their text; this
     * class defines no accepted values.
     */
    public String oneWay;
    /**
     * Speed and coordinates are doubles that stay 0.0 when built with the no-arg constructor and
     * never set.
     */
    public double speed;
    public double latitude;
    public double longitude;
    /**
     * update_date is plain text; nothing here parses it.
     */
    public String update_date;
    public String is_updated;

    public ST_RoadsReference(){}

    /**
     * getId/setId and getName/setName use camel case while the other accessors use get_/set_ with
     * the field name.
     */
    public String getId(){
        return id;
    }

    public String getName(){
        return name;
    }

    public String get_is_updated(){
        return is_updated;
    }

    public double get_latitude(){
        return latitude;
    }

    public double get_longitude(){
        return longitude;
    }

    public String get_oneWay(){
        return oneWay;
    }

    public String get_roadReference(){
        return roadReference;
    }

    public double get_speed(){
        return speed;
    }

    public String get_type(){
        return type;
    }

    public String get_update_date(){
        return update_date;
    }

    public String get_user(){
        return user;
    }

    public void setId(String id){
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void set_is_updated(String is_updated) {
        this.is_updated = is_updated;
    }

    public void set_latitude(double latitude) {
        this.latitude = latitude;
    }

    public void set_longitude(double longitude) {
        this.longitude = longitude;
    }

    public void set_oneWay(String oneWay){
        this.oneWay = oneWay;
    }

    public void set_roadReference(String roadReference) {
        this.roadReference = roadReference;
    }

    public void set_speed(double speed){
        this.speed = speed;
    }
    public void set_type(String type){
        this.type = type;
    }

    public void set_update_date(String update_date) {
        this.update_date = update_date;
    }

    public void set_user(String user) {
        this.user = user;
    }

    /**
     * Takes user first and id second, though it assigns id first; assignment order has no effect
     * since each statement writes a different field.
     */
    public ST_RoadsReference( String user,
            String id,
            String type,
            String name,
            String roadReference,
            String oneWay,
            double speed,
            double latitude,
            double longitude,
            String update_date,
            String is_updated) {

        this.id = id;
        this.user = user;
        this.type = type;
        this.name = name;
        this.roadReference = roadReference;
        this.oneWay = oneWay;
        this.speed = speed;
        this.latitude = latitude;
        this.longitude = longitude;
        this.update_date = update_date;
        this.is_updated = is_updated;

    }
}
