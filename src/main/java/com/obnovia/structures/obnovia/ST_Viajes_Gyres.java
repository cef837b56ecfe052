/*
 * Records one turn-related point of a trip: direction, time, speed and speed limit, an event
 * string, a position and a criteria flag. The no-argument constructor gives a zeroed record with
 * an empty event string, and the nine-argument constructor fills every field. The setters then
 * change single values.
 */
package com.obnovia.structures.obnovia;

public class ST_Viajes_Gyres {

    // property help variables
    public int _id,_flag_criteria;
    /**
     * Direction, time, speed and limit are float, which is narrower than the double positions, so
     * values from double sources must be cast and can lose precision.
     */
    public float _direction, _time, _velocidad,_speedlimit;
    public String _evento;
    public Double _latitud, _longitud;

    public ST_Viajes_Gyres(){
    	this._id=0;
    	this._direction=0;
    	this._velocidad=0;
    	// Positions are boxed Double values, so they are set to 0.0 explicitly here; if they were
    	// left null, getLatitud and getLongitud would throw NullPointerException when unboxing.
    	// _time and _speedlimit are not assigned here and keep the float default of 0.
    	this._longitud=0.0;
    	this._latitud=0.0;
    	this._flag_criteria=0;
    	this._evento="";
    }

    public ST_Viajes_Gyres(int id,float direction, float time, float velocidad,float speedlimit, String evento,double latitud, double longitud, int flag_criteria){
        this._id=id;
    	this._evento=evento;
    	this._direction=direction;
    	this._time=time;
    	this._velocidad=velocidad;
    	this._speedlimit=speedlimit;
    	this._longitud=longitud;
    	this._latitud=latitud;
    	this._flag_criteria=flag_criteria;
    }
    // getting ID
    public long getId(){
        return this._id;
    }



    //Getting 
    public float getDirection(){
        return this._direction;
    }

    // seting 
    public void setDirection(float direction){
    	_direction = direction;
    }
    

    // setting id
    public void setId(int id){
    	_id = id;
    }
 

    //Getting
    public float getTime(){
        return this._time;
    }

    // seting
    public void setTime(float time){
    	_time = time;
    }

    //Getting 
    public float getVelocidad(){
        return this._velocidad;
    }

    // seting 
    public void setVelocidad(float velocidad){
    	_velocidad = velocidad;
    }
    

    //Getting 
    public float getSpeedlimit(){
        return this._speedlimit;
    }

    // setting
    public void setSpeedlimit(float speedlimit){
    	_speedlimit = speedlimit;
    }
   
    //Getting 
    public String getEvento(){
        return this._evento;
    }

    // setting 
    public void setEvento(String evento){
    	_evento = evento;
    }

    //Getting 
    public double getLatitud(){
        return this._latitud;
    }

    // setting 
    public void setLatitud(double latitud){
    	_latitud = latitud;
    }
    
    //Getting 
    public double getLongitud(){
        return this._longitud;
    }

    // setting 
    public void setLongitud(double longitud){
    	_longitud = longitud;
    }
    
    //Getting 
    public int getFlagCriteria(){
        return this._flag_criteria;
    }

    // setting 
    public void setFlagCriteria(int flag_criteria){
    	_flag_criteria = flag_criteria;
    }
    
}
