/*
 * Describes a user's car both as an object and as the tbl_car table. The COLUMN_ constants name
 * the columns, CREATE_TABLE joins them into the statement that creates the table, and the fields
 * and accessors carry one row's values. Dates, mileage and identifiers are all held as text, so no
 * format is checked here. Accessor names use underscores while the fields use camelCase, and
 * several column names differ from the field names, so reading and writing rows depends on code
 * that pairs them explicitly.
 */
package com.obnovia.structures.obnovia;

public class ST_CarModel {

    public static final String TABLE_NAME = "tbl_car";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_GOOGLE_ID = "google_id";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PHONE = "phone";
    public static final String COLUMN_VEHICLE = "vehicle_model";
    public static final String COLUMN_MODEL = "model";
    public static final String COLUMN_PLATE_NUMBER = "plate_number";
    public static final String COLUMN_NUMBER_OF_KILOMETER = "number_kilometer";
    public static final String COLUMN_VIN_NUMBER = "vin_number";
    public static final String COLUMN_INSURANCE_COMPANY = "insurance_company";
    public static final String COLUMN_POLIZA = "poliza";
    public static final String COLUMN_DATE_RENEW = "date_renew";
    public static final String COLUMN_DATE_PASS_ITV = "date_pass_itv";
    public static final String COLUMN_DATE_CARNET = "date_carnet";
    /**
     * Of these two picture constants, only COLUMN_PICTURE_URL is used in CREATE_TABLE.
     */
    public static final String COLUMN_PICTURE_URL = "picture_url";
    public static final String COLUMN_DEVICE_MAC = "device_mac";
    public static final String COLUMN_PICTURE_CAR_URL = "picture_car_url";
    public static final String COLUMN_CAR_ID = "car_id";
    public static final String COLUMN_FAVORITE = "favorite";

    public String userName;
    public String email;
    public String vehicleModel;
    public String model;
    public String plateNumber;
    public String vinNumber;
    public String numberOfKilometers;
    public String insuranceCompanyName;
    public String dateRenewDrivingInsurance;
    public String dateCarnet;
    public String datePassItv;
    public String deviceMac;
    public String pictureCarUrl;
    public String phoneNumber;
    /**
     * Defaults to 0. The full constructor assigns neither this field nor googleId or carId, so
     * they are set only through their setters or the public fields.
     */
    public int id;
    public String googleId;
    public String poliza;
    public String carId;
    /**
     * Being primitive, it starts false, and getFavorite boxes it into a Boolean that is never
     * null.
     */
    public boolean favorite;




