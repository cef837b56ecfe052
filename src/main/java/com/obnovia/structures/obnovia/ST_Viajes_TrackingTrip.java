/*
 * Holds one tracking sample as a plain mutable record: a timestamp, user and car, a track number
 * and sequence, position, speed and motion readings, an event tag and sync metadata. Every field
 * is public, so the getters and setters are thin pass-throughs, and code may read or write the
 * fields directly; nothing validates or derives values. Callers either fill all 24 values at once
 * through the full constructor, or start from the empty one and set fields one by one.
 */
package com.obnovia.structures.obnovia;

public class ST_Viajes_TrackingTrip {

	public String _time;
	public String _user;
	public String _car_id;

	public long _track_number;

	/**
	 * _latitude, _longitude and _altitude are boxed Double and may hold null, unlike the primitive
	 * readings around them, which default to 0.0.
	 */
	public Double _latitude;
	public Double _longitude;
	public double _speed;
	public double _limitspeed;
	public double _calc_distance;
	public double _accuracy;
	public Double _altitude;
	public int _satellites;
	public double _aceleration;
	public double _angle;
	public double _gforce;
	public double _bearing;
	public String _event;
	public int _flag_criteria;
	public String _description;
	public int _sequence;
	public String _poi;
	public String id;
	public String sync_date;
	public int _itemList;

	/**
	 * Returns a Double autoboxed from a primitive field, so this getter and the other Double
	 * getters over primitive fields never return null; only get_Latitude, get_Longitude and
	 * getAltitude can.
	 */
	public Double getAccuracy() {
		return _accuracy;
	}

	public Double getAceleration() {
		return _aceleration;
	}

	public Double getAltitude() {
		return _altitude;
	}

	public Double getAngle() {
		return _angle;
	}

	public Double getBearing() {
		return _bearing;
	}

	/**
	 * Reads _calc_distance; the accessor name differs from the field name, so a search for one
	 * will not find the other.
	 */
	public Double getCalculateDistance() {
		return _calc_distance;
	}

	public String getCarID() {
		return _car_id;
	}

	public String getEvent() {
		return _event;
	}

	public int getFlagCriteria() {
		return _flag_criteria;
	}

	public Double getGforce() {
		return _gforce;
	}

	public String getId() {
		return id;
	}

	public int getItemList() {
		return _itemList;
	}

	public Double getLimitSpeed() {
		return _limitspeed;
	}

	public String getPoi() {
		return _poi;
	}

	public int getSatellites() {
		return _satellites;
	}

	public int getSequence() {
		return _sequence;
	}

	public Double getSpeed() {
		return _speed;
	}

	public String getSync_date() {
		return sync_date;
	}

	public String getTime() {
		return _time;
	}

	public long getTrack_Number() {
		return _track_number;
	}

	public String getUser() {
		return _user;
	}

	public String get_Description() {
		return _description;
	}

	public Double get_Latitude() {
		return _latitude;
	}

	public Double get_Longitude() {
		return _longitude;
	}

	public void setAccuracy(double _accuracy) {
		this._accuracy = _accuracy;
	}

	public void setAceleration(double _aceleration) {
		this._aceleration = _aceleration;
	}

	/**
	 * Takes a Double, so passing null clears the altitude; setters for primitive fields take
	 * double and cannot do that.
	 */
	public void setAltitude(Double _altitude) {
		this._altitude = _altitude;
	}

	public void setAngle(double _angle) {
		this._angle = _angle;
	}

	public void setBearing(double _bearing) {
		this._bearing = _bearing;
	}

	public void setCalculateDistance(double _calculate_distance) {
		this._calc_distance = _calculate_distance;
	}

	public void setCarID(String _car_id) {
		this._car_id = _car_id;
	}

	public void setEvent(String _event) {
		this._event = _event;
	}

	public void setFlagCriteria(int _flag_criteria) {
		this._flag_criteria = _flag_criteria;
	}

	public void setGforce(double _gforce) {
		this._gforce = _gforce;
	}

	public void setId(String _id) {
		this.id = _id;
	}

	public void setItemList(int _itemList) {
		this._itemList = _itemList;
	}

	public void setLimitSpeed(double _limitspeed) {
		this._limitspeed = _limitspeed;
	}

	public void setPoi(String _poi) {
		this._poi = _poi;
	}

	public void setSatellites(int _satellites) {
		this._satellites = _satellites;
	}

	public void setSequence(int _sequence) {
		this._sequence = _sequence;
	}

	public void setSpeed(double _speed) {
		this._speed = _speed;
	}

	public void setSync_date(String _sync_date) {
		this.sync_date = _sync_date;
	}

	public void setTime(String _time) {
		this._time = _time;
	}

	public void setTrack_Number(long _track_number) {
		this._track_number = _track_number;
	}

	public void setUser(String user) {
		this._user = user;
	}

	public void set_Description(String _description) {
		this._description = _description;
	}

	public void set_Latitude(Double _latitude) {
		this._latitude = _latitude;
	}

	public void set_Longitude(Double _longitude) {
		this._longitude = _longitude;
	}

	/**
	 * Parameters follow a different order from the field declarations: id comes first, while
	 * car_id and itemList come last, after sync_date; with this many neighbours of the same type,
	 * swapping two doubles or two Strings still compiles.
	 */
	public ST_Viajes_TrackingTrip(String id, String time, String user, long track_number, Double latitude,
			Double longitude, double speed, double limitspeed, double calculate_distance, double accuracy,
			Double altitude, int satellites, double aceleration, double angle, double gforce, double bearing,
			String event, int flag_criteria, String description, int sequence, String poi, String sync_date,
			String car_id, int itemList) {
		super();
		this._time = time;
		this._user = user;
		this._car_id = car_id;
		this._track_number = track_number;
		this._latitude = latitude;
		this._longitude = longitude;
		this._speed = speed;
		this._limitspeed = limitspeed;
		this._calc_distance = calculate_distance;
		this._accuracy = accuracy;
		this._altitude = altitude;
		this._satellites = satellites;
		this._aceleration = aceleration;
		this._angle = angle;
		this._gforce = gforce;
		this._bearing = bearing;
		this._event = event;
		this._flag_criteria = flag_criteria;
		this._description = description;
		this._sequence = sequence;
		this._poi = poi;
		this.id = id;
		this.sync_date = sync_date;
		this._itemList = itemList;
	}

	/**
	 * Leaves every String and Double field null and every primitive at zero, so readers must
	 * handle null until the setters run.
	 */
	public ST_Viajes_TrackingTrip() {

	}

}
