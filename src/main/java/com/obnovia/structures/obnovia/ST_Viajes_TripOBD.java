/*
 * Holds the summary of one trip as a mutable record: trip number, user, start and stop time
 * strings, distance and duration totals, maximum speed and engine RPM, rapid acceleration and
 * deceleration counts, fault codes, fuel figures, gas cost and CO2. All fields are public, and
 * every accessor just reads or writes one of them with no checks or conversion. The full
 * constructor sets all 17 fields; the empty one leaves them at Java defaults.
 */
package com.obnovia.structures.obnovia;

public class ST_Viajes_TripOBD {

	public String _user;
	public long _trip_number;
	public String _time_start;
	public String _time_stop;
	public double _DistanceTravel;
	public double _DrivingDuration;
	public double _IdlingDuration;
	public double _SpeedMax;
	public int _EngineRpmMax;
	public int _RapidAccTimes;
	public int _RapidDeclTimes;
	/**
	 * Fault codes are kept as one String; nothing here splits or parses it.
	 */
	public String _FaultCodes;
	public double _DrivingFuelConsumption;
	public double _IdlingFuelConsumption;
	public double _GasCost;
	public double _co2;

	public String id;

	public double getDrivingDuration() {
		return _DrivingDuration;
	}

	public double getDrivingFuelConsumption() {
		return _DrivingFuelConsumption;
	}

	public int getEngineRpmMax() {
		return _EngineRpmMax;
	}

	public String getFaultCodes() {
		return _FaultCodes;
	}

	public double getGasCost() {
		return _GasCost;
	}

	public String getId() {
		return id;
	}

	public double getIdlingDuration() {
		return _IdlingDuration;
	}

	public double getIdlingFuelConsumption() {
		return _IdlingFuelConsumption;
	}

	/**
	 * Reads _SpeedMax; getMaxVelocity and setMaxVelocity are the only accessors for that field, so
	 * the speed is never reached under its own name.
	 */
	public double getMaxVelocity() {
		return _SpeedMax;
	}

	public int getRapidAccTimes() {
		return _RapidAccTimes;
	}

	public int getRapidDeclTimes() {
		return _RapidDeclTimes;
	}

	public String getTimeStart() {
		return _time_start;
	}

	public String getTimeStop() {
		return _time_stop;
	}

	/**
	 * Reads _DistanceTravel under a different name, as setTripDistance writes it.
	 */
	public double getTripDistance() {
		return _DistanceTravel;
	}

	public long getTripNumber() {
		return _trip_number;
	}

	public String getUser() {
		return _user;
	}

	public double getco2() {
		return _co2;
	}

	public void setDrivingDuration(double _DrivingDuration) {
		this._DrivingDuration = _DrivingDuration;
	}

	public void setDrivingFuelConsumption(double _DrivingFuelConsumption) {
		this._DrivingFuelConsumption = _DrivingFuelConsumption;
	}

	public void setEngineRpmMax(int _EngineRpmMax) {
		this._EngineRpmMax = _EngineRpmMax;
	}

	public void setFaultCodes(String _FaultCodes) {
		this._FaultCodes = _FaultCodes;
	}

	public void setGasCost(double _GasCost) {
		this._GasCost = _GasCost;
	}

	public void setIdlingDuration(double _IdlingDuration) {
		this._IdlingDuration = _IdlingDuration;
	}

	public void setIdlingFuelConsumption(double _IdlingFuelConsumption) {
		this._IdlingFuelConsumption = _IdlingFuelConsumption;
	}

	public void setMaxVelocity(double _MaxVelocity) {
		this._SpeedMax = _MaxVelocity;
	}

	public void setRapidAccTimes(int _RapidAccTimes) {
		this._RapidAccTimes = _RapidAccTimes;
	}

	public void setRapidDeclTimes(int _RapidDeclTimes) {
		this._RapidDeclTimes = _RapidDeclTimes;
	}

	public void setTimeStart(String _time_start) {
		this._time_start = _time_start;
	}

	public void setTimeStop(String _time_stop) {
		this._time_stop = _time_stop;
	}

	public void setTripDistance(double _DistanceTravel) {
		this._DistanceTravel = _DistanceTravel;
	}

	public void setTripNumber(long _trip_number) {
		this._trip_number = _trip_number;
	}

	public void setUser(String _user) {
		this._user = _user;
	}

	public void setco2(double _co2) {
		this._co2 = _co2;
	}

	/**
	 * The ninth parameter, DATO0065, is what fills _SpeedMax; id comes first although the field is
	 * declared last, so arguments must follow this list, not the field order.
	 */
	public ST_Viajes_TripOBD(String id, String _user, long _trip_number, String _time_start, String _time_stop,
			double _DistanceTravel, double DrivingDuration, double _IdlingDuration, double DATO0065,
			int _EngineRpmMax, int _RapidAccTimes, int _RapidDeclTimes, String _FaultCodes,
			double _DrivingFuelConsumption, double _IdlingFuelConsumption, double _GasCost, double co2) {

		super();
		this.id = id;
		this._user = _user;
		this._trip_number = _trip_number;
		this._time_start = _time_start;
		this._time_stop = _time_stop;

		this._DistanceTravel = _DistanceTravel;
		this._DrivingDuration = DrivingDuration;
		this._IdlingDuration = _IdlingDuration;

		this._SpeedMax = DATO0065;
		this._EngineRpmMax = _EngineRpmMax;
		this._RapidAccTimes = _RapidAccTimes;
		this._RapidDeclTimes = _RapidDeclTimes;

		this._FaultCodes = _FaultCodes;
		this._DrivingFuelConsumption = _DrivingFuelConsumption;
		this._IdlingFuelConsumption = _IdlingFuelConsumption;
		this._GasCost = _GasCost;
		this._co2 = co2;
	}

	/**
	 * Strings start null and all numbers at zero until they are set.
	 */
	public ST_Viajes_TripOBD() {

	}

}
