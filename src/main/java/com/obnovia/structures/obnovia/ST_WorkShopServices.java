/*
 * Collects a workshop's service flags, one String per service, held in private fields and written
 * through set_ methods. A new object has every flag null. Each setter stores the text it gets as
 * is, so no value is checked or converted to a boolean.
 */
package com.obnovia.structures.obnovia;

/**
 * Services that a workshop offers, each flag kept as text.
 */
public class ST_WorkShopServices {

    /**
     * Each flag keeps the source's own text. An unset service stays null, which differs from any
     * text value, including an empty one.
     */
    private String calefaccion_aire;
    private String cambio_neumaticos;
    private String chapa_pintura_lunas;
    private String electricidad_luces;
    private String escape_emisiones;
    private String mantenimientos_habituales;
    private String motor;
    private String recogida_entrega;
    private String refrigeracion_motor;
    private String revision_frenos;
    private String suspension_direccion;

    /**
     * Builds an object with every flag null; each setter then fills one flag.
     */
    public ST_WorkShopServices() {

    }

    public void set_calefaccion_aire(String calefaccion_aire) {
        this.calefaccion_aire = calefaccion_aire;
    }

    public void set_cambio_neumaticos(String cambio_neumaticos) {
        this.cambio_neumaticos = cambio_neumaticos;
    }

    public void set_chapa_pintura_lunas(String chapa_pintura_lunas) {
        this.chapa_pintura_lunas = chapa_pintura_lunas;
    }

    public void set_electricidad_luces(String electricidad_luces) {
        this.electricidad_luces = electricidad_luces;
    }

    public void set_escape_emisiones(String escape_emisiones) {
        this.escape_emisiones = escape_emisiones;
    }

    public void set_mantenimientos_habituales(String mantenimientos_habituales) {
        this.mantenimientos_habituales = mantenimientos_habituales;
    }

    public void set_motor(String motor) {
        this.motor = motor;
    }

    public void set_recogida_entrega(String recogida_entrega) {
        this.recogida_entrega = recogida_entrega;
    }

    public void set_refrigeracion_motor(String refrigeracion_motor) {
        this.refrigeracion_motor = refrigeracion_motor;
    }

    public void set_revision_frenos(String revision_frenos) {
        this.revision_frenos = revision_frenos;
    }

    public void set_suspension_direccion(String suspension_direccion) {
        this.suspension_direccion = suspension_direccion;
    }
}
