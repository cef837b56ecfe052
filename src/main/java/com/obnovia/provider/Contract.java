/*
 * Defines the shared contract for a content provider registered under the authority com.obnovia:
 * table names that double as URI path segments, column-name constants grouped in nested classes
 * that all implement BaseColumns, content URIs, MIME type strings, and integer codes for a
 * UriMatcher. Each table that has match codes gets two of them, one for the whole table and one
 * for a single row addressed by a numeric id. The static block at the end registers both patterns,
 * so a provider can switch on uriMatcher.match(uri). Nothing here checks that a code, a table
 * string and a MIME string belong together; keeping them consistent is up to whoever edits this
 * class.
 */
package com.obnovia.provider;

import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Holds only static constants and one static UriMatcher, with no instance members. All values are
 * fixed when the class is first loaded.
 */
public class Contract {
	
	/**
	 * Two row-state values, 0 and 1. Their names pair them with the "estado" column strings in
	 * Columnas and ColumnasTracking. They are a separate set from the uriMatcher codes, so
	 * comparing one with a match() result means nothing.
	 */
	public static final int ESTADO_OK=0;
	public static final int ESTADO_SYNC=1;
	
	/**
	 * Content URIs are routed to a provider by this authority, so it must equal the authority the
	 * provider is registered under. Every CONTENT_TABLE_* URI and every addURI call below uses it.
	 */
	public static final String AUTHORITY = "com.obnovia";

	/**
	 * Only a table name. No URI, MIME type or match code in this class refers to tbl_car, so a
	 * content URI using it returns NO_MATCH from uriMatcher.
	 */
	public static final String TABLE_CARS = "tbl_car";
	
	// Coche
	
	public static class Columnas implements BaseColumns {
		/**
		 * Its value is "id", a separate column from the "_id" that BaseColumns._ID gives this
		 * class, so be sure which of the two a query means.
		 */
		public static final String ID = "id";
		public static final String ESTADO = "estado";
		public static final String KEY_EMAIL = "email";
		public static final String KEY_PHONE = "msisdn";
		/**
		 * Same string as ColumnasTracking.KEY_PENDIENTE, so both constants name a column called
		 * pendiente_insercion.
		 */
		public static final String PENDIENTE_INSERCION = "pendiente_insercion";
		public static final String PENDIENTE_UPDATE = "pendiente_update";
		public static final String ID_REMOTA="idRemota";
	}
	
	// Tracking trips
	
	public static final String TABLE_INFO_TRACKING = "TrackingTrips";
	public static final String TRACKING = TABLE_INFO_TRACKING; 
	public static final int ALLROWS_TRACKING = 3;
	public static final int SINGLE_ROW_TRACKING = 4;
	
	/**
	 * Columns for the tracking table. Besides these, it inherits _ID and _COUNT from BaseColumns.
	 */
	public static class ColumnasTracking implements BaseColumns {
		/**
		 * The string "car_id" is repeated in ColumnasTrips and ColumnasTripsOBD, so the tables can
		 * be related on the same column name.
		 */
		public static final String KEY_CARID = "car_id";
		// Indica el # de track
		public static final String KEY_TRACK_NUMBER = "track_number";
		
		// Indica el tiempo transcurrido desde el inicio del track
		public static final String KEY_TIME = "time";
		
		/**
		 * Same strings as Columnas.ESTADO and Columnas.PENDIENTE_INSERCION; the two tables use
		 * identical names for these flags.
		 */
		public static final String KEY_ESTADO = "estado";
		public static final String KEY_PENDIENTE = "pendiente_insercion";
		
		public static final String KEY_USER = "user";
		
		// Indica la latitud
		public static final String KEY_LATITUDE = "latitude";
		
		// Indica la longitud
		public static final String KEY_LONGITUDE = "longitude";
		
		// Indica la precision de los datos actuales
		public static final String KEY_ACCURACY = "accuracy";
		
		// Indica la altitud
		public static final String KEY_ALTITUDE = "altitude";
		
		// Indica la velocidad
		public static final String KEY_SPEED = "speed";
		
		public static final String KEY_BEARING = "bearing";
		public static final String KEY_SATELLITES = "satellites";
		
		public static final String KEY_SEQUENCE = "sequence";
		
		public static final String KEY_DESCRIPTION = "description";
		
		public static final String KEY_GFORCE = "gforce";
		
		public static final String KEY_ACELERATION = "aceleration";
		
		public static final String KEY_LIMITSPEED = "limitspeed";
		
