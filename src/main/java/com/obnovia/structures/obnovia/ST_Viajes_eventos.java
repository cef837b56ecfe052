/*
 * Holds one event reading: an int id, a time string, speed, latitude, longitude and an event
 * label.
 */
package com.obnovia.structures.obnovia;

public class ST_Viajes_eventos {
	public int id;
	public String hora_evento;
	public Double velocidad;
	public Double latitud;
	public Double longitud;
	public String evento;

	public long getId() {
		return id;
	}

	public String getevento() {
		return evento;
	}

	public String gethora_evento() {
		return hora_evento;
	}

	/**
	 * Unboxes latitud, so it throws NullPointerException if the public field has been set to null;
	 * both constructors store non-null values here and in the other Double fields.
	 */
	public double getlatitud() {
		return latitud;
	}

	public double getlongitud() {
		return longitud;
	}

	public double getvelocidad() {
		return velocidad;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Mind the argument order: speed third, the event label fourth, then latitude as d and
	 * longitude as e.
	 */
	public ST_Viajes_eventos(int id, String hora_evento, double i, String desctobechanged, double d, double e) {

		super();
		this.id = id;
		this.evento = desctobechanged;
		this.hora_evento = hora_evento;
		this.velocidad = i;
		this.longitud = e;
		this.latitud = d;

	}

	public ST_Viajes_eventos() {

		evento = "";
		hora_evento = "";
		velocidad = 0.0;
		latitud = 0.0;
		longitud = 0.0;
		id = 0;

	}

}
