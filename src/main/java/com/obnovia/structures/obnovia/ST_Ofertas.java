/*
 * Holds one offer as public fields with a getter and setter for each: identifiers, a date range
 * stored as strings, title and text, an active flag, a map position, status, trade, price and the
 * two ws_ fields. No field is checked or initialised, so strings start null, numbers 0.0 and
 * activa false until set.
 */
package com.obnovia.structures.obnovia;

public class ST_Ofertas {

    public String offerCode;
    public String offerView;
    /**
     * Start and end dates are plain strings; nothing here parses or compares them, so nothing
     * enforces that fecha_inicio precedes fecha_Fin.
     */
    public String fecha_inicio;
    public String fecha_Fin;
    public String titulo;
    public String descripcion;
    public boolean activa;
    /**
     * Both coordinates default to 0.0, which here cannot be told apart from a real position at
     * 0,0.
     */
    public double latitude;
    public double longitude;
    public String status;
    public String trade;
    /**
     * Price is a double, so fractional amounts are kept with binary floating-point rounding.
     */
    public double precio;
    public String ws_id;
    public String ws_email;



    public boolean getActiva(){
        return activa;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getFecha_Fin(){
        return fecha_Fin;
    }
    public String getFecha_inicio(){
        return fecha_inicio;
    }

    public double getLatitude(){
        return latitude;
    }
    public double getLongitude(){
        return longitude;
    }
    public String getOfferCode() {
        return offerCode;
    }
    public String getOfferView() {
        return offerView;
    }
    public double getPrecio() {
        return precio;
    }

    public String getStatus(){
        return status;
    }
    public String getTitulo() {
        return titulo;
    }
    public String getTrade(){
        return trade;
    }
    public String getWs_email(){
        return ws_email;
    }
    public String getWs_id(){
        return ws_id;
    }
    //------------------------------------------------------------------------------------------------------------------
    // SETTERS
    //------------------------------------------------------------------------------------------------------------------
    public void setActiva(boolean i_activa) {
        activa = i_activa;
    }
    public void setDescripcion(String i_texto) {
        descripcion = i_texto;
    }
    /**
     * Spelled setFecha_fin while the getter is getFecha_Fin; both reach the same field fecha_Fin.
     */
    public void setFecha_fin(String i_fecha_fin) {
        fecha_Fin = i_fecha_fin;
    }
    public void setFecha_inicio(String i_fecha_inicio) {
        fecha_inicio = i_fecha_inicio;
    }
    public void setLatitude(double i_latitude) {
        latitude = i_latitude;
    }
    public void setLongitude(double i_longitude) {
        longitude = i_longitude;
    }
    public void setOfferCode(String i_offerCode) {
        offerCode = i_offerCode;
    }
    public void setOfferView(String i_offerView) {
        offerView = i_offerView;
    }
    public void setPrecio(double i_precio) {
        precio = i_precio;
    }
    public void setStatus(String i_status) {
        status = i_status;
    }
    public void setTitulo(String i_titulo) {
        titulo = i_titulo;
    }
    public void setTrade(String i_trade) {
        trade = i_trade;
    }
    public void setWs_email(String i_ws_email) {
        ws_email = i_ws_email;
    }
    public void setWs_id(String i_ws_id) {
        ws_id = i_ws_id;
    }

}
