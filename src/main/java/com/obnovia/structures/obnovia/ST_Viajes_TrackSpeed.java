/*
 * Holds one speed sample of a track: a time string, the speed, a speed limit and the acceleration.
 * The four-argument constructor fills these values, and the setters change them one at a time.
 */
package com.obnovia.structures.obnovia;

public class ST_Viajes_TrackSpeed {


    // property help variables
    public int id;
    public String _time;
    public double _speed,_limitspeed,_aceleration;

    public ST_Viajes_TrackSpeed(){}

    public ST_Viajes_TrackSpeed(String time,double speed,double limitspeed,double aceleration){
    	this._time=time;
    	this._speed=speed;
    	this._limitspeed=limitspeed;
    	this._aceleration=aceleration;
    	// id is fixed at 0 and has no setter, so only a direct write to the public field changes
    	// what getId returns, widened from int to long.
    	this.id=0;
    }
    // getting ID
    public long getId(){
        return this.id;
    }


    //Getting property property
    public String getTime(){
        return this._time;
    }

    // setting property
    public void setTime(String time){
    	_time = time;
    }

    //Getting property property
    public double getAceleration(){
        return this._aceleration;
    }

    // setting property
    public void setAceleration(double aceleration){
    	_aceleration = aceleration;
    }

    //Getting property property
    public double getSpeed(){
        return this._speed;
    }

    // setting property
    public void setSpeed(double speed){
    	_speed = speed;
    }
    
  //Getting property
    public double getLimitSpeed(){
        return this._limitspeed;
    }

    // setting property
    public void setLimitSpeed(double limitspeed){
    	_limitspeed = limitspeed;
    }
}
