/*
 * Carries one fuel station's data, with every field except the distance held as text behind get_
 * and set_ accessors that have no logic of their own. A new object has all text fields null and
 * the distance at 0.0. It is filled field by field through the setters, so anything never set
 * stays null. Coordinates and prices must be parsed by whoever reads them, and every text field
 * may be null.
 */
package com.obnovia.structures.obnovia;

/**
 * Fuel station with its prices as read from the stations table.
 */
public class ST_EstacionesServicios {

    /**
     * The columns that HTTP_Async.downloadFuelStations writes do not all carry these field names.
     * For example, the gas prices go to precio_gnc and precio_gnl, and the 95 price goes to
     * gasolina_95. A table column therefore cannot be assumed to share a field's name.
     */
    private String cp;
    private String direccion;
    private String horario;
    /**
     * Latitude and longitude stay as the text that was read, so any numeric use, such as a
     * distance calculation, has to parse them first.
     */
    private String latitud;
    private String localidad;
    private String longitud;
    private String margen;
    private String municipio;
    private String porcentaje_bioetanol;
    private String porcentaje_ester_metilico;
    /**
     * Prices are text as well. Comparing them as strings does not order them by value: "10.5"
     * sorts before "9.9".
     */
    private String precio_biodiesel;
    private String precio_bioetanol;
    private String precio_gas_natural_comprimido;
    private String precio_gas_natural_licuado;
    private String precio_gaseleo_A;
    private String precio_gasolina_95;
    private String precio_gasolina_98;
    private String precio_nuevo_gasoleo_A;
    private String provincia;
    private String remision;
    private String rotulo;
    private String tipo_ventas;
    /**
     * The only numeric field. Nothing here computes it, so it stays 0.0 until set_distance is
     * called.
     */
    private double distance;

    /**
     * Leaves every field at its default: null for text and 0.0 for the distance.
     */
    public ST_EstacionesServicios() {

    }

    public String get_cp() {
        return cp;
    }

    public void set_cp(String cp) {
        this.cp = cp;
    }

    public String get_direccion() {
        return direccion;
    }

    public void set_direccion(String direccion) {
        this.direccion = direccion;
    }

    public String get_horario() {
        return horario;
    }

    public void set_horario(String horario) {
        this.horario = horario;
    }

    public String get_latitud() {
        return latitud;
    }

    public void set_latitud(String latitud) {
        this.latitud = latitud;
    }

    public String get_localidad() {
        return localidad;
    }

    public void set_localidad(String localidad) {
        this.localidad = localidad;
    }

    public String get_longitud() {
        return longitud;
    }

    public void set_longitud(String longitud) {
        this.longitud = longitud;
    }

    public String get_margen() {
        return margen;
    }

    public void set_margen(String margen) {
        this.margen = margen;
    }

    public String get_municipio() {
        return municipio;
    }

    public void set_municipio(String municipio) {
        this.municipio = municipio;
    }

    public String get_porcentaje_bioetanol() {
        return porcentaje_bioetanol;
    }

    public void set_porcentaje_bioetanol(String porcentaje_bioetanol) {
        this.porcentaje_bioetanol = porcentaje_bioetanol;
    }

    public String get_porcentaje_ester_metilico() {
        return porcentaje_ester_metilico;
    }

    public void set_porcentaje_ester_metilico(String porcentaje_ester_metilico) {
        this.porcentaje_ester_metilico = porcentaje_ester_metilico;
    }

    public String get_precio_biodiesel() {
        return precio_biodiesel;
    }

    public void set_precio_biodiesel(String precio_biodiesel) {
        this.precio_biodiesel = precio_biodiesel;
    }

    public String get_precio_bioetanol() {
        return precio_bioetanol;
    }

    public void set_precio_bioetanol(String precio_bioetanol) {
        this.precio_bioetanol = precio_bioetanol;
    }

    public String get_precio_gas_natural_comprimido() {
        return precio_gas_natural_comprimido;
    }

    public void set_precio_gas_natural_comprimido(String precio_gas_natural_comprimido) {
        this.precio_gas_natural_comprimido = precio_gas_natural_comprimido;
    }

    public String get_precio_gas_natural_licuado() {
        return precio_gas_natural_licuado;
    }

    public void set_precio_gas_natural_licuado(String precio_gas_natural_licuado) {
        this.precio_gas_natural_licuado = precio_gas_natural_licuado;
    }

    public String get_precio_gaseleo_A() {
        return precio_gaseleo_A;
    }

    public void set_precio_gaseleo_A(String precio_gaseleo_A) {
        this.precio_gaseleo_A = precio_gaseleo_A;
    }

    public String get_precio_gasolina_95() {
        return precio_gasolina_95;
    }

    public void set_precio_gasolina_95(String precio_gasolina_95) {
        this.precio_gasolina_95 = precio_gasolina_95;
    }

    public String get_precio_gasolina_98() {
        return precio_gasolina_98;
    }

    public void set_precio_gasolina_98(String precio_gasolina_98) {
        this.precio_gasolina_98 = precio_gasolina_98;
    }

    public String get_precio_nuevo_gasoleo_A() {
        return precio_nuevo_gasoleo_A;
    }

    public void set_precio_nuevo_gasoleo_A(String precio_nuevo_gasoleo_A) {
        this.precio_nuevo_gasoleo_A = precio_nuevo_gasoleo_A;
    }

    public String get_provincia() {
        return provincia;
    }

    public void set_provincia(String provincia) {
        this.provincia = provincia;
    }

    public String get_remision() {
        return remision;
    }

    public void set_remision(String remision) {
        this.remision = remision;
    }

    public String get_rotulo() {
        return rotulo;
    }

    public void set_rotulo(String rotulo) {
        this.rotulo = rotulo;
    }

    public String get_tipo_ventas() {
        return tipo_ventas;
    }

    public void set_tipo_ventas(String tipo_ventas) {
        this.tipo_ventas = tipo_ventas;
    }

    /**
     * Returns the distance field. Callers reach it by this spelling, while its setter is
     * set_distance.
     */
    public double get_disance() {
        return distance;
    }

    public void set_distance(double distance) {
        this.distance = distance;
    }
}
