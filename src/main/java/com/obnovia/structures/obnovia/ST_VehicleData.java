/*
 * Carries descriptive data for one vehicle in five public String fields with getter/setter pairs,
 * and no value is checked; cc is held as text, not a number, and the accessors getCC and getfuel
 * do not follow the field names' casing.
 */
package com.obnovia.structures.obnovia;

public class ST_VehicleData {

    public String carType;
    public String make;
    public String carModel;
    public String cc;
    public String fuel;

    public String getCarType() {
        return carType;
    }

    public void setCarType(String car_type) {
        this.carType = car_type;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String car_model) {
        this.carModel = car_model;
    }

    public String getCC() {
        return cc;
    }

    public void setCC(String cc) {
        this.cc = cc;
    }

    public String getfuel() {
        return fuel;
    }

    public void setfuel(String fuel) {
        this.fuel = fuel;
    }
}