		public static final String KEY_ANGLE = "angle";
		public static final String KEY_CALC_DISTANCE = "calc_distance";
		
		public static final String KEY_POI = "poi";
		
		/**
		 * The stored column is "flag_criteria", not "criteria", so use the constant rather than a
		 * name built from the key.
		 */
		public static final String KEY_CRITERIA = "flag_criteria";
		
		public static final String KEY_EVENT = "event";
	}
	

	
	// Trips
	public static final String TABLE_INFO_TRIPS = "Trips";
	/**
	 * Both the table name and the URI path "Trips". The path "TripsOBD" is a separate
	 * registration, not a child of it.
	 */
	public static final String TRIPS = TABLE_INFO_TRIPS;
	
	public static final int ALLROWS_TRIPS = 5;
	public static final int SINGLE_ROW_TRIPS = 6;
	
	public static class ColumnasTrips implements BaseColumns {
		public static final String KEY_CARID = "car_id";
		public static final String KEY_USER = "user";
		
		/**
		 * "trip_number" is also the column string in ColumnasTripsOBD, ColumnasFavoriteTrips,
		 * ColumnasShareTrips and ColumnasPois, so SQL joining these tables has to qualify it with
		 * the table name.
		 */
		public static final String KEY_TRIP_NUMBER = "trip_number";
		public static final String KEY_START_TIME = "start_time";
		
		public static final String KEY_STOP_TIME = "stop_time";
		
		public static final String KEY_START_ADDRESS = "start_address";
		
		public static final String KEY_STOP_ADDRESS = "stop_adress";
		
		public static final String KEY_START_COUNTRY = "start_country";
		public static final String KEY_STOP_COUNTRY = "stop_country";
		
		public static final String KEY_TRIP_DISTANCE = "trip_distance";
		
		public static final String KEY_AVG_VELOCITY = "avg_velocity";
		public static final String KEY_MAX_VELOCITY = "max_velocity";
		public static final String KEY_EFFICIENCY = "efficiency";
		public static final String KEY_ERROR_EVENTS = "error_events";
		public static final String KEY_EVENTS = "events";
		
		/**
		 * Stored names are the string values, such as "total_gyre_event" for KEY_TGE; the short
		 * constant names do not appear in the schema.
		 */
		public static final String KEY_TAE="total_aceleration_event";
		public static final String KEY_TBE="total_breaking_event";
		public static final String KEY_TCU="total_curves";
		public static final String KEY_TGE="total_gyre_event";
		public static final String KEY_TLE="total_limitspeed_event";
		public static final String KEY_TTE="total_traffic_event";
		
		public static final String KEY_EVALUATION_TRIP="evaluation_trip";
		
		public static final String KEY_FAVORITE="favorite";
		
	}
	
	
	// Trips OBD
	public static final String TABLE_INFO_TRIPS_OBD = "TripsOBD";
	public static final String TRIPS_OBD = TABLE_INFO_TRIPS_OBD;
	
	/**
	 * Codes 21 and 22 sit above the Estaciones-free range used by other tables; only their
	 * uniqueness matters, not their order.
	 */
	public static final int ALLROWS_TRIPS_OBD = 21;
	public static final int SINGLE_ROW_TRIPS_OBD = 22;
	
	public static class ColumnasTripsOBD implements BaseColumns {
		public static final String KEY_CARID = "car_id";
		public static final String KEY_USER = "user";
		
		public static final String KEY_TRIP_NUMBER = "trip_number";
		
		public static final String KEY_START_TIME = "start_time";
		public static final String KEY_STOP_TIME = "stop_time";
		
		/**
		 * These column strings are CamelCase, unlike most other columns in this class, and must be
		 * written exactly as given because the code keeps the case.
		 */
		public static final String KEY_IdleDrivingDuration = "IdleDrivingDuration";
		public static final String KEY_DrivingDuration = "DrivingDuration";
		public static final String KEY_DrivingFuelConsumption = "DrivingFuelConsumption";
		public static final String KEY_IdleFuelConsumption = "IdleFuelConsumption";
		public static final String KEY_Acelerations = "Acelerations";
		public static final String KEY_Brakes = "Brakes";
		public static final String KEY_FaultCodes = "FaultCodes";
		public static final String KEY_MaxSpeed = "MaxSpeed";
		public static final String KEY_MaxRPM = "MaxRPM";
		public static final String KEY_DrivingDistance = "DrivingDistance";
		public static final String KEY_GasCost = "GasCost";
		/**
		 * Lower case "co2", unlike the CamelCase names above it.
		 */
		public static final String KEY_CO2 = "co2";
		
	}
	
