/*
 * Holds one predicted-wear result for a component: distances as doubles, two message strings and a
 * change count, set either by the full constructor or field by field.
 */
package com.obnovia.structures.obnovia;

public class ST_ModelosPredictivos {

    public String componente;
    public double km_recorridos;
    public double km_restante;
    public double km_totales;
    public double km_penalizacion;
    public String mensaje_km;
    public String mensaje_fecha;
    public int cambios;



    public ST_ModelosPredictivos(){

    }

    /**
     * Arguments come in a different order from the field declarations: both messages before the
     * distances, and penalizacion lands in km_penalizacion.
     */
    public ST_ModelosPredictivos(String componente, String mensaje_fecha, String mensaje_km, double km_recorridos, double penalizacion, double kmRestantes, double kmTotales, int cambios){
        this.componente = componente;
        this.km_recorridos = km_recorridos;
        this.km_penalizacion = penalizacion;
        this.km_restante =  kmRestantes;
        this.km_totales = kmTotales;
        this.cambios = cambios;
        this.mensaje_fecha = mensaje_fecha;
        this.mensaje_km = mensaje_km;
    }
}
