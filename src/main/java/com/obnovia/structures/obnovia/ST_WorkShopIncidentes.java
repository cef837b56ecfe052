/*
 * Holds one workshop incident as a mutable record: ids for the incident, the workshop and the
 * order, the user, the current and original cause and request date, a full detail text, a finish
 * date, response notes and approve/reject flags, an amount, day, minute and hour strings, and two
 * status strings. Fields are public, and the accessors only copy values in or out. The full
 * constructor fills all 21 fields; the empty one leaves strings null, booleans false and amount
 * 0.0.
 */
package com.obnovia.structures.obnovia;

public class ST_WorkShopIncidentes {

	public String _id;
	public String _ws_id;
	public String _user;
	public String _order_id;
	public String _cause;
	public String _cause_detail;
	/**
	 * The original cause, its detail and the original request date sit beside the current ones;
	 * nothing here copies one set into the other, so callers must set both.
	 */
	public String _original_cause;
	public String _original_cause_detail;
	public String _full_detail;
	public String _request_date;
	public String _original_request_date;
	public String _finish_date;
	/**
	 * _response_notes, _response_rejected and _response_approved have no getters or setters; only
	 * the full constructor or direct field access sets them.
	 */
	public String _response_notes;
	/**
	 * The two response flags are independent booleans, so this class allows both to be true, or
	 * both false, at once.
	 */
	public boolean _response_rejected;
	public boolean _response_approved;
	public double _amount;
	/**
	 * Days, minutes and hours are Strings, not numbers, so any arithmetic on them needs parsing
	 * first.
	 */
	public String _days;
	public String _minutes;
	public String _hours;
	public String _status;
	public String _status_real;

	public String getId() {
		return _id;
	}

	public String getUser() {
		return _user;
	}

	public double get_amount() {
		return _amount;
	}

	public String get_cause() {
		return _cause;
	}

	public String get_cause_detail() {
		return _cause_detail;
	}

	public String get_days() {
		return _days;
	}

	public String get_finish_date() {
		return _finish_date;
	}

	public String get_full_detail() {
		return _full_detail;
	}

	public String get_hours() {
		return _hours;
	}

	public String get_minutes() {
		return _minutes;
	}

	public String get_order_id() {
		return _order_id;
	}

	public String get_original_cause() {
		return _original_cause;
	}

	public String get_original_cause_detail() {
		return _original_cause_detail;
	}

	public String get_original_request_date() {
		return _original_request_date;
	}

	public String get_request_date() {
		return _request_date;
	}

	public String get_status() {
		return _status;
	}

	public String get_status_real() {
		return _status_real;
	}

	public String get_wsID() {
		return _ws_id;
	}

	public void setUser(String _user) {
		this._user = _user;
	}

	/**
	 * The id setter is named set_Id while its getter is getId, and the workshop id field _ws_id
	 * uses get_wsID and set_wsID.
	 */
	public void set_Id(String _id) {
		this._id = _id;
	}

	public void set_amount(double _amount) {
		this._amount = _amount;
	}

	public void set_cause(String _cause) {
		this._cause = _cause;
	}

	public void set_cause_detail(String _cause_detail) {
		this._cause_detail = _cause_detail;
	}

	public void set_days(String _days) {
		this._days = _days;
	}

	public void set_finish_date(String _finish_date) {
		this._finish_date = _finish_date;
	}

	public void set_full_detail(String _full_detail) {
		this._full_detail = _full_detail;
	}

	public void set_hours(String _hours) {
		this._hours = _hours;
	}

	public void set_minutes(String _minutes) {
		this._minutes = _minutes;
	}

	public void set_order_id(String _order_id) {
		this._order_id = _order_id;
	}

	public void set_original_cause(String _original_cause) {
		this._original_cause = _original_cause;
	}

	public void set_original_cause_detail(String _original_cause_detail) {
		this._original_cause_detail = _original_cause_detail;
	}

	public void set_original_request_date(String _original_request_date) {
		this._original_request_date = _original_request_date;
	}

	public void set_request_date(String _request_date) {
		this._request_date = _request_date;
	}

	public void set_status(String _status) {
		this._status = _status;
	}

	public void set_status_real(String _status_real) {
		this._status_real = _status_real;
	}

	public void set_wsID(String _ws_id) {
		this._ws_id = _ws_id;
	}
	
	/**
	 * After _finish_date the parameter order departs from the field order: _amount, then days,
	 * minutes and hours, then rejected, approved and notes, then the two statuses.
	 */
	public ST_WorkShopIncidentes(String _Id, String _wsID, String _user, String _order_id, String _cause,
			String _cause_detail, String _original_cause, String _original_cause_detail, String _full_detail,
			String _request_date, String _original_request_date, String _finish_date, double _amount, String _days,
			String _minutes, String _hours,
			boolean _response_rejected, boolean _response_approved, String _response_notes, String _status,
			String _status_real) {

		super();
		this._id = _Id;
		this._ws_id = _wsID;
		this._user = _user;
		this._order_id = _order_id;
		this._cause = _cause;
		this._cause_detail = _cause_detail;
		this._original_cause = _original_cause;
		this._original_cause_detail = _original_cause_detail;
		this._full_detail = _full_detail;
		this._request_date = _request_date;
		this._original_request_date = _original_request_date;
		this._finish_date = _finish_date;
		this._response_notes = _response_notes;
		this._response_rejected = _response_rejected;
		this._response_approved = _response_approved;
		this._amount = _amount;
		this._days = _days;
		this._minutes = _minutes;
		this._hours = _hours;
		this._status = _status;
		this._status_real = _status_real;

	}
	
	public ST_WorkShopIncidentes() {
		
	}

}
