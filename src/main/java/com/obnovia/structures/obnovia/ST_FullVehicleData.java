/*
 * Carries a vehicle description as five strings, each readable and writable through a
 * getter/setter pair or directly, since the fields are public; no value is checked.
 */
package com.obnovia.structures.obnovia;

public class ST_FullVehicleData {

    public String make;
    public String carModel;
    public String carType;
    public String fuel;
    /**
     * Kept as a String, so any numeric use needs parsing by the caller.
     */
    public String cc;



    public String getCC(){
        return cc;
    }

    public String getCarModel(){
        return carModel;
    }

    public String getCarType(){
        return carType;
    }

    public String getMake(){
        return make;
    }

    public String getfuel(){
        return fuel;
    }



    public void setCC(String cc){
        this.cc = cc;
    }

    public void setCarModel(String carModel){
        this.carModel = carModel;
    }

    public void setCarType(String carType){
        this.carType = carType;
    }

    public void setMake(String make){
        this.make = make;
    }

    public void setfuel(String fuel){
        this.fuel = fuel;
    }

}
