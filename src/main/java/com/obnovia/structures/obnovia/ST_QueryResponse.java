/*
 * Holds one reply to a request tied to an offer: request and response dates, price, days and
 * detail, the rejected and selected markers, incident cause, order id, the ws_ contact and
 * location fields, pickup data and an admin rating. Every field has a get_/set_ pair except id,
 * which only has getId and is set by direct assignment. There is no constructor beyond the
 * default, so strings and Integer fields start null, doubles 0.0 and booleans false.
 */
package com.obnovia.structures.obnovia;

public class ST_QueryResponse {

    public String id;
    public String offer_code;
    public String request_date;
    public String response_date;
    /**
     * pick_up is a String while pickup further down is a boolean; they are separate fields with
     * separate accessors, get_pick_up and get_pickup.
     */
    public String pick_up;
    public String deliver;
    /**
     * Integer rather than int, so these four can be null; assigning a null getter result to an int
     * unboxes it and throws NullPointerException.
     */
    public Integer response_price;
    public Integer response_days;
    public String response_detail;
    /**
     * Nothing here limits these markers to particular values such as 0 or 1; any Integer or null
     * is stored.
     */
    public Integer response_rejected;
    public Integer response_selected;
    public String selected_date;
    public String detail;
    public String cause;
    public String cause_detail;
    public String order_id;
    public String ws_name;
    /**
     * These ws_ coordinates default to 0.0 when never set.
     */
    public double ws_latitude;
    public double ws_longitude;
    public String ws_contact;
    public String ws_phone;
    public String ws_email;
    /**
     * A double rating, while admin_valoration below is an int, so the two keep different
     * precision.
     */
    public double ws_valoration;
    public boolean pickup;
    public String pickup_datetime;
    /**
     * Hours and minutes are strings here, so any arithmetic on them needs parsing first.
     */
    public String horas;
    public String minutos;
    /**
     * Distinct from every ws_-prefixed field; its accessors are get_wsID and set_wsID, not
     * get_ws_id.
     */
    public String wsID;
    /**
     * A plain int, so unlike the Integer fields it reads as 0 rather than null when unset.
     */
    public int admin_valoration;


    /**
     * id has no matching setter; it is filled by writing the public field.
     */
    public String getId(){
        return id;
    }

    public int get_admin_valoration(){
        return admin_valoration;
    }

    public String get_cause() {
        return cause;
    }
    public String get_cause_detail() {
        return cause_detail;
    }
    public String get_deliver() {
        return deliver;
    }
    public String get_detail() {
        return detail;
    }
    public String get_horas(){
        return horas;
    }
    public String get_minutos(){
        return minutos;
    }

    public String get_offer_code() {
        return offer_code;
    }

    public String get_order_id() {
        return order_id;
    }

    public String get_pick_up() {
        return pick_up;
    }

    public boolean get_pickup(){
        return pickup;
    }
    public String get_pickup_datetime(){
        return pickup_datetime;
    }

    public String get_request_date() {
        return request_date;
    }

    public String get_response_date() {
        return response_date;
    }

    /**
     * Returns the boxed value as is, possibly null.
     */
    public Integer get_response_days() {
        return response_days;
    }

    public String get_response_detail() {
        return response_detail;
    }

    public Integer get_response_price() {
        return response_price;
    }

    public Integer get_response_rejected() {
        return response_rejected;
    }

    public Integer get_response_selected() {
        return response_selected;
    }

    public String get_selected_date(){
        return selected_date;
    }

    public String get_wsID(){
        return wsID;
    }

    public String get_ws_contact() {
        return ws_contact;
    }

    public String get_ws_email() {
        return ws_email;
    }

    public double get_ws_latitude() {
        return ws_latitude;
    }

    public double get_ws_longitude() {
        return ws_longitude;
    }

    public String get_ws_name() {
        return ws_name;
    }

    public String get_ws_phone(){
        return ws_phone;
    }

    public double get_ws_valoration() {
        return ws_valoration;
    }

    public void set_admin_valoration(int admin_valoration){
        this.admin_valoration = admin_valoration;
    }

    public void set_cause(String cause) {
        this.cause = cause;
    }

    public void set_cause_detail(String cause_detail) {
        this.cause_detail = cause_detail;
    }

    public void set_deliver(String deliver) {
        this.deliver = deliver;
    }

    public void set_detail(String detail) {
        this.detail = detail;
    }
    public void set_horas(String horas){
        this.horas = horas;
    }
    public void set_minutos(String minutos){
        this.minutos = minutos;
    }

    public void set_offer_code(String offer_code) {
        this.offer_code = offer_code;
    }

    public void set_order_id(String order_id) {
        this.order_id = order_id;
    }

    public void set_pick_up(String pick_up) {
        this.pick_up = pick_up;
    }
    /**
     * Sets the boolean pickup flag, not the pick_up string set by set_pick_up.
     */
    public void set_pickup(boolean pickup){
        this.pickup = pickup;
    }
    public void set_pickup_datetime(String pickup_datetime){
        this.pickup_datetime = pickup_datetime;
    }
    public void set_request_date(String request_date) {
        this.request_date = request_date;
    }

    public void set_response_date(String response_date) {
        this.response_date = response_date;
    }

    /**
     * Accepts null, which clears the stored days value.
     */
    public void set_response_days(Integer response_days) {
        this.response_days = response_days;
    }

    public void set_response_detail(String response_detail){
        this.response_detail = response_detail;
    }

    public void set_response_price(Integer response_price) {
        this.response_price = response_price;
    }

    public void set_response_rejected(Integer response_rejected) {
        this.response_rejected = response_rejected;
    }
    public void set_response_selected(Integer response_selected) {
        this.response_selected = response_selected;
    }

    public void set_selected_date(String selected_date){
        this.selected_date = selected_date;
    }

    public void set_wsID(String wsID){
        this.wsID = wsID;
    }
    public void set_ws_contact(String ws_contact) {
        this.ws_contact = ws_contact;
    }

    public void set_ws_email(String ws_email) {
        this.ws_email = ws_email;
    }
    public void set_ws_latitude(double ws_latitude) {
        this.ws_latitude = ws_latitude;
    }

    public void set_ws_longitude(double ws_longitude) {
        this.ws_longitude = ws_longitude;
    }

    public void set_ws_name(String ws_name) {
        this.ws_name = ws_name;
    }

    public void set_ws_phone(String ws_phone){
        this.ws_phone = ws_phone;
    }
    /**
     * No range check; any double is stored.
     */
    public void set_ws_valoration(double ws_valoration) {
        this.ws_valoration = ws_valoration;
    }
}