	public static final String TABLE_INFO_FAVORITE_TRIPS = "FavoriteTrips";
	public static final String FAVORITE_TRIPS = TABLE_INFO_FAVORITE_TRIPS;
	public static final int ALLROWS_FAVORITE_TRIPS = 11;
	public static final int SINGLE_ROW_FAVORITE_TRIPS = 12;
	
	/**
	 * Uses the same "trip_number", "start_time" and "stop_time" strings as ColumnasTrips, which
	 * lets a favorite row be matched to a trip on those columns.
	 */
	public static class ColumnasFavoriteTrips implements BaseColumns {
		public static final String KEY_USER = "user";
		
		public static final String KEY_TRIP_NUMBER = "trip_number";
		
		public static final String KEY_START_TIME = "start_time";
		public static final String KEY_STOP_TIME = "stop_time";
		
		/**
		 * Three fixed photo columns; a row holds at most three photos unless new columns are
		 * added.
		 */
		public static final String KEY_PHOTO_1 = "photo_1";
		public static final String KEY_PHOTO_2 = "photo_2";
		public static final String KEY_PHOTO_3 = "photo_3";
		
		public static final String KEY_COMMENTS = "comments";
	}
	
	public static final String TABLE_REFUELING = "Refueling";
	public static final int ALLROWS_REFUELING = 13;
	public static final int SINGLE_ROW_REFUELING = 14;
	public static final String REFUELING = TABLE_REFUELING;
	public static final Uri CONTENT_TABLE_REFUELING = Uri.parse("content://" + AUTHORITY + "/" + REFUELING);

	public static class ColumnasRefueling implements BaseColumns {
		public static final String REFUELING_user = "user";
		public static final String REFUELING_direccion = "direccion";
		public static final String REFUELING_localidad = "localidad";
		public static final String REFUELING_municipio = "municipio";
		public static final String REFUELING_provincia = "provincia";
		public static final String REFUELING_latitud = "latitud";
		public static final String REFUELING_longitud = "longitud";
		/**
		 * "nuevo_gasoleo" differs from ColumnasEstaciones' "nuevo_gasoleo_A". The gasoleo_A,
		 * gasolina_95 and gasolina_98 strings are the same in both classes, so copying prices
		 * between the tables needs this one mapped by hand.
		 */
		public static final String REFUELING_precio_nuevo_gasoleo = "nuevo_gasoleo";
		public static final String REFUELING_precio_gaseleo_A = "gasoleo_A";
		public static final String REFUELING_precio_gasolina_95 = "gasolina_95";
		public static final String REFUELING_precio_gasolina_98 = "gasolina_98";
		public static final String REFUELING_rotulo = "rotulo";
		public static final String REFUELING_importe = "importe";
		public static final String REFUELING_litros = "litros";
		public static final String REFUELING_fecha = "fecha";
		public static final String REFUELING_valoracion = "valoracion";
	}
	
	public static final String TABLE_SHARE_TRIPS = "sharetrips";
	public static final int ALLROWS_SHARE_TRIPS = 15;
	public static final int SINGLE_ROW_SHARE_TRIPS = 16;
	public static final String SHARE_TRIPS = TABLE_SHARE_TRIPS;
	public static final Uri CONTENT_TABLE_SHARE_TRIPS = Uri.parse("content://" + AUTHORITY + "/" + SHARE_TRIPS);

	public static class ColumnasShareTrips implements BaseColumns {
		public static final String SHARE_TRIPS_sender_user = "sender_user";
		public static final String SHARE_TRIPS_sender_user_name = "sender_user_name";
		public static final String SHARE_TRIPS_trip_number = "trip_number";
		public static final String SHARE_TRIPS_start_time = "start_time";
		public static final String SHARE_TRIPS_destiny = "destiny";
		public static final String SHARE_TRIPS_origin = "origin";
		public static final String SHARE_TRIPS_comments = "comments";
		public static final String SHARE_TRIPS_km = "km";
		/**
		 * Holds the notification date for a shared trip, kept apart from SHARE_TRIPS_start_time.
		 */
		public static final String SHARE_TRIPS_notification_date = "notification_date";

	}
	
	public static final String TABLE_POIS = "Pois";
	public static final int ALLROWS_POIS = 17;
	public static final int SINGLE_ROW_POIS = 18;
	public static final String POIS = TABLE_POIS;
	public static final Uri CONTENT_TABLE_POIS = Uri.parse("content://" + AUTHORITY + "/" + POIS);

