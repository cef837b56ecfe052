/*
 * Holds one notification; the no-arg constructor starts every string except _time as empty, while
 * the five-argument constructor or the setters fill all fields.
 */
package com.obnovia.structures.obnovia;

public class ST_Notifications {

    public int _id;
    public String _notification;
    public String _type;
    public String _user;
    public String _time;

    /**
     * Leaves _time at null, so getTime returns null until setTime or the other constructor sets
     * it.
     */
    public ST_Notifications() {

        _id = 0;
        _notification = "";
        _type = "";
        _user = "";

    }
    /**
     * Widens the int _id to long on return.
     */
    public long getId() {
        return _id;
    }
    public String getTime() {
        return _time;
    }
    public String getnotification() {
        return _notification;
    }
    public String gettype() {
        return _type;
    }
    public String getuser(){
        return _user;
    }
    //------------------------------------------------------------------------------------------------------------------
    // SETTERS
    //------------------------------------------------------------------------------------------------------------------
    public void setId(int _id) {
        this._id = _id;
    }
    public void setTime(String _time) {
        this._time = _time;
    }
    public void setnotification(String _message){
        this._notification = _message;
    }
    public void settype(String _type) {
        this._type = _type;
    }
    public void setuser(String _user){
        this._user = _user;
    }
    /**
     * Stores arguments by position: the third into _time, the fourth into _type and the fifth into
     * _user.
     */
    public ST_Notifications(int id, String aviso, String fecha_recepcion, String probabilidad_llamada, String destinatario){

        _id = id;
        _notification = aviso;
        _time = fecha_recepcion;
        _type = probabilidad_llamada;
        _user = destinatario;
    }
}
