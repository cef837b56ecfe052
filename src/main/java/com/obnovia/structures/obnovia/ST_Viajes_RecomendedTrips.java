/*
 * Describes a trip recommendation sent from one user to another: sender id and name, receiver,
 * notification date, trip number, start time, a comment, start and stop addresses and countries,
 * and the trip distance. Every value except the id is a String, including the date and the
 * distance, so any numeric or date handling needs parsing by the caller. The twelve-argument
 * constructor fills in the data and leaves _id at 0, and setId assigns the real id afterwards.
 */
package com.obnovia.structures.obnovia;

public class ST_Viajes_RecomendedTrips {

    


    // property help variables
    public long _id;
    public String _sender_user_name,_sender_user, _receiver_user, _tripNumber, _start_time, _comments;
    /**
     * _trip_distance is text, so comparing two distances compares characters rather than numbers;
     * for example "12.5" sorts before "9" because '1' comes before '9'.
     */
    public String _start_address, _stop_address, _start_country, _stop_country, _notification_date, _trip_distance;

    public ST_Viajes_RecomendedTrips(){}

    /**
     * The first four arguments are notification date, sender, receiver and sender name, all
     * Strings, so the compiler cannot catch two of them passed in swapped positions. The location
     * arguments arrive as start address, stop address, start country, stop country, and the
     * assignments below store them in a different sequence but into the matching fields.
     */
    public ST_Viajes_RecomendedTrips(String notification_date, String sender_user, String receiver_user, String sender_user_name, String tripNumber,
    		String startTime,String comments,String start_address,String stop_address,String start_country,String stop_country,String trip_distance){

        // _id is forced to 0 regardless of the input.
        this._id=0;
        this._notification_date=notification_date;
        this._sender_user=sender_user;
        this._receiver_user=receiver_user;
        this._sender_user_name=sender_user_name;
    	this._tripNumber=tripNumber;
    	this._start_time=startTime;
    	this._comments=comments;
    	this._start_address=start_address;
    	this._start_country=start_country;
    	this._stop_address=stop_address;
    	this._stop_country=stop_country;
    	this._trip_distance=trip_distance;
    }
    // getting ID
    public long getId(){
        // Stays 0 after the full constructor until setId stores a value.
        return this._id;
    }

    // setting id
    public void setId(long id){
    	_id = id;
    }


    //Getting property 
    public String get_comments(){
        return this._comments;
    }

    // setting property 
    public void set_comments(String comments){
    	_comments = comments;
    }
    
    //Getting property
    public String get_notification_date(){
        return this._notification_date;
    }

    // setting property 
    public void set_notification_date(String notification_date){
    	_notification_date = notification_date;
    }
    
  //Getting property property
    public String get_receiver_user(){
        return this._receiver_user;
    }

    // setting property 
    public void set_receiver_user(String receiver_user){
    	_receiver_user = receiver_user;
    }
    
  //Getting property property
    public String get_sender_user(){
        return this._sender_user;
    }

    // setting property
    public void set_sender_user(String sender_user){
    	_sender_user = sender_user;
    }
    
  //Getting property property
    public String get_sender_user_name(){
        return this._sender_user_name;
    }

    // setting property
    public void set_sender_user_name(String sender_user_name){
    	_sender_user_name = sender_user_name;
    }
    
  //Getting property property
    public String get_start_address(){
        return this._start_address;
    }

    // setting property
    public void set_start_address(String start_address){
    	_start_address = start_address;
    }
    
  //Getting property property
    public String get_start_country(){
        return this._start_country;
    }

    // setting property
    public void set_start_country(String start_country){
    	_start_country = start_country;
    }

    //Getting property property
    public String get_start_time(){
        return this._start_time;
    }

    // setting property
    public void set_start_time(String start_time){
    	_start_time = start_time;
    }
    
  //Getting property property
    public String get_stop_address(){
        return this._stop_address;
    }

    // setting property
    public void set_stop_address(String stop_address){
    	_stop_address = stop_address;
    }
    
  //Getting property property
    public String get_stop_country(){
        return this._stop_country;
    }

    // setting property
    public void set_stop_country(String stop_country){
    	_stop_country = stop_country;
    } 
    
    //Getting property property
    public String get_tripNumber(){
        return this._tripNumber;
    }

    // setting property
    public void set_tripNumber(String tripNumber){
    	_tripNumber = tripNumber;
    }

    //Getting property property
    public String get_trip_distance(){
        return this._trip_distance;
    }

    // setting property
    public void set_trip_distance(String trip_distance){
    	_trip_distance = trip_distance;
    }
    
}
