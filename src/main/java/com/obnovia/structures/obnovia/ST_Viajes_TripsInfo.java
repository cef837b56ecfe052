/*
 * Holds the summary of one trip: user and car, trip number, start and stop times, addresses and
 * countries, distance, event and error counts, maximum and average speed, event counts per
 * category, an evaluation score, an efficiency value and an int favorite marker. Fields are
 * public, and each accessor reads or writes one field without checks. The full constructor fills
 * all 24 fields in one call; the empty one leaves them at Java defaults.
 */
package com.obnovia.structures.obnovia;

public class ST_Viajes_TripsInfo {

	public String _user;
	public String _car_id;
	public long _trip_number;
	public String _time_start;
	public String _time_stop;
	public String _start_address;
	public String _stop_address;
	public String _startCountry;
	public String _stopCountry;
	public double _trip_distance;
	/**
	 * _events and _error_events are separate counters; nothing here keeps one within the other or
	 * in step with the per-category totals below.
	 */
	public long _events;
	public long _error_events;
	public double _max_velocity;
	public double _avg_velocity;
	public int _total_aceleration_events;
	public int _total_breaking_events;
	public int _total_limitsepeed_events;
	public int _total_gyre_events;
	public int _total_traffic_events;
	public int _total_curves;
	public double _evaluation_trip;
	public double _efficiency;
	/**
	 * _favorite is an int rather than a boolean, so any value can be stored; this class gives no
	 * meaning to particular values.
	 */
	public int _favorite;
	public String id;

	/**
	 * Returns a Double boxed from a primitive field, so it is never null; the same holds for
	 * getEfficiency, getEvaluation, getMaxVelocity and getTripDistance.
	 */
	public Double getAvgVelocity() {
		return _avg_velocity;
	}

	public String getCarID() {
		return _car_id;
	}

	public Double getEfficiency() {
		return _efficiency;
	}

	public long getErrorEvents() {
		return _error_events;
	}

	/**
	 * Reads _evaluation_trip, which setEvaluation writes.
	 */
	public Double getEvaluation() {
		return _evaluation_trip;
	}

	public long getEvents() {
		return _events;
	}

	public int getFavorite() {
		return _favorite;
	}

	public String getId() {
		return id;
	}

	public Double getMaxVelocity() {
		return _max_velocity;
	}

	public String getStartAddress() {
		return _start_address;
	}

	public String getStartCountry() {
		return _startCountry;
	}

	public String getStopAddress() {
		return _stop_address;
	}

	public String getStopCountry() {
		return _stopCountry;
	}

	/**
	 * The short accessors map as follows: Tae to acceleration, Tbe to breaking, Tcu to curves, Tge
	 * to gyre, Tle to limitsepeed and Tte to traffic event counts.
	 */
	public int getTae() {
		return _total_aceleration_events;
	}

	public int getTbe() {
		return _total_breaking_events;
	}

	public int getTcu() {
		return _total_curves;
	}

	public int getTge() {
		return _total_gyre_events;
	}

	public String getTimeStart() {
		return _time_start;
	}

	public String getTimeStop() {
		return _time_stop;
	}

	public int getTle() {
		return _total_limitsepeed_events;
	}

	public Double getTripDistance() {
		return _trip_distance;
	}

	public long getTripNumber() {
		return _trip_number;
	}

	public int getTte() {
		return _total_traffic_events;
	}

	public String getUser() {
		return _user;
	}

	public void setAvgVelocity(double _avg_velocity) {
		this._avg_velocity = _avg_velocity;
	}

	public void setCarID(String _car_id) {
		this._car_id = _car_id;
	}

	public void setEfficiency(double _efficiency) {
		this._efficiency = _efficiency;
	}

	public void setErrorEvents(long _error_events) {
		this._error_events = _error_events;
	}

	public void setEvaluation(double _evaluation_trip) {
		this._evaluation_trip = _evaluation_trip;
	}

	public void setEvents(long _events) {
		this._events = _events;
	}

	public void setFavorite(int _favorite) {
		this._favorite = _favorite;
	}

	public void setMaxVelocity(double _max_velocity) {
		this._max_velocity = _max_velocity;
	}

	public void setStartAddress(String _start_address) {
		this._start_address = _start_address;
	}

	public void setStartCountry(String _startCountry) {
		this._startCountry = _startCountry;
	}

	public void setStopAddress(String _stop_address) {
		this._stop_address = _stop_address;
	}

	public void setStopCountry(String _stopCountry) {
		this._stopCountry = _stopCountry;
	}

	public void setTae(int _total_aceleration_events) {
		this._total_aceleration_events = _total_aceleration_events;
	}

	public void setTbe(int _total_breaking_events) {
		this._total_breaking_events = _total_breaking_events;
	}

	public void setTcu(int _total_curves) {
		this._total_curves = _total_curves;
	}

	public void setTge(int _total_gyre_events) {
		this._total_gyre_events = _total_gyre_events;
	}

	public void setTimeStart(String _time_start) {
		this._time_start = _time_start;
	}

	public void setTimeStop(String _time_stop) {
		this._time_stop = _time_stop;
	}

	public void setTle(int _total_limitsepeed_events) {
		this._total_limitsepeed_events = _total_limitsepeed_events;
	}

	public void setTripDistance(double _trip_distance) {
		this._trip_distance = _trip_distance;
	}

	public void setTripNumber(long _trip_number) {
		this._trip_number = _trip_number;
	}

	public void setTte(int _total_traffic_events) {
		this._total_traffic_events = _total_traffic_events;
	}

	public void setUser(String _user) {
		this._user = _user;
	}

	/**
	 * id is the first parameter and car_id the last, while the fields declare car_id second and id
	 * last. The six int counts then follow in the order acceleration, breaking, limitsepeed, gyre,
	 * traffic, curves, which is not the alphabetical order of their accessors.
	 */
	public ST_Viajes_TripsInfo(String id, String _user, long _trip_number, String _time_start, String _time_stop,
			String _start_address, String _stop_address, String _startCountry, String _stopCountry,
			double _trip_distance, long _events, long error_events, double _max_velocity, double _avg_velocity,
			int total_aceleration_events, int total_breaking_events, int total_limitsepeed_events,
			int total_gyre_events, int total_traffic_events, int total_curves, double evaluation_trip,
			double efficiency, int favorite, String car_id) {

		super();
		this._user = _user;
		this._car_id = car_id;
		this._trip_number = _trip_number;
		this._time_start = _time_start;
		this._time_stop = _time_stop;
		this._start_address = _start_address;
		this._stop_address = _stop_address;
		this._startCountry = _startCountry;
		this._stopCountry = _stopCountry;
		this._trip_distance = _trip_distance;
		this._events = _events;
		this._error_events = error_events;

		this._max_velocity = _max_velocity;
		this._avg_velocity = _avg_velocity;

		this._total_aceleration_events = total_aceleration_events;
		this._total_breaking_events = total_breaking_events;
		this._total_limitsepeed_events = total_limitsepeed_events;

		this._total_gyre_events = total_gyre_events;
		this._total_traffic_events = total_traffic_events;
		this._total_curves = total_curves;

		this._evaluation_trip = evaluation_trip;
		this._efficiency = efficiency;
		this._favorite = favorite;

		this.id = id;

	}

	/**
	 * Strings start null and all numbers at zero until they are set.
	 */
	public ST_Viajes_TripsInfo() {

	}

}