	public static class ColumnasPois implements BaseColumns {
		/**
		 * Pois uses "latitud"/"longitud", while ColumnasTracking and ColumnasRoads use
		 * "latitude"/"longitude".
		 */
		public static final String POIS_latitud = "latitud";
		public static final String POIS_longitud = "longitud";
		public static final String POIS_user = "user";
		public static final String POIS_time = "time";
		public static final String POIS_type = "type";
		public static final String POIS_valoration = "valoration";
		public static final String POIS_data = "data";
		public static final String POIS_trip_number = "trip_number";

	}
	
	/**
	 * Declares only column names. No table constant, URI, MIME type or match code in this class
	 * refers to it.
	 */
	public static class ColumnasCarMovement implements BaseColumns {
		public static final String CAR_MOVEMENT_user = "user";
		public static final String CAR_MOVEMENT_vehicle = "vehicle";
		public static final String CAR_MOVEMENT_latitud = "latitude";
		public static final String CAR_MOVEMENT_longitud = "longitude";
		public static final String CAR_MOVEMENT_time = "time";
		public static final String CAR_MOVEMENT_action = "action";
		public static final String CAR_MOVEMENT_status = "status";
	}
	
	public static final String TABLE_ROADS = "Roads";
	public static final int ALLROWS_ROADS = 19;
	public static final int SINGLE_ROW_ROADS = 20;
	public static final String ROADS = TABLE_ROADS;
	public static final Uri CONTENT_TABLE_ROADS = Uri.parse("content://" + AUTHORITY + "/" + ROADS);

	public static class ColumnasRoads implements BaseColumns {
		public static final String ROADS_is_updated = "is_updated";
		public static final String ROADS_update_date = "update_date";
		public static final String ROADS_latitude = "latitude";
		public static final String ROADS_longitude = "longitude";
		public static final String ROADS_name = "name";
		public static final String ROADS_type = "type";
		public static final String ROADS_street_name = "street_name";
		public static final String ROADS_short_road = "short_road";
		public static final String ROADS_road_reference = "road_reference";
		public static final String ROADS_speed = "speed";
		public static final String ROADS_oneway = "oneway";
		public static final String ROADS_distance = "distance";
		/**
		 * The stored column is "sub_type", with an underscore.
		 */
		public static final String ROADS_subtype = "sub_type";
		public static final String ROADS_user = "user";

	}
	
	/**
	 * Like ColumnasCarMovement, declares only column names; nothing in this class maps it to a
	 * table, URI or match code.
	 */
	public static class ColumnasQB implements BaseColumns {
		public static final String KEY_AMOUNT = "amount";
		public static final String KEY_CAR_DELIVER = "car_deliver_date";
		public static final String KEY_CAR_SELECT_DATE = "car_selected_date";
		public static final String KEY_CAUSE = "cause";
		public static final String KEY_CAUSE_DETAIL = "detail_cause";
		public static final String KEY_CHANGED_DATE = "date_changed";
		public static final String KEY_COCHE = "coche";
		public static final String KEY_DETAIL = "detail";
		public static final String KEY_FINISH_DATE = "finish_date";
		public static final String KEY_INITIAL_AMOUNT = "initial_amount";
		public static final String KEY_LATITUDE = "latitude";
		public static final String KEY_LONGITUDE = "longitude";
		public static final String KEY_MATRICULA = "matricula";
		public static final String KEY_ORDER_ID = "order_id";
		public static final String KEY_PRICE = "precio";
		public static final String KEY_REQUEST_DATE = "request_date";
		public static final String KEY_RESPONSE_NOTES = "response_notes";
		public static final String KEY_RESPONSE_REJECTED = "response_rejected";
		public static final String KEY_STATUS = "status";
		public static final String KEY_STATUS_ORDER_ID = "status_order_id";
		public static final String KEY_TITULO = "titulo";
		public static final String KEY_TYPE = "type";
		public static final String KEY_USER = "user";
		public static final String KEY_USER_NAME = "user_name";
		public static final String KEY_VALORATION = "valoration";
		public static final String KEY_WORSHOP_ID = "workshop_id";
		public static final String KEY_WSID = "ws_id";
	}
	
