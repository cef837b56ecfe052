/*
 * Holds a point of interest tied to a user's trip: id, trip number, time, position, a free data
 * string, a type and an evaluation. It can travel between Android components as a Parcelable.
 * writeToParcel flattens the fields into a Parcel, and the Parcel constructor, reached through
 * CREATOR, reads them back in the same sequence, so the two methods must stay aligned field for
 * field.
 */
package com.obnovia.structures.obnovia;

import android.os.Parcel;
import android.os.Parcelable;

public class ST_Viajes_Pois implements Parcelable {


    // property help variables
    public String _id;
    public String _user, _tripNumber,_time,_data,_type;
    public double _latitud, _longitud;
    /**
     * _evaluation is a boxed Double that the no-argument constructor leaves null. Both
     * get_evaluation and writeToParcel unbox it, so either call throws NullPointerException until
     * a value is set.
     */
    public Double _evaluation;

    public ST_Viajes_Pois(){}

    public ST_Viajes_Pois(String id,String user, String tripNumber, String time,double latitud, double longitud,String data,String type,double evaluation){
        this._id=id;
    	this._user=user;
    	this._tripNumber=tripNumber;
    	this._time=time;
    	this._latitud=latitud;
    	this._longitud=longitud;
    	this._data=data;
    	this._type=type;
    	this._evaluation=evaluation;
    }

    //Implement the parcelable methods
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is id, user, tripNumber, time, latitude, longitude, data, type,
        // evaluation, and the Parcel constructor reads in exactly this order. A field moved or
        // added on only one side would send every later value into the wrong field.
        dest.writeString(this._id);
        dest.writeString(this._user);
        dest.writeString(this._tripNumber);
        dest.writeString(this._time);
        dest.writeDouble(this._latitud);
        dest.writeDouble(this._longitud);
        dest.writeString(this._data);
        dest.writeString(this._type);
        dest.writeDouble(this._evaluation);
    }

    public static final Parcelable.Creator<ST_Viajes_Pois> CREATOR
            = new Parcelable.Creator<ST_Viajes_Pois>() {
        // Android uses the static CREATOR to rebuild instances: createFromParcel delegates to the
        // Parcel constructor, and newArray returns an array of nulls of the requested size.
        public ST_Viajes_Pois createFromParcel(Parcel in) {
            return new ST_Viajes_Pois(in);
        }

        public ST_Viajes_Pois[] newArray(int size) {
            return new ST_Viajes_Pois[size];
        }
    };

    public ST_Viajes_Pois(Parcel in) {
        this._id=in.readString();
        this._user=in.readString();
        this._tripNumber=in.readString();
        this._time=in.readString();
        this._latitud=in.readDouble();
        this._longitud=in.readDouble();
        this._data=in.readString();
        this._type=in.readString();
        this._evaluation=in.readDouble();
    }





    //Getting id
    public String getId(){
        return this._id;
    }

     // seting id
    public void setId(String id){
    	_id = id;
    }

    //Getting property property
    public String getUser(){
        return this._user;
    }

    // setting property
    public void setUser(String user){
    	_user = user;
    }

    //Getting latitud
    public double get_latitud(){
        return this._latitud;
    }

    // seting latitud
    public void set_latitud(double latitud){
    	_latitud = latitud;
    }

    //Getting longitud
    public double get_longitud(){
        return this._longitud;
    }

    // seting longitud
    public void set_longitud(double longitud){
    	_longitud = longitud;
    }   
    
    //Getting _data
    public String get_data(){
        return this._data;
    }

    // seting _data
    public void set_data(String data){
    	_data = data;
    }

    //Getting _time
    public String get_time(){
        return this._time;
    }

    // seting _time
    public void set_time(String time){
    	_time = time;
    }

    //Getting _type
    public String get_type(){
        return this._type;
    }

    // seting _type
    public void set_type(String type){
    	_type = type;
    }
    
    //Getting _tripNumber
    public String get_tripNumber(){
        return this._tripNumber;
    }

    // seting _tripNumber
    public void set_tripNumber(String tripNumber){
    	_tripNumber = tripNumber;
    } 
    
    //Getting  _evaluation
    public double get_evaluation(){
        return this._evaluation;
    }

    // seting  _evaluation
    public void set_evaluation(double evaluation){
    	_evaluation = evaluation;
    } 
    
}
