/*
 * Holds accumulated driving figures across trips: distance and speed values, counts of several
 * event kinds, a trip total and an evaluation score. Data enters either through the
 * twelve-argument constructor or through the setters, and it is read back through short getters
 * such as getTae or getTcu. The no-argument constructor leaves every field at 0.
 */
package com.obnovia.structures.obnovia;

public class ST_Viajes_AcumulateTrips {

    // property help variables
    public int id, _total_aceleration_events, _total_breaking_events,_total_limitsepeed_events,
            _total_gyre_events,_total_gforce_events,_total_curves,_total_events;
    /**
     * _Total_Trips is a double while the event totals are int, so a trip count taken from here may
     * carry a fraction and must be converted wherever an integer is needed.
     */
    public double _trip_distance, _max_velocity, _avg_velocity, _Total_Trips,_evaluation;
    
    


    public ST_Viajes_AcumulateTrips(){}

    /**
     * Arguments are positional and their order does not follow the field declarations. The last
     * four are total_trips, evaluation, Total_Events and then total_curves. Both of the last two
     * are int, so passing curves before the event total compiles without error and silently swaps
     * them.
     */
    public ST_Viajes_AcumulateTrips(double trip_distance,double max_velocity,double avg_velocity, int total_aceleration_events, 
    									int total_breaking_events, int total_limitsepeed_events, int total_gyre_events, int total_gforce_events,
    									double total_trips, double evaluation, int Total_Events, int total_curves){
    	this._trip_distance=trip_distance;
    	this._max_velocity=max_velocity;
    	this._avg_velocity=avg_velocity;
    	this._total_aceleration_events=total_aceleration_events;
    	this._total_breaking_events=total_breaking_events;
    	this._total_limitsepeed_events=total_limitsepeed_events;
    	this._total_gyre_events=total_gyre_events;
    	this._total_gforce_events=total_gforce_events;
    	this._total_curves=total_curves;
    	this._Total_Trips=total_trips;
    	this._evaluation=evaluation;
    	this._total_events=Total_Events;
    	// id is always reset to 0 here and there is no setter, so a nonzero id can only come from
    	// writing the public field directly.
    	this.id=0;
    	
    	
    }
    // getting ID
    public long getId(){
        // The int id widens to long on return without changing its value, for example 42 comes
        // back as 42L.
        return this.id;
    }


    //Getting property property
    public double getTripDistance(){
        return this._trip_distance;
    }

    // setting property
    public void setTripDistance(double trip_distance){
    	_trip_distance=trip_distance;
    }

    //Getting property property
    public double getMaxVelocity(){
        return this._max_velocity;
    }

    // setting property
    public void setMaxVelocity(double Max_Velocity){
    	_max_velocity=Max_Velocity;
    }

    //Getting property property
    public double getAvgVelocity(){
        return this._avg_velocity;
    }

    // setting property
    public void setAvgVelocity(double avg_velocity){
    	_avg_velocity=avg_velocity;
    }
    
  //Getting property property
    public int getTae(){
        // Tae maps to _total_aceleration_events, and the other short names follow the same
        // pattern: Tbe is braking, Tle is limit speed, Tge is gyre, Tgg is g-force and Tcu is
        // curves.
        return this._total_aceleration_events;
    }

    // setting property
    public void setTae(int total_aceleration_events){
    	_total_aceleration_events=total_aceleration_events;
    }
    
  //Getting property property
    public int getTbe(){
        return this._total_breaking_events;
    }

    // setting property
    public void setTbe(int total_breaking_events){
    	_total_breaking_events=total_breaking_events;
    }
    
  //Getting property property
    public int getTle(){
        return this._total_limitsepeed_events;
    }

    // setting property
    public void setTle(int total_limitspeed_events){
    	_total_limitsepeed_events=total_limitspeed_events;
    }
    
  //Getting property property
    public int getTge(){
        return this._total_gyre_events;
    }

    // setting property
    public void setTge(int total_gyre_events){
    	_total_gyre_events=total_gyre_events;
    }
    
  //Getting property property
    public int getTgg(){
        return this._total_gforce_events;
    }

    // setting property
    public void setTgg(int total_gforce_events){
    	_total_gforce_events=total_gforce_events;
    }
    
    //Getting property property
    public int getTcu(){
        return this._total_curves;
    }

    // setting property
    public void setTcu(int total_curves){
    	_total_curves=total_curves;
    }
    
  //Getting property property
    public double getTotalTrips(){
        return this._Total_Trips;
    }

    // setting property
    public void setTotalTrips(double total_trips){
    	_Total_Trips=total_trips;
    }

    //Getting property
    public double getEvaluation(){
        return this._evaluation;
    }

    // setting property
    public void setEvaluation(double evaluation){
    	_evaluation=evaluation;
    }

    //Getting property
    public int getTotalEvents(){
        return this._total_events;
    }

    // setting property
    public void setTotalEvents(int total_events){
    	_total_events=total_events;
    }
}