	/**
	 * Declares only column names, with no table, URI or match code here. Several strings repeat
	 * those in ColumnasQB, such as "cause", "detail_cause" and "order_id".
	 */
	public static class ColumnasQR implements BaseColumns {
		public static final String KEY_ADMIN_VALORATION = "admin_valoration";
		public static final String KEY_AMOUNT = "amount";
		public static final String KEY_CAR_SELECTED_DATE = "car_selected_date";
		public static final String KEY_CAUSE = "cause";
		public static final String KEY_CAUSE_DETAIL = "detail_cause";
		public static final String KEY_DELIVER = "deliver";
		public static final String KEY_DESCRIPCION = "descripcion";
		public static final String KEY_DETAIL = "detail";
		public static final String KEY_HORAS = "horas";
		/**
		 * Its value is "ws_id", the same string as ColumnasQB.KEY_WSID, not "id".
		 */
		public static final String KEY_ID = "ws_id";
		public static final String KEY_MINUTOS = "minutos";
		public static final String KEY_OFFER_CODE = "offer_code";
		/**
		 * "order" is an SQL keyword, so any raw SQL that names this column has to quote it.
		 */
		public static final String KEY_ORDER = "order";
		public static final String KEY_ORDER_ID = "order_id";
		/**
		 * "pickup" and "pick_up" (KEY_PICK_UP) are two different column strings.
		 */
		public static final String KEY_PICKUP = "pickup";
		public static final String KEY_PICKUP_DATETIME = "pickup_datetime";
		public static final String KEY_PICK_UP = "pick_up";
		public static final String KEY_REQUEST_DATE = "request_date";
		public static final String KEY_RESPONSE_DATE = "response_date";
		public static final String KEY_RESPONSE_DAYS = "response_days";
		public static final String KEY_RESPONSE_DETAIL = "response_detail";
		public static final String KEY_RESPONSE_PRICE = "response_price";
		public static final String KEY_RESPONSE_REJECTED = "response_rejected";
		public static final String KEY_RESPONSE_SELECTED = "response_selected";
		public static final String KEY_USER = "user";
		public static final String KEY_USER_ID = "user_id";
		public static final String KEY_WSCONTACT = "contact";
		public static final String KEY_WSEMAIL = "email";
		/**
		 * The workshop coordinate columns are "latitud"/"longitud", the same strings that
		 * ColumnasPois uses.
		 */
		public static final String KEY_WSLATITUDE = "latitud";
		public static final String KEY_WSLONGITUDE = "longitud";
		public static final String KEY_WSNAME = "tradename";
		public static final String KEY_WSPHONE = "phone";
		public static final String KEY_WSVALORATION = "valoration";
	}
	
	public static final String TABLE_RADARES = "radares";
	public static final int ALLROWS_RADARES = 23;
	public static final int SINGLE_ROW_RADARES = 24;
	public static final String RADARES = TABLE_RADARES;
	public static final Uri CONTENT_TABLE_RADARES = Uri.parse("content://" + AUTHORITY + "/" + RADARES);

	public static class ColumnasRadar implements BaseColumns {
		/**
		 * "id" here is separate from the inherited BaseColumns._ID, "_id".
		 */
		public static final String KEY_ID = "id";
		public static final String KEY_LATITUD = "latitud";
		public static final String KEY_LONGITUD = "longitud";
		public static final String KEY_VELOCIDAD_RADAR = "velocidad";
		/**
		 * The heading and angle columns come in pairs: rumbo with ang1, and rumbo2 with ang2.
		 */
		public static final String KEY_RUMBO_1 = "rumbo";
		public static final String KEY_RUMBO_2 = "rumbo2";
		public static final String KEY_ANG_1 = "ang1";
		public static final String KEY_ANG_2 = "ang2";
		public static final String KEY_TIPO_RADAR = "tipo_radar";
	}
	
	public static final String TABLE_ESTACIONES = "Estaciones";
	public static final int ALLROWS_ESTACIONES = 25;
	public static final int SINGLE_ROW_ESTACIONES = 26;
	public static final String ESTACIONES = TABLE_ESTACIONES;
	public static final Uri CONTENT_TABLE_ESTACIONES = Uri.parse("content://" + AUTHORITY + "/" + ESTACIONES);

