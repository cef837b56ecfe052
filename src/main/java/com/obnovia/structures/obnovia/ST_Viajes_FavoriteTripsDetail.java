/*
 * Holds the detail of one favorite trip: owner, trip number, start and stop times, three photo
 * strings, a comment and a string id. It is filled through the nine-argument constructor or the
 * setters and read through the getters, and no value is checked or derived.
 */
package com.obnovia.structures.obnovia;

public class ST_Viajes_FavoriteTripsDetail {


    // property help variables
    public String _user;
    public String _comments;
    public String _time_start;
    public String _time_stop;
    public String _photo_1;
    public String _photo_2;
    public String _photo_3;
    /**
     * id is a String here while the trip number is a long. The id has a getter but no setter, so
     * after construction it changes only through the public field.
     */
    public String id;
    public long _trip_number;

    public ST_Viajes_FavoriteTripsDetail(){    	
    }

    /**
     * The id comes first in the argument list but is assigned last; the order of assignments has
     * no effect, since each field is set exactly once.
     */
    public ST_Viajes_FavoriteTripsDetail(String id, String user, long trip_number, String time_start, String time_stop,
    		String photo_1, String photo_2, String photo_3, String comments){
        this._user=user;
    	this._trip_number=trip_number;
    	this._time_start=time_start;
    	this._time_stop=time_stop;
    	this._photo_1=photo_1;
    	this._photo_2=photo_2;
    	this._photo_3=photo_3;
    	this._comments=comments;
        this.id = id;
    	
    }

   
    //Getting 
    public String getComment(){
        // The singular getComment/setComment pair reads and writes the plural _comments field.
        return this._comments;
    }

    public String getId(){
        return this.id;
    }
    
    // seting 
    public void setComment(String comment){
    	_comments = comment;
    }
    
    //Getting 
    public String getPhoto_1(){
        return this._photo_1;
    }

    // seting 
    public void setPhoto_1(String photo_1){
    	_photo_1 = photo_1;
    }

    //Getting 
    public String getPhoto_2(){
        return this._photo_2;
    }

    // seting 
    public void setPhoto_2(String photo_2){
    	_photo_2 = photo_2;
    }

    //Getting 
    public String getPhoto_3(){
        return this._photo_3;
    }

    // seting 
    public void setPhoto_3(String photo_3){
    	_photo_3 = photo_3;
    }

    //Getting 
    public String getTimeStart(){
        return this._time_start;
    }

    // seting 
    public void setTimeStart(String timeStart){
    	_time_start = timeStart;
    }

    //Getting 
    public String getTimeStop(){
        return this._time_stop;
    }

    // seting 
    public void setTimeStop(String timeStop){
    	_time_stop = timeStop;
    }

    
    //Getting 
    public long getTripNumber(){
        return this._trip_number;
    }

    // seting 
    public void setTripNumber(long tripNumber){
    	_trip_number = tripNumber;
    }
    //Getting
    public String getUser(){
        return this._user;
    }

    // seting
    public void setUser(String user){
    	this._user = user;
    }


    
}
