/*
 * Carries one offer together with the request and workshop data tied to it. This covers the
 * offer's title, description, price, location and date range, the request's order, cause and
 * dates, the pickup and delivery details, and the workshop's name, coordinates and contacts.
 * Accessors mix three naming styles: plain camelCase, an underscore after get or set, and mixed
 * forms such as getWs_id, so an accessor's name alone does not show which field it reaches.
 * Nothing is validated, and all dates stay as text.
 */
package com.obnovia.structures.obnovia;

public class ST_DetailOffer {
   public String titulo;
   public String descripcion;
   /**
    * These doubles default to 0.0, so an offer whose price or coordinates were never set reads as
    * zero rather than as missing.
    */
   public double precio;
   public double latitude;
   public double longitude;
   public String trade;
   /**
    * Start and end dates are kept as unparsed text.
    */
   public String fecha_inicio;
   public String fecha_fin;
   public String status;
   public String offerView;
   public String offerCode;
   public String orderId;
   public String cause;
   public String causeDetail;
   public String detail;
   public String requestDate;
   public String responseDetail;
   public String wsId;
   public String carSelectedDate;
   /**
    * The boolean pickup and the String pickUp are distinct fields: get_pickup and set_pickup reach
    * the flag, while get_pick_up and set_pick_up reach the text.
    */
   public boolean pickup ;
   public String pickupDatetime;
   public String deliver;
   public String pickUp;
   public String wsName ;
   public double wsLatitude ;
   public double wsLongitude;
   public String wsContact;
   public String wsPhone ;
   /**
    * wsEmailAddress and wsEmail are two separate fields: getWs_email and setWs_email reach
    * wsEmailAddress, while get_ws_email and set_ws_email reach wsEmail.
    */
   public String wsEmailAddress ;
   public String wsEmail ;


    public ST_DetailOffer(){

    }

    /**
     * Returns the stored text unchanged; it is null until set.
     */
    public  String getDescripcion(){
        return descripcion;
    }

    public  void setDescripcion(String des){
        descripcion = des;
    }

    public  String getTitulo(){
        return  titulo;
    }

    public  void setTitulo(String t){
        titulo = t;
    }

    public  void setPrecio(double p){
        precio = p;
    }

    public  double getPrecio(){
        return precio;
    }

    public  void setLatitude(double latitude1){
        latitude = latitude1;
    }

    public  double getLatitude(){
        return latitude;
    }

    public  void setLongitude(double longitude1){
        longitude = longitude1;
    }

    public  double getLongitude(){
        return longitude;
    }

    public  void setTrade(String t){
        trade = t;
    }

    public  String getTrade(){
        return trade;
    }

    public  void setFecha_fin(String fin){
        fecha_fin = fin;
    }

    /**
     * Uses a capital F here but a lowercase f in setFecha_fin, so any name-based lookup must use
     * each spelling exactly as written.
     */
    public  String getFecha_Fin(){
        return fecha_fin;
    }

    public  void setFecha_inicio(String inicio){
        fecha_inicio = inicio;
    }

    public  String getFecha_inicio(){
        return fecha_inicio;
    }

    public  void setStatus(String s){
        status = s;
    }

    public  String getStatus(){
        return status;
    }

    public  void setOfferView(String s){
        offerView = s;
    }

    public  String getOfferView(){
        return offerView;
    }

    public  void setOfferCode(String s){
        offerCode = s;
    }

    public  String getOfferCode(){
        return offerCode;
    }

    public String get_order_id() {
        return orderId;
    }

    public void set_order_id(String order_id) {
        this.orderId = order_id;
    }

    public String get_cause() {
        return cause;
    }

    public void set_cause(String cause) {
        this.cause = cause;
    }

    public String get_cause_detail() {
        return causeDetail;
    }

    public void set_cause_detail(String cause_detail) {
        this.causeDetail = cause_detail;
    }

    public String get_detail() {
        return detail;
    }

    public void set_detail(String detail) {
        this.detail = detail;
    }

    public String get_request_date() {
        return requestDate;
    }

    public void set_request_date(String request_date) {
        this.requestDate = request_date;
    }

    public String get_response_detail() {
        return responseDetail;
    }

    public void set_response_detail(String response_detail) {
        this.responseDetail = response_detail;
    }

    /**
     * Mixed-style name that reaches wsId.
     */
    public String getWs_id() {
        return wsId;
    }

    public void setWs_id(String ws_id) {
        this.wsId = ws_id;
    }

    public String get_car_selected_date() {
        return carSelectedDate;
    }

    public void set_car_selected_date(String car_selected_date) {
        this.carSelectedDate = car_selected_date;
    }

    public boolean get_pickup() {
        return pickup;
    }

    public void set_pickup(boolean pickup) {
        this.pickup = pickup;
    }

    public String get_pickup_datetime() {
        return pickupDatetime;
    }

    public void set_pickup_datetime(String pickup_datetime) {
        this.pickupDatetime = pickup_datetime;
    }

    public String get_deliver() {
        return deliver;
    }

    public void set_deliver(String deliver) {
        this.deliver = deliver;
    }

    public String get_pick_up() {
        return pickUp;
    }

    public void set_pick_up(String pick_up) {
        this.pickUp = pick_up;
    }

    public String get_ws_name() {
        return wsName;
    }

    public void set_ws_name(String ws_name) {
        this.wsName = ws_name;
    }

    /**
     * Returns 0.0 when unset, which is also a valid coordinate, so a zero cannot signal that no
     * location was given.
     */
    public double get_ws_latitude() {
        return wsLatitude;
    }

    public void set_ws_latitude(double ws_latitude) {
        this.wsLatitude = ws_latitude;
    }

    public double get_ws_longitude() {
        return wsLongitude;
    }

    public void set_ws_longitude(double ws_longitude) {
        this.wsLongitude = ws_longitude;
    }

    public String get_ws_contact() {
        return wsContact;
    }

    public void set_ws_contact(String ws_contact) {
        this.wsContact = ws_contact;
    }

    public String get_ws_phone() {
        return wsPhone;
    }

    public void set_ws_phone(String ws_phone) {
        this.wsPhone = ws_phone;
    }

    /**
     * Reaches wsEmailAddress, not wsEmail.
     */
    public String getWs_email() {
        return wsEmailAddress;
    }

    public void setWs_email(String ws_email) {
        this.wsEmailAddress = ws_email;
    }

    /**
     * Reaches wsEmail, not wsEmailAddress.
     */
    public String get_ws_email() {
        return wsEmail;
    }

    public void set_ws_email(String ws_email) {
        this.wsEmail = ws_email;
    }


}
