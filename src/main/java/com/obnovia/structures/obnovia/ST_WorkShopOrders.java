/*
 * Holds one workshop request as plain values. Every field is public, so it can be filled through
 * the set_ methods or by direct assignment. Only the status carries logic: get_response_rejected
 * derives its answer from the status text alone. Text fields start null, and the amount and rating
 * start at 0.0 until set.
 */
package com.obnovia.structures.obnovia;

/**
 * One workshop request of the user (a query or a maintenance order) as the backend lists it.
 */
public class ST_WorkShopOrders {

    /**
     * Because the fields are public, the getters are optional. Fields that have only a setter,
     * such as _finish_date or _type, can still be read directly.
     */
    public String _cause;
    public String _cause_detail;
    public String _coche;
    public String _matricula;
    public String _order_id;
    public String _request_date;
    public String _status;
    public String _user_name;
    public String _finish_date;
    public String _full_detail;
    public String _latitude;
    public String _longitude;
    public String _type;
    /**
     * The amount and rating are doubles, so an order that never had them set reads as 0.0 rather
     * than as missing.
     */
    public double _amount;
    public double _valoration;

    public String get_cause() {
        return _cause;
    }

    public void set_cause(String cause) {
        this._cause = cause;
    }

    public String get_cause_detail() {
        return _cause_detail;
    }

    public void set_cause_detail(String cause_detail) {
        this._cause_detail = cause_detail;
    }

    public String get_coche() {
        return _coche;
    }

    public void set_coche(String coche) {
        this._coche = coche;
    }

    public String get_matricula() {
        return _matricula;
    }

    public void set_matricula(String matricula) {
        this._matricula = matricula;
    }

    public String get_order_id() {
        return _order_id;
    }

    public void set_order_id(String order_id) {
        this._order_id = order_id;
    }

    public String get_request_date() {
        return _request_date;
    }

    public void set_request_date(String request_date) {
        this._request_date = request_date;
    }

    public String get_status() {
        return _status;
    }

    public void set_status(String status) {
        this._status = status;
    }

    public String get_user_name() {
        return _user_name;
    }

    public void set_user_name(String user_name) {
        this._user_name = user_name;
    }

    public void set_finish_date(String finish_date) {
        this._finish_date = finish_date;
    }

    public void set_full_detail(String full_detail) {
        this._full_detail = full_detail;
    }

    public void set_latitude(String latitude) {
        this._latitude = latitude;
    }

    public void set_longitude(String longitude) {
        this._longitude = longitude;
    }

    public void set_type(String type) {
        this._type = type;
    }

    public double get_amount() {
        return _amount;
    }

    public void set_amount(double amount) {
        this._amount = amount;
    }

    public double get_valoration() {
        return _valoration;
    }

    public void set_valoration(double valoration) {
        this._valoration = valoration;
    }

    // Every workshop turned the request down: the backend's status then reads "Rechazada".
    public boolean get_response_rejected() {
        // Uses a substring match. "Rechazada", or any status that contains it, gives true;
        // "Aceptada" gives false. A null status gives false rather than throwing.
        return _status != null && _status.contains("Rechazada");
    }
}
