/*
 * Holds one message whose five fields are all set by the constructor; only getters follow, though
 * the public fields stay writable.
 */
package com.obnovia.structures.obnovia;

public class ST_PitStop_mensajes {

    public int id;
    public String mensaje;
    public String tipo_mensaje;
    public int drawableImageID;
    public String fecha_envio;

    /**
     * Takes the image ID second, before the message type and text, unlike the field order.
     */
    public ST_PitStop_mensajes(int _id, int _drawableImageID, String _tipo_mensaje, String _mensaje, String _fecha_envio) {

        id = _id;
        mensaje = _mensaje;
        tipo_mensaje = _tipo_mensaje;
        drawableImageID = _drawableImageID;
        fecha_envio = _fecha_envio;

    }
    public String getFecha_envio(){
        return fecha_envio;
    }
    public int getDrawableImageID(){
        return drawableImageID;
    }

    public long getId() {
        return id;
    }

    public String getMensaje() {
        return mensaje;
    }

    public String getTipo_mensaje(){
        return tipo_mensaje;
    }

}