    /**
     * Joins to "CREATE TABLE tbl_car(id INTEGER PRIMARY KEY ,email TEXT ,name TEXT, ... ,phone
     * TEXT, favorite BOOLEAN)". Each fragment ends with the comma that separates it from the next
     * column, so dropping one would fuse two column definitions. id is the only key, so several
     * rows may share an email.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY ,"
            + COLUMN_EMAIL + " TEXT ,"
            + COLUMN_NAME + " TEXT,"
            + COLUMN_VEHICLE + " TEXT,"
            + COLUMN_MODEL + " TEXT,"
            + COLUMN_PLATE_NUMBER + " TEXT,"
            + COLUMN_NUMBER_OF_KILOMETER + " TEXT,"
            + COLUMN_VIN_NUMBER + " TEXT,"
            + COLUMN_INSURANCE_COMPANY + " TEXT,"
            + COLUMN_POLIZA + " TEXT,"
            + COLUMN_DATE_RENEW + " TEXT,"
            + COLUMN_DATE_PASS_ITV + " TEXT,"
            + COLUMN_DATE_CARNET + " TEXT,"
            + COLUMN_PICTURE_URL + " TEXT,"
            + COLUMN_DEVICE_MAC + " TEXT,"
            + COLUMN_CAR_ID + " TEXT,"
            + COLUMN_GOOGLE_ID + " TEXT,"
            + COLUMN_PHONE + " TEXT, "
            + COLUMN_FAVORITE + " BOOLEAN" + ")";





    /**
     * Leaves every String null, id 0 and favorite false.
     */
    public ST_CarModel() {
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Returns vehicleModel; getters and setters in this style map an underscore name onto the
     * camelCase field.
     */
    public String getVehicle_model() {
        return vehicleModel;
    }


    public String getModel() {
        return model;
    }

    public String getPlate_number() {
        return plateNumber;
    }

    public String getNumber_of_kilometers() {
        return numberOfKilometers;
    }

    public String getVin_number() {
        return vinNumber;
    }

    public String getInsurance_company_name() {
        return insuranceCompanyName;
    }

    public String getDate_renew_driving_insurance() {
        return dateRenewDrivingInsurance;
    }

    public String getDate_carnet() {
        return dateCarnet;
    }

    public String getDate_pass_itv() {
        return datePassItv;
    }

    public String getPicture_car_url() {
        return pictureCarUrl;
    }

    public String getDevice_mac() {
        return deviceMac;
    }

    /**
     * Spelled with a capital ID; returns 0 until setID or the public field assigns it.
     */
    public int getID() {
        return id;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPoliza() {
        return poliza;
    }

    public void setPoliza(String poliza) {
        this.poliza = poliza;
    }

    public String getGoogleId() {
        return googleId;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    public void setID(int id) {
        this.id = id;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setVehicle_model(String vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setPlate_number(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    /**
     * Stores into numberOfKilometers as text, so "120000 km" and "120000" are both accepted
     * unchanged.
     */
    public void setNumber_of_kilometers(String numberKilometers) {
        this.numberOfKilometers = numberKilometers;
    }

    public void setVin_number(String vinNumber) {
        this.vinNumber = vinNumber;
    }

    public void setInsurance_company_name(String insuranceCompanyName) {
        this.insuranceCompanyName = insuranceCompanyName;
    }

    public void setDate_renew_driving_insurance(String dateRenew) {
        this.dateRenewDrivingInsurance = dateRenew;
    }

    public void setDate_carnet(String dateCarnet) {
        this.dateCarnet = dateCarnet;
    }

    public void setDate_pass_itv(String datePassItv) {
        this.datePassItv = datePassItv;
    }

    public void setPicture_car_url(String pictureCarUrl){
        this.pictureCarUrl = pictureCarUrl;
    }

    public void setDevice_mac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * The return type is a boxed Boolean although the field is primitive, so the result is never
     * null.
     */
    public Boolean getFavorite() {
        return favorite;
    }

    /**
     * Parameters go userName, email, phone, vehicleModel, model, plate, kilometers, VIN, insurance
     * company, renewal date, poliza, ITV date, carnet date, picture URL, MAC, favorite. Swapping
     * two adjacent String arguments still compiles, so the order has to be checked by hand. id,
     * googleId and carId keep their defaults and need setID, setGoogleId and setCarId.
     */
    public ST_CarModel(String userName, String email, String phonNumber, String vehicleModel, String model,
    String plateNumber, String numberOfKilometers, String vinNumber, String insuranceCompanyName, String dateRenew, String poliza,  String datePassItv,
    String dateCarnet, String pictureCarUrl,String deviceMac,  boolean favorite) {
             this.userName = userName;
             this.email = email;
             this.vehicleModel = vehicleModel;
             // phonNumber, the third argument, goes into phoneNumber.
             this.phoneNumber = phonNumber;
             this.vinNumber = vinNumber;
             this.model = model;
             this.plateNumber = plateNumber;
             this.numberOfKilometers = numberOfKilometers;
             this.insuranceCompanyName = insuranceCompanyName;
             this.dateRenewDrivingInsurance = dateRenew;
             this.datePassItv = datePassItv;
             this.dateCarnet = dateCarnet;
             this.pictureCarUrl = pictureCarUrl;
             this.deviceMac = deviceMac;
             this.favorite = favorite;
             this.poliza = poliza;


    }
}
