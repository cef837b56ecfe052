/*
 * Holds one favourite trip as public fields with read-only getters; values are filled by direct
 * field assignment, since there are no setters or constructor.
 */
package com.obnovia.structures.obnovia;

public class ST_Favoritos_viajes_elegidos {

    public int id;
    public String origen;
    public String destino;
    public int puntos_interes;
    public String fecha_viaje;
    public int valoracion_favorito;
    public String mensaje;

    public String getDestino() {
        return destino;
    }

    public String getFecha_viaje() {
        return fecha_viaje;
    }

    /**
     * Widens the int id to long on return; callers get the same value.
     */
    public long getId() {
        return id;
    }

    public String getMensaje() {
        return mensaje;
    }

    public String getOrigen() {
        return origen;
    }

    public int getPuntos_interes() {
        return puntos_interes;
    }

    public int getValoracion_favorito() {
        return valoracion_favorito;
    }

}