	public static class ColumnasEstaciones implements BaseColumns {
		public static final String ESTACIONES_CP = "cp";
		public static final String ESTACIONES_direccion = "direccion";
		public static final String ESTACIONES_horario = "horario";
		public static final String ESTACIONES_latitud = "latitud";
		public static final String ESTACIONES_localidad = "localidad";
		public static final String ESTACIONES_longitud = "longitud";
		public static final String ESTACIONES_margen = "margen";
		public static final String ESTACIONES_municipio = "municipio";
		public static final String ESTACIONES_porcentaje_bioetanol = "porcentaje_bioetanol";
		public static final String ESTACIONES_porcentaje_ester_metilico = "ester_metilico";
		public static final String ESTACIONES_precio_biodiesel = "precio_biodiesel";
		public static final String ESTACIONES_precio_bioetanol = "precio_bioetanol_";
		public static final String ESTACIONES_precio_gas_natural_comprimido = "precio_gnc";
		public static final String ESTACIONES_precio_gas_natural_licuado = "precio_gnl";
		public static final String ESTACIONES_precio_gaseleo_A = "gasoleo_A";
		public static final String ESTACIONES_precio_gasolina_95 = "gasolina_95";
		public static final String ESTACIONES_precio_gasolina_98 = "gasolina_98";
		/**
		 * The value "nuevo_gasoleo_A" does not match ColumnasRefueling's "nuevo_gasoleo"; see the
		 * note there.
		 */
		public static final String ESTACIONES_precio_nuevo_gasoleo_A = "nuevo_gasoleo_A";
		public static final String ESTACIONES_provincia = "provincia";
		public static final String ESTACIONES_remision = "remision";
		public static final String ESTACIONES_rotulo = "rotulo";
		public static final String ESTACIONES_tipo_ventas = "tipo_ventas";
	}
	
	public static final String TABLE_NOTIFICACIONES = "Notificaciones";
	/**
	 * Codes 9 and 10 are declared after 25 and 26. Order does not matter to UriMatcher, but a new
	 * table must pick a value unused anywhere in the class.
	 */
	public static final int ALLROWS_NOTIFICACIONES = 9;
	public static final int SINGLE_ROW_NOTIFICACIONES = 10;
	public static final String NOTIFICACIONES = TABLE_NOTIFICACIONES;
	public static final Uri CONTENT_TABLE_NOTIFICACIONES = Uri.parse("content://" + AUTHORITY + "/" + NOTIFICACIONES);

	public static class ColumnasNotificaciones implements BaseColumns {
		/**
		 * The message column itself is "notificacion". The other three columns carry that prefix,
		 * and the type column is spelled "notificacion_type".
		 */
		public static final String NOTIFICACION = "notificacion";
		public static final String NOTIFICACION_USER = "notificacion_user";
		public static final String NOTIFICACION_TIPO = "notificacion_type";
		public static final String NOTIFICACION_DATE = "notificacion_date";
	}
	
	public static final String TABLE_INFO_FRIENDS = "Friends";
	public static final String FRIENDS = TABLE_INFO_FRIENDS;
	public static final int ALLROWS_FRIENDS = 7;
	public static final int SINGLE_ROW_FRIENDS = 8;
	
	public static class ColumnasFriends implements BaseColumns {
		/**
		 * Its value is "user", not "contact_user", the same owner column that most other tables
		 * use.
		 */
		public static final String KEY_CONTACT_USER = "user";
		public static final String KEY_CONTACT_TITLE = "contact_title";
		public static final String KEY_CONTACT_NAME = "contact_name";
		public static final String KEY_CONTACT_ORGANIZATION = "contact_organization";
		public static final String KEY_CONTACT_STREET = "contact_street";
		public static final String KEY_CONTACT_POBOX = "contact_pobox";
		public static final String KEY_CONTACT_REGION = "contact_region";
		public static final String KEY_CONTACT_POSTCODE = "contact_postcode";
		public static final String KEY_CONTACT_COUNTRY = "contact_country";
		public static final String KEY_CONTACT_PHONE = "contact_phone";
		public static final String KEY_CONTACT_IM = "contact_im";
		public static final String KEY_CONTACT_IM_TYPE = "contact_im_type";
		public static final String KEY_CONTACT_EMAIL = "contact_email";
		public static final String KEY_CONTACT_EMAIL_TYPE = "contact_email_type";
		/**
		 * "contact_id" is a column of its own, separate from the inherited "_id" row key.
		 */
		public static final String KEY_CONTACT_ID = "contact_id";
		public static final String KEY_CONTACT_ADDRESS_TYPE = "contact_address_type";
		/**
		 * "contact_photo" and "contact_photo_uri" are two distinct columns.
		 */
		public static final String KEY_CONTACT_PHOTO = "contact_photo";
		public static final String KEY_CONTACT_PHOTO_URI = "contact_photo_uri";
	}
	
