/*
 * Holds one refuelling record: address and place fields, string coordinates, rotulo, date, an int
 * _importe, a double rating and litres, and four fuel price strings. It is filled either by the
 * seventeen-argument constructor or field by field through the setters; _id has only a getter, so
 * outside the constructor it can be set only by writing the public field.
 */
package com.obnovia.structures.obnovia;

public class ST_Refueling {

    public String _id;
    public String _user;
    public String _direccion;
    public String _fecha;
    /**
     * Latitude and longitude are kept as strings; parse them before using them as numbers.
     */
    public String _latitud;
    public String _longitud;
    public String _localidad;
    public String _municipio;
    public String _provincia;
    public String _rotulo;
    /**
     * An int, so a fractional value cannot be stored here without rounding or scaling by the
     * caller.
     */
    public int _importe;
    /**
     * Rating and litres are doubles defaulting to 0.0.
     */
    public double _valoracion;
    public double _litres;
    /**
     * Fuel prices are strings, stored exactly as given with no numeric parsing.
     */
    public String _precio_gaseleo_A;
    public String _precio_nuevo_gasoleo_A;
    public String _precio_gasolina_95;
    public String _precio_gasolina_98;

    /**
     * Leaves every String null and the numbers at 0 until setters run.
     */
    public ST_Refueling(){}

    public String getId() {
        return _id;
    }

    public String getUser() {
        return _user;
    }

    public String get_direccion(){
        return _direccion;
    }

    public String get_fecha(){
        return _fecha;
    }

    public int get_importe(){
        return _importe;
    }

    public String get_latitud(){
        return _latitud;
    }

    /**
     * Getter and setter use the name litres, while the constructor parameter is litros; all reach
     * _litres.
     */
    public double get_litres(){
        return _litres;
    }

    public String get_localidad(){
        return _localidad;
    }

    public String get_longitud(){
        return _longitud;
    }

    public String get_municipio(){
        return _municipio;
    }

    /**
     * Reads field _precio_gaseleo_A, which the constructor fills from parameter precio_gasoleo_A.
     */
    public String get_precio_gaseleo_A(){
        return _precio_gaseleo_A;
    }

    public String get_precio_gasolina_95(){
        return _precio_gasolina_95;
    }

    public String get_precio_gasolina_98(){
        return _precio_gasolina_98;
    }

    public String get_precio_nuevo_gasoleo_A(){
        return _precio_nuevo_gasoleo_A;
    }

    public String get_provincia(){
        return _provincia;
    }

    public String get_rotulo(){
        return _rotulo;
    }

    public double get_valoracion(){
        return _valoracion;
    }

    /**
     * setUser and getUser use camel case, unlike the set_ and get_ accessors of the other fields.
     */
    public void setUser(String _user) {
        this._user = _user;
    }

    public void set_direccion(String direccion){
        this._direccion = direccion;
    }

    public void set_fecha(String fecha){
        this._fecha = fecha;
    }

    public void set_importe(int importe){
        this._importe = importe;
    }

    public void set_latitud(String latitud){
        this._latitud = latitud;
    }

    public void set_litres(double litres){
        this._litres = litres;
    }

    public void set_localidad(String localidad){
        this._localidad = localidad;
    }

    public void set_longitud(String longitud){
        this._longitud = longitud;
    }

    public void set_municipio(String municipio){
        this._municipio = municipio;
    }

    public void set_precio_gaseleo_A(String precio_gaseleo_A){
        this._precio_gaseleo_A = precio_gaseleo_A;
    }

    public void set_precio_gasolina_95(String precio_gasolina_95){
        this._precio_gasolina_95 = precio_gasolina_95;
    }

    public void set_precio_gasolina_98(String precio_gasolina_98){
        this._precio_gasolina_98 = precio_gasolina_98;
    }

    public void set_precio_nuevo_gasoleo_A(String precio_nuevo_gasoleo_A){
        this._precio_nuevo_gasoleo_A = precio_nuevo_gasoleo_A;
    }

    public void set_provincia(String provincia){
        this._provincia = provincia;
    }

    public void set_rotulo(String rotulo){
        this._rotulo = rotulo;
    }

    public void set_valoracion(double valoracion){
        this._valoracion = valoracion;
    }

    /**
     * Parameters follow neither field order nor getter order: latitud, localidad and longitud sit
     * together, fecha comes after rotulo, and litros is last; since most parameters are String,
     * the compiler cannot catch two swapped.
     */
    public ST_Refueling(String id,
                        String user,
                        String direccion,
                        String latitud,
                        String localidad,
                        String longitud,
                        String municipio,
                        String provincia,
                        String rotulo,
                        String fecha,
                        int importe,
                        double valoracion,
                        String precio_gasoleo_A,
                        String precio_nuevo_gasoleo_A,
                        String precio_gasolina_95,
                        String precio_gasolina_98,
                        double litros) {

        this._id = id;
        this._user = user;
        this._direccion = direccion;
        this._latitud = latitud;
        this._localidad = localidad;
        this._longitud = longitud;
        this._municipio = municipio;
        this._provincia = provincia;
        this._rotulo = rotulo;
        this._fecha = fecha;
        this._importe = importe;
        this._valoracion = valoracion;
        this._precio_gaseleo_A = precio_gasoleo_A;
        this._precio_nuevo_gasoleo_A = precio_nuevo_gasoleo_A;
        this._precio_gasolina_95 = precio_gasolina_95;
        this._precio_gasolina_98 = precio_gasolina_98;
        this._litres = litros;

    }
}
