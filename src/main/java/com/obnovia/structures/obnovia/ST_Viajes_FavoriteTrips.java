/*
 * Describes one trip a user marked as a favorite: trip number, start and stop times, addresses and
 * countries, up to three photo strings, a comment, the distance and a rating. Values come in
 * through the fourteen-argument constructor or the setters and leave through the getters, and
 * nothing is computed or checked. Times are stored as strings, so any ordering or arithmetic on
 * them is left to the caller.
 */
package com.obnovia.structures.obnovia;

public class ST_Viajes_FavoriteTrips {

    


    // property help variables
    public long _id;
    /**
     * The stop time uses the lowercase field _stoptime, with accessors get_stoptime and
     * set_stoptime, unlike the camel-cased _startTime.
     */
    public String _user, _tripNumber, _startTime, _stoptime, _startAddress, _stopAddress, _startCountry, _stopCountry, _photo_1,_photo_2,_photo_3,_comments;
    /**
     * Distance and rating are boxed Double values, which the no-argument constructor leaves null.
     * get_tripDistance and get_evaluationTrip unbox on return, so calling either before a value is
     * set throws NullPointerException.
     */
    public Double _evaluationTrip, _tripDistance;

    public ST_Viajes_FavoriteTrips(){}

    public ST_Viajes_FavoriteTrips(String user, String tripNumber, String startTime,String stopTime,
    		String startAddress,String stopAddress,String startCountry,String stopCountry,String photo_1,String photo_2,String photo_3,double tripDistance,double evaluationTrip,String comments){

        // _id starts at 0 whatever the arguments are, so a real id has to be supplied afterwards
        // with setId.
        this._id=0;
    	this._user=user;
    	this._tripNumber=tripNumber;
    	this._startTime=startTime;
    	this._stoptime=stopTime;
    	this._startAddress=startAddress;
    	this._stopAddress=stopAddress;
    	this._startCountry=startCountry;
    	this._stopCountry=stopCountry;
    	this._photo_1=photo_1;
    	this._photo_2=photo_2;
    	this._photo_3=photo_3;
    	// The primitive double arguments autobox here, so after this constructor both Double
    	// fields are non-null.
    	this._tripDistance=tripDistance;
    	this._evaluationTrip=evaluationTrip;
    	this._comments=comments;
    }
    // getting ID
    public long getId(){
        // Returns 0 after the full constructor until setId is called.
        return this._id;
    }

    // setting id
    public void setId(long id){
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
    
    //Getting
    public String get_Photo_1(){
        return this._photo_1;
    }

    // seting
    public void set_Photo_1(String photo_1){
    	_photo_1 = photo_1;
    }

    //Getting
    public String get_Photo_2(){
        return this._photo_2;
    }

    // seting
    public void set_Photo_2(String photo_2){
    	_photo_2 = photo_2;
    }

    //Getting
    public String get_Photo_3(){
        return this._photo_3;
    }

    // seting
    public void set_Photo_3(String photo_3){
    	_photo_3 = photo_3;
    }
    

    //Getting 
    public String get_comments(){
        return this._comments;
    }

    // seting 
    public void set_comments(String comments){
    	_comments = comments;
    }

    //Getting 
    public double get_evaluationTrip(){
        return this._evaluationTrip;
    }

    // seting 
    public void set_evaluationTrip(double evaluationTrip){
    	// The double argument autoboxes, so once this setter has run, get_evaluationTrip can no
    	// longer hit a null.
    	_evaluationTrip = evaluationTrip;
    }

    //Getting 
    public String get_startAddress(){
        return this._startAddress;
    }

    // seting 
    public void set_startAddress(String startAddress){
    	_startAddress = startAddress;
    }
    

    //Getting 
    public String get_startCountry(){
        return this._startCountry;
    }

    // seting 
    public void set_startCountry(String startCountry){
    	_startCountry = startCountry;
    }
 

    //Getting 
    public String get_startTime(){
        return this._startTime;
    }

    // seting 
    public void set_startTime(String startTime){
    	_startTime = startTime;
    }
 
    //Getting 
    public String get_stopAddress(){
        return this._stopAddress;
    }

    // seting 
    public void set_stopAddress(String stopAddress){
    	_stopAddress = stopAddress;
    }
    
    //Getting 
    public String get_stopCountry(){
        return this._stopCountry;
    }

    // seting 
    public void set_stopCountry(String stopCountry){
    	_stopCountry = stopCountry;
    }

    //Getting 
    public String get_stoptime(){
        return this._stoptime;
    }

    // seting 
    public void set_stoptime(String stoptime){
    	_stoptime = stoptime;
    }

    //Getting 
    public double get_tripDistance(){
        return this._tripDistance;
    }

    // seting 
    public void set_tripDistance(double tripDistance){
    	_tripDistance = tripDistance;
    }
    
    //Getting 
    public String get_tripNumber(){
        return this._tripNumber;
    }

    // seting 
    public void set_tripNumber(String tripNumber){
    	_tripNumber = tripNumber;
    }
    
}
