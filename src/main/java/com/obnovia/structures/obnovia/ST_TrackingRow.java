/*
 * Holds one sample of a vehicle track as a plain mutable record: position, motion readings, an
 * event tag and synchronization bookkeeping. Each value can be reached both as a public field and
 * through a getter/setter pair. There is no constructor, so a fresh instance has syncDate and
 * every String field null and 0 in every numeric field until callers fill them in. Nothing is
 * validated or derived here, and every setter stores its argument as given, so any range or unit
 * rule belongs to the code that fills or reads the row.
 */
package com.obnovia.structures.obnovia;

import java.util.Date;

public class ST_TrackingRow {

    /**
     * Every field is public, so code may write the fields directly instead of using the setters;
     * the accessors add no checks, so both routes leave the same state.
     */
    public String user;
    public String carId;
    public String trackNumber;
    public String time;
    public double latitude;
    public double longitude;
    public double speed;
    public double limitSpeed;
    public double calcDistance;
    public double acceleration;
    public double accuracy;
    public double altitude;
    /**
     * The satellites value is stored as a double rather than an int, so readers that need a whole
     * number have to convert it.
     */
    public double satellites;
    public double angle;
    public double gForce;
    public double bearing;
    public String event;
    public int flagCriteria;
    public String description;
    public int sequence;

    public String poi ;
    public double syncId;
    /**
     * setSyncDate stores the caller's Date reference as is, so later changes made through the
     * caller's handle to that Date object also show up in this row.
     */
    public Date syncDate;
    public double idLocal;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Accessor names do not always match field names: getCarID/setCarID reach carId,
     * getLimitspeed/setLimitspeed reach limitSpeed, getAceleration/setAceleration reach
     * acceleration and getGforce/setGforce reach gForce, so a search by field name will not find
     * them.
     */
    public String getCarID() {
        return carId;
    }

    public void setCarID(String idCar) {
        this.carId = idCar;
    }

    public String getTrackNumber() {
        return trackNumber;
    }

    public void setTrackNumber(String idTrack) {
        this.trackNumber = idTrack;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitud) {
        this.longitude = longitud;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getLimitspeed() {
        return limitSpeed;
    }

    public void setLimitspeed(double limitspeed) {
        this.limitSpeed = limitspeed;
    }

    public double getCalcDistance() {
        return calcDistance;
    }

    public void setCalcDistance(double distance) {
        this.calcDistance = distance;
    }

    public double getAceleration() {
        return acceleration;
    }

    public void setAceleration(double acceleration) {
        this.acceleration = acceleration;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public double getSatellites() {
        return satellites;
    }

    public void setSatellites(double satellites) {
        this.satellites = satellites;
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public double getGforce() {
        return gForce;
    }

    public void setGforce(double gforce) {
        this.gForce = gforce;
    }

    public double getBearing() {
        return bearing;
    }

    public void setBearing(double bearing) {
        this.bearing = bearing;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public int getFlagCriteria() {
        return flagCriteria;
    }

    public void setFlagCriteria(int flagCriteria) {
        this.flagCriteria = flagCriteria;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getPoi() {
        return poi;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public double getSyncId() {
        return syncId;
    }

    public void setSyncId(double syncId) {
        this.syncId = syncId;
    }

    public Date getSyncDate() {
        return syncDate;
    }

    public void setSyncDate(Date syncDate) {
        this.syncDate = syncDate;
    }

    public double getIdLocal() {
        return idLocal;
    }

    public void setIdLocal(double idLocal) {
        this.idLocal = idLocal;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