	// Trips
	public static final Uri CONTENT_TABLE_INFO_TRACKING =  Uri.parse("content://" + AUTHORITY + "/" + TRACKING);
	public static final Uri CONTENT_TABLE_INFO_TRIPS =  Uri.parse("content://" + AUTHORITY + "/" + TRIPS);
	public static final Uri CONTENT_TABLE_INFO_TRIPS_OBD =  Uri.parse("content://" + AUTHORITY + "/" + TRIPS_OBD);
	public static final Uri CONTENT_TABLE_INFO_FAVORITE_TRIPS =  Uri.parse("content://" + AUTHORITY + "/" + FAVORITE_TRIPS);
	public static final Uri CONTENT_TABLE_INFO_FRIENDS =  Uri.parse("content://" + AUTHORITY + "/" + FRIENDS);
	
	/**
	 * These MIME strings join the authority and the table name with no separator, so this one is
	 * "vnd.android.cursor.item/vnd.com.obnoviaTrackingTrips". The dir form differs only in the
	 * "dir" subtype. The suffix is spelled out here rather than taken from TRACKING, so renaming
	 * the table does not change this type.
	 */
	public static final String SINGLE_MIME_TRACKING = "vnd.android.cursor.item/vnd." + AUTHORITY +  "Tracking" + "Trips";
	public static final String MULTIPLE_MIME_TRACKING = "vnd.android.cursor.dir/vnd." + AUTHORITY +  "Tracking" + "Trips";
	
	/**
	 * By the Android convention, a provider's getType returns the item type for a single-row URI
	 * and the dir type for a table URI. Here that gives
	 * "vnd.android.cursor.item/vnd.com.obnoviaTrips" and
	 * "vnd.android.cursor.dir/vnd.com.obnoviaTrips".
	 */
	public static final String SINGLE_MIME_TRIPS = "vnd.android.cursor.item/vnd." + AUTHORITY +  "Trips";
	public static final String MULTIPLE_MIME_TRIPS = "vnd.android.cursor.dir/vnd." + AUTHORITY +  "Trips";
	
	/**
	 * Spelled out as a literal like the Trips pair, so these types do not follow a rename of
	 * TRIPS_OBD.
	 */
	public static final String SINGLE_MIME_TRIPS_OBD = "vnd.android.cursor.item/vnd." + AUTHORITY +  "TripsOBD";
	public static final String MULTIPLE_MIME_TRIPS_OBD = "vnd.android.cursor.dir/vnd." + AUTHORITY +  "TripsOBD";
	
	/**
	 * Built from SHARE_TRIPS, so unlike the literal forms above it follows the table constant. The
	 * item type is "vnd.android.cursor.item/vnd.com.obnoviasharetrips", with no dot before the
	 * table name.
	 */
	public static final String SINGLE_MIME_SHARE_TRIPS = "vnd.android.cursor.item/vnd." + AUTHORITY +  SHARE_TRIPS;
	public static final String MULTIPLE_MIME_SHARE_TRIPS = "vnd.android.cursor.dir/vnd." + AUTHORITY + SHARE_TRIPS;
	
	public static final String SINGLE_MIME_POIS = "vnd.android.cursor.item/vnd." + AUTHORITY +  POIS;
	public static final String MULTIPLE_MIME_POIS = "vnd.android.cursor.dir/vnd." + AUTHORITY + POIS;
	
	/**
	 * Both Roads types come from ROADS, giving "vnd.android.cursor.item/vnd.com.obnoviaRoads" and
	 * the matching dir form.
	 */
	public static final String SINGLE_MIME_ROADS = "vnd.android.cursor.item/vnd." + AUTHORITY +  ROADS;
	public static final String MULTIPLE_MIME_ROADS = "vnd.android.cursor.dir/vnd." + AUTHORITY + ROADS;
	
	public static final String SINGLE_MIME_RADARES = "vnd.android.cursor.item/vnd." + AUTHORITY +  RADARES;
	public static final String MULTIPLE_MIME_RADARES = "vnd.android.cursor.dir/vnd." + AUTHORITY + RADARES;
	
	public static final String SINGLE_MIME_ESTACIONES = "vnd.android.cursor.item/vnd." + AUTHORITY +  ESTACIONES;
	public static final String MULTIPLE_MIME_ESTACIONES = "vnd.android.cursor.dir/vnd." + AUTHORITY + ESTACIONES;
	
	public static final String SINGLE_MIME_NOTIFICACIONES = "vnd.android.cursor.item/vnd." + AUTHORITY +  NOTIFICACIONES;
	public static final String MULTIPLE_MIME_NOTIFICACIONES = "vnd.android.cursor.dir/vnd." + AUTHORITY + NOTIFICACIONES;
	
