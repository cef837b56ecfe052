/*
 * Holds per-month event counts and a total evaluation as a mutable record with public fields and
 * pass-through accessors. The short accessor names map to fields as follows: Tae to acceleration,
 * Tbe to breaking, Tcu to curves, Tge to gyre, Tgg to gforce and Tle to limitsepeed events.
 */
package com.obnovia.structures.obnovia;

public class ST_Viajes_TripScore {

	public int id;
	public String _month;
	public long _events;
	public int _total_aceleration_events;
	public int _total_breaking_events;
	public int _total_limitsepeed_events;
	public int _total_gyre_events;
	public int _total_gforce_events;
	public int _total_curves;
	public int _total_evaluation;

	public long getEvents() {
		return _events;
	}

	/**
	 * Widens the int id to long on return.
	 */
	public long getId() {
		return id;
	}

	public String getMonth() {
		return _month;
	}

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

	public int getTgg() {
		return _total_gforce_events;
	}

	public int getTle() {
		return _total_limitsepeed_events;
	}

	public int gettotalEvaluation() {
		return _total_evaluation;
	}

	public void setEvents(long _events) {
		this._events = _events;
	}

	public void setMonth(String _month) {
		this._month = _month;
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

	public void setTgg(int _total_gforce_events) {
		this._total_gforce_events = _total_gforce_events;
	}

	public void setTle(int _total_limitsepeed_events) {
		this._total_limitsepeed_events = _total_limitsepeed_events;
	}

	public void settotalEvaluation(int _total_evaluation) {
		this._total_evaluation = _total_evaluation;
	}

	/**
	 * There is no id parameter: the constructor always sets id to 0, and no setter for id exists,
	 * so callers that need another id must assign the public field afterwards.
	 */
	public ST_Viajes_TripScore(String _month, long _events, int _total_aceleration_events, int _total_breaking_events,
			int _imprudencia_events, int _total_gyre_events, int _total_gforce_events, int _total_curves_events,
			int _total_evaluation) {

		super();
		this._month = _month;
		this._events = _events;

		this._total_aceleration_events = _total_aceleration_events;
		this._total_breaking_events = _total_breaking_events;
		// The _imprudencia_events argument is what lands in _total_limitsepeed_events.
		this._total_limitsepeed_events = _imprudencia_events;

		this._total_gyre_events = _total_gyre_events;
		this._total_gforce_events = _total_gforce_events;
		this._total_curves = _total_curves_events;

		this._total_evaluation = _total_evaluation;
		this.id = 0;

	}

	public ST_Viajes_TripScore() {

	}

}