	public static final String SINGLE_MIME_FRIENDS = "vnd.android.cursor.item/vnd." + AUTHORITY +  FRIENDS;
	public static final String MULTIPLE_MIME_FRIENDS = "vnd.android.cursor.dir/vnd." + AUTHORITY + FRIENDS;
	
	public static final String SINGLE_MIME_FAVORITE_TRIPS = "vnd.android.cursor.item/vnd." + AUTHORITY +  FAVORITE_TRIPS;
	public static final String MULTIPLE_MIME_FAVORITE_TRIPS = "vnd.android.cursor.dir/vnd." + AUTHORITY + FAVORITE_TRIPS;
	
	public static final String SINGLE_MIME_REFUELING = "vnd.android.cursor.item/vnd." + AUTHORITY +  REFUELING;
	public static final String MULTIPLE_MIME_REFUELING = "vnd.android.cursor.dir/vnd." + AUTHORITY + REFUELING;

	/**
	 * Filled in full by the static initializer during class loading, before any caller can read
	 * it. It is public and mutable, so an addURI made elsewhere would change matching for every
	 * user of Contract.
	 */
	public static final UriMatcher uriMatcher;
	static{
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		
		// Each table is registered twice. "/#" matches a single segment of digits only, so
		// TrackingTrips gives 3, TrackingTrips/12 gives 4, and TrackingTrips/abc or
		// TrackingTrips/12/x give -1.
		uriMatcher.addURI(AUTHORITY, TRACKING, ALLROWS_TRACKING);
		uriMatcher.addURI(AUTHORITY, TRACKING + "/#", SINGLE_ROW_TRACKING);
		
		uriMatcher.addURI(AUTHORITY, TRIPS, ALLROWS_TRIPS);
		uriMatcher.addURI(AUTHORITY, TRIPS + "/#", SINGLE_ROW_TRIPS);
		
		// Registering "TripsOBD" next to "Trips" causes no conflict, because segments are compared
		// as whole strings and not by prefix.
		uriMatcher.addURI(AUTHORITY, TRIPS_OBD, ALLROWS_TRIPS_OBD);
		uriMatcher.addURI(AUTHORITY, TRIPS_OBD + "/#", SINGLE_ROW_TRIPS_OBD);
		
		uriMatcher.addURI(AUTHORITY, FRIENDS, ALLROWS_FRIENDS);
		uriMatcher.addURI(AUTHORITY, FRIENDS + "/#", SINGLE_ROW_FRIENDS);
		
		uriMatcher.addURI(AUTHORITY, NOTIFICACIONES, ALLROWS_NOTIFICACIONES);
		uriMatcher.addURI(AUTHORITY, NOTIFICACIONES + "/#", SINGLE_ROW_NOTIFICACIONES);
		
		uriMatcher.addURI(AUTHORITY, FAVORITE_TRIPS, ALLROWS_FAVORITE_TRIPS);
		uriMatcher.addURI(AUTHORITY, FAVORITE_TRIPS + "/#", SINGLE_ROW_FAVORITE_TRIPS);
		
		uriMatcher.addURI(AUTHORITY, REFUELING, ALLROWS_REFUELING);
		uriMatcher.addURI(AUTHORITY, REFUELING + "/#", SINGLE_ROW_REFUELING);
		
		uriMatcher.addURI(AUTHORITY, SHARE_TRIPS, ALLROWS_SHARE_TRIPS);
		uriMatcher.addURI(AUTHORITY, SHARE_TRIPS + "/#", SINGLE_ROW_SHARE_TRIPS);
		
		uriMatcher.addURI(AUTHORITY, POIS, ALLROWS_POIS);
		uriMatcher.addURI(AUTHORITY, POIS + "/#", SINGLE_ROW_POIS);
		
		uriMatcher.addURI(AUTHORITY, ROADS, ALLROWS_ROADS);
		uriMatcher.addURI(AUTHORITY, ROADS + "/#", SINGLE_ROW_ROADS);
		
		uriMatcher.addURI(AUTHORITY, RADARES, ALLROWS_RADARES);
		uriMatcher.addURI(AUTHORITY, RADARES + "/#", SINGLE_ROW_RADARES);
		
		// Estaciones is the last table registered. Tables without an addURI pair here, such as
		// tbl_car, are not reachable through uriMatcher.
		uriMatcher.addURI(AUTHORITY, ESTACIONES, ALLROWS_ESTACIONES);
		uriMatcher.addURI(AUTHORITY, ESTACIONES + "/#", SINGLE_ROW_ESTACIONES);
		
		
		
	}

}
