/*
 * Stores and queries the app's local SQLite data: recorded trips and their GPS points, OBD trip
 * summaries, favourite and shared trips, friends, notifications, points of interest, refuelings,
 * fuel stations, speed cameras, road signs and cars. getInstance keeps one lazily built helper.
 * Most methods open the database through getReadableDatabase or getWritableDatabase, keep the
 * handle in the static sdb, run their SQL and close the handle again, so calls share that field.
 * Rows added by the add and insert methods start with estado 0 and pendiente_insercion 1, and
 * updateTrips sets pendiente_insercion back to 1. Report methods such as getDrivingMode,
 * getTripEficiency and the getKpi methods combine point counts from TrackingTrips with per-trip
 * totals from Trips into percentages and scores. A trip is identified by its trip_number together
 * with the date part of its start or stop time, because getLastTripNumber starts numbering again
 * at 1 on each new day.
 */
package com.obnovia.provider;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.text.format.DateFormat;
import android.util.Log;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.obnovia.R;
import com.obnovia.main.ObnoVia;
import com.obnovia.structures.obnovia.ST_CarModel;
import com.obnovia.structures.obnovia.ST_Contacts;
import com.obnovia.structures.obnovia.ST_EstacionesServicios;
import com.obnovia.structures.obnovia.ST_Notifications;
import com.obnovia.structures.obnovia.ST_Radares;
import com.obnovia.structures.obnovia.ST_Refueling;
import com.obnovia.structures.obnovia.ST_Viajes_AcumulateTrips;
import com.obnovia.structures.obnovia.ST_Viajes_DrivingMode;
import com.obnovia.structures.obnovia.ST_Viajes_FavoriteTrips;
import com.obnovia.structures.obnovia.ST_Viajes_FavoriteTripsDetail;
import com.obnovia.structures.obnovia.ST_Viajes_Pois;
import com.obnovia.structures.obnovia.ST_Viajes_RecomendedTrips;
import com.obnovia.structures.obnovia.ST_Viajes_TrackSpeed;
import com.obnovia.structures.obnovia.ST_Viajes_TrackingTrip;
import com.obnovia.structures.obnovia.ST_Viajes_TripOBD;
import com.obnovia.structures.obnovia.ST_Viajes_TripScore;
import com.obnovia.structures.obnovia.ST_Viajes_TripsInfo;
import com.obnovia.utils.commonFunctions;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * SQLiteOpenHelper for obnovia.db. Timestamps are stored as text in the "dd/MM/yyyy HH:mm:ss"
 * pattern that getTotalTime and getLastPosition parse. Queries therefore pick fields by position:
 * substr(x,1,2) is the day, substr(x,4,2) the month, substr(x,7,4) the year and substr(x,1,10) the
 * whole date. Month and day arguments must be zero-padded two-digit strings ("03", not "3"). Many
 * decimals are kept as text with a comma separator, and replace(',', '.') turns them into numbers
 * before parsing or casting. Most methods open the shared static sdb, use it and close it before
 * returning.
 */
public class ObnoViaDatabase extends SQLiteOpenHelper {
    /**
     * Shared handle from the most recent getReadableDatabase or getWritableDatabase call. Most
     * methods overwrite it when they start and close it before they return, so a value kept from
     * an earlier call may already be closed.
     */
    public static SQLiteDatabase sdb;
    /**
     * Used by getDrivingMode to turn event names from string resources into event codes.
     * getNumberofPOIs and getKmPerRefueling take their own context argument, and
     * getEstacionesSelected reads ObnoVia.getContext() instead.
     */
    public Context context;
    /**
     * Filled lazily by getInstance. The constructor stays public, so other helpers over the same
     * file can still be created next to this one.
     */
    public static ObnoViaDatabase instance;

    /**
     * Opens obnovia.db at schema version 30. A fresh install goes through onCreate; a device
     * holding an older version goes through onUpgrade.
     */
    public ObnoViaDatabase(Context context) {
        super(context, "obnovia.db", null, 30);
        this.context = context;
    }

    /**
     * Returns whatever handle a method last stored, which may already be closed, or null if no
     * method has opened the database yet.
     */
    public static SQLiteDatabase getDatabase() {
        return sdb;
    }

    /**
     * Replaces the shared handle and returns it. The next method here that opens the database
     * overwrites it again.
     */
    public static SQLiteDatabase setDatabase(SQLiteDatabase sdb) {
        ObnoViaDatabase.sdb = sdb;
        return sdb;
    }

    public static ObnoViaDatabase getInstance(Context context) {

        // Only the first caller's context matters: its application context is kept, so an Activity
        // passed in is not retained, and the contexts passed in later calls are ignored.
        if (instance == null) {
            instance = new ObnoViaDatabase(context.getApplicationContext());
        }
        return instance;
    }

    public long DaysWithTrips(String day, String year) {
        long cantidad = 0;
        try {
            // Counts the distinct days (characters 1–2 of start_time) within one month and year.
            // The day argument is compared with characters 4–5, the month field, and year with
            // characters 7–10. Example: trips on 03/05/2023, 03/05/2023 and 17/05/2023, called
            // with "05" and "2023", give 2.
            String query = "SELECT  distinct substr(start_time,1,2) FROM Trips WHERE substr(start_time,4,2) = ? AND  substr(start_time,7,4) = ?";

            sdb = this.getReadableDatabase();
            Cursor cursor = sdb.rawQuery(query, new String[]{String.valueOf(day), String.valueOf(year)});
            // Si hay elementos
            if (cursor.moveToFirst()) {
                // With DISTINCT, the number of result rows is the number of days. moveToFirst
                // fails only when nothing matched, which leaves cantidad at 0; any exception also
                // returns 0.
                cantidad = cursor.getCount();
            }
            cursor.close();
            sdb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cantidad;
    }

    @Override
    public void finalize() throws Throwable {
        // Closes any database this helper opened once the object is finalized.
        this.close();
        super.finalize();
    }

    public void DeleteCars() {
        // A null where clause makes delete remove every row of tbl_car.
        sdb = this.getWritableDatabase();
        sdb.delete("tbl_car", null, null);
        sdb.close();
    }

    /**
     * Elimina los datos del usuario existentes en la base de datos.
     */
    public void EliminarDatos() {
        // Empties the user tables listed below. tbl_car, sharetrips, Roads and TripsOBD are not in
        // the list and keep their rows.
        sdb = this.getWritableDatabase();
        sdb.delete("TrackingTrips", null, null);
        sdb.delete("Trips", null, null);
        sdb.delete("FavoriteTrips", null, null);
        sdb.delete("Friends", null, null);
        sdb.delete("Notificaciones", null, null);
        sdb.delete("Refueling", null, null);
        sdb.delete("Pois", null, null);
        sdb.delete("Estaciones", null, null);
        sdb.delete("radares", null, null);
        sdb.close();
    }

    /**
     * Comprobar si el mes seleccionado (MM/yyyy) tiene algun viaje.
     */
    public boolean TripsOnDate(String date) {
        boolean trips_on_date = false;
        int count = 0;
        // count(*) without GROUP BY always yields exactly one row, so moveToFirst and getInt(0)
        // below work even when no trip matches.
        String query = "SELECT  count(*) FROM Trips WHERE substr(start_time,4,2) = ? AND  substr(start_time,7,4) = ?";

        sdb = this.getReadableDatabase();
        // date must look like "MM/yyyy": characters 0–1 are the month and 3–6 the year, so
        // "05/2023" gives "05" and "2023". A string shorter than 7 characters throws
        // StringIndexOutOfBoundsException.
        Cursor cursor = sdb.rawQuery(query, new String[]{date.substring(0, 2), date.substring(3, 7)});
        cursor.moveToFirst();
        count = cursor.getInt(0);
        cursor.close();
        sdb.close();

        if (count == 0)
            trips_on_date = false;
        else
            trips_on_date = true;

        return trips_on_date;
    }

    /**
     * Añade un viaje favorito a la base de datos.
     */
    public void addFavoriteTrip(ST_Viajes_FavoriteTripsDetail favoriteTrips) {
        sdb = this.getWritableDatabase();

        // Comprobamos que se ha abierto la BBDD
        if (sdb != null) {
            Log.i("BBDD Favorite Trips", "Añadiendo registros");
        }
        // The four key columns (user, trip_number, start_time, stop_time) are the same ones that
        // deleteFavoriteTrip, getFavoriteTripDetail and updateFavoriteTrip match on exactly, so
        // start and stop times must be stored in the same text form the callers later pass.
        ContentValues values = new ContentValues();

        Log.i("obnovia", "Photos DataBase: " + favoriteTrips.getPhoto_1() + "\n" + favoriteTrips.getPhoto_2() + "\n" + favoriteTrips.getPhoto_3());

        values.put("user", favoriteTrips.getUser());
        values.put("trip_number", favoriteTrips.getTripNumber());
        values.put("start_time", favoriteTrips.getTimeStart());
        values.put("stop_time", favoriteTrips.getTimeStop());

        values.put("photo_1", favoriteTrips.getPhoto_1());
        values.put("photo_2", favoriteTrips.getPhoto_2());
        values.put("photo_3", favoriteTrips.getPhoto_3());
        values.put("comments", favoriteTrips.getComment());
        // Marks the row as local and waiting to be sent: estado 0 and pendiente_insercion 1.
        // addPOI, addRefueling, addSharedTrip and insertRoad use the same marking.
        values.put("estado", 0);
        values.put("pendiente_insercion", 1);

        try {
            // insert returns the new row id, or -1 when SQLite rejects the row, so only successful
            // inserts are logged. Any exception is printed, and the database is closed in either
            // case.
            long id = sdb.insert("FavoriteTrips", null, values);
            if (id > 0) {
                Log.i("obnovia", "Insertando registros " + "Favorite Trips " + id);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        sdb.close();
    }

    /**
     * Añade un punto de interes a la base de datos.
     */
    public void addPOI(ST_Viajes_Pois poi) {

        sdb = this.getWritableDatabase();

        // Comprobamos que se ha abierto la BBDD
        if (sdb != null) {
            Log.i("BBDD POIS", "Añadiendo registros");
        }

        // No idRemota is set, so the row holds NULL there; the UNIQUE constraint on idRemota
        // accepts any number of NULLs.
        ContentValues values = new ContentValues();

        values.put("user", poi.getUser());
        values.put("trip_number", poi.get_tripNumber());
        values.put("time", poi.get_time());
        values.put("latitud", poi.get_latitud());
        values.put("longitud", poi.get_longitud());
        values.put("data", poi.get_data());
        values.put("type", poi.get_type());
        values.put("valoration", poi.get_evaluation());
        values.put("estado", 0);
        values.put("pendiente_insercion", 1);

        // Insertamos los datos en la tabla
        long id = sdb.insert("Pois", null, values);
        // A failed insert returns -1, so nothing is logged and the method still returns normally.
        if (id > 0) {
            Log.i("obnovia", "Insertando registros " + id);
        }
        sdb.close();
    }

    /**
     * Añade un nuevo repostaje.
     */
    public void addRefueling(ST_Refueling refueling) {

        sdb = this.getWritableDatabase();

        // fecha is stored as given. getRefueling, getRefuelingGroup and getKmPerRefueling cut it
        // with substr at fixed positions, so it must follow the dd/MM/yyyy layout.
        String dateTime = refueling.get_fecha();

        ContentValues values = new ContentValues();

        values.put("user", refueling.getUser());
        values.put("direccion", refueling.get_direccion());
        values.put("latitud", refueling.get_latitud());
        values.put("localidad", refueling.get_localidad());
        values.put("longitud", refueling.get_longitud());
        values.put("municipio", refueling.get_municipio());
        values.put("provincia", refueling.get_provincia());
        values.put("rotulo", refueling.get_rotulo());
        values.put("fecha", dateTime);
        values.put("importe", refueling.get_importe());
        // valoracion goes into a TEXT column. getRefuelingTopFive later sums it and reads it with
        // getFloat.
        values.put("valoracion", Double.valueOf(refueling.get_valoracion()));
        // Precios actuales
        values.put("gasolina_98", refueling.get_precio_gasolina_98());
        values.put("gasolina_95", refueling.get_precio_gasolina_95());
        values.put("gasoleo_A", refueling.get_precio_gaseleo_A());
        values.put("nuevo_gasoleo", refueling.get_precio_nuevo_gasoleo_A());
        // Litros calculados; sin precio se guarda el importe
        double fuelVolume = 0;
        // Litres are the amount paid divided by the gasolina_95 price, whatever the other prices
        // are; the comma in the price is turned into a point before parsing. Example: importe 50
        // and price "1,250" give 50 / 1.25 = 40. When the price is exactly "0,000", the division
        // is skipped and the amount itself is stored. A price that does not parse throws
        // NumberFormatException.
        if (!refueling.get_precio_gasolina_95().equals("0,000")) {
            fuelVolume = Math.abs(refueling.get_importe() / Double.parseDouble(refueling.get_precio_gasolina_95().replace(",", ".")));
        } else {
            fuelVolume = refueling.get_importe();
        }
        // DecimalFormat rounds to at most two decimals, HALF_EVEN by default, and uses the default
        // locale's separator: 40.0 is stored as "40", and 33.333 as "33,33" under a comma locale
        // or "33.33" otherwise.
        values.put("litros", new DecimalFormat("##.##").format(fuelVolume));
        // The strings "0" and "1" go into INTEGER columns, where SQLite's column affinity stores
        // them as the integers 0 and 1, the same as the other add methods.
        values.put("estado", "0");
        values.put("pendiente_insercion", "1");
        // Insertamos los datos en la tabla
        sdb.insert("Refueling", null, values);
        sdb.close();
    }

    public void addSharedTrip(String notification_date, String sender_user, String sender_user_name, String start_time, String trip_number, String comments) {

        sdb = this.getWritableDatabase();

        // Comprobamos que se ha abierto la BBDD
        if (sdb != null) {
            Log.i("BBDD Share Trips", "Añadiendo registros");
        }
        ContentValues values = new ContentValues();
        // Stores a trip received from another user. km, origin and destiny are not set here, so
        // they stay NULL until something else fills them; getRecomendedTrips reads them back.
        values.put("notification_date", notification_date);
        values.put("sender_user", sender_user);
        values.put("sender_user_name", sender_user_name);
        values.put("trip_number", trip_number);
        values.put("start_time", start_time);
        values.put("comments", comments);
        values.put("estado", 0);
        values.put("pendiente_insercion", 1);

        // On failure insert returns -1 and nothing is logged.
        long id = sdb.insert("sharetrips", null, values);
        if (id > 0) {
            Log.i("obnovia", "Insertando registros " + "Shared Trips " + id);
        }
        sdb.close();
    }

    /**
     * Crear la estructura de base de datos.
     */
    public final void createTables(SQLiteDatabase db) {
        // Called from onCreate, so changes here reach existing installs only through onUpgrade.
        // Radar coordinates are REAL, unlike the comma text used in Estaciones and Refueling, so
        // verifyRadar can filter them with BETWEEN directly.
        db.execSQL("CREATE TABLE radares (id INTEGER PRIMARY KEY AUTOINCREMENT, latitud REAL NOT NULL,longitud REAL NOT NULL,tipo_radar TEXT NOT NULL,velocidad REAL DEFAULT 0,rumbo INT NOT NULL,ang1 INT NOT NULL,rumbo2 INT NOT NULL,ang2 INT NOT NULL)");
        db.execSQL("CREATE INDEX `Index_Radares` ON `radares` (`latitud` ASC,`longitud` ASC)");
        db.execSQL("CREATE INDEX `Index_Radares_Lat` ON `radares` (`latitud` ASC )");
        db.execSQL("CREATE INDEX `Index_Radares_Lng` ON `radares` (`longitud` ASC )");

        // Every table but radares and tbl_car ends with idRemota TEXT UNIQUE plus estado and
        // pendiente_insercion. Locally added rows leave idRemota NULL, and SQLite accepts several
        // NULLs in a UNIQUE column.
        db.execSQL("CREATE TABLE FavoriteTrips(_id INTEGER PRIMARY KEY AUTOINCREMENT, user TEXT,trip_number TEXT,start_time TEXT,stop_time TEXT,photo_1 TEXT,photo_2 TEXT,photo_3 TEXT,comments TEXT,idRemota TEXT UNIQUE,estado INTEGER NOT NULL DEFAULT 0,pendiente_insercion INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE INDEX `Index_FavoriteTrips` ON `FavoriteTrips` (`_id`,`trip_number` ASC,`start_time` )");

        // The column stop_adress is spelled this way in the schema, and getTripByNumber and
        // getFavoriteTrips read it under that name. Numeric trip totals are REAL, while
        // trip_number is TEXT.
        db.execSQL("CREATE TABLE Trips(_id INTEGER PRIMARY KEY AUTOINCREMENT, user TEXT,car_id TEXT,trip_number TEXT,start_time TEXT,stop_time TEXT,start_address TEXT,stop_adress TEXT,start_country TEXT,stop_country TEXT,trip_distance REAL,events REAL,error_events REAL,max_velocity REAL,avg_velocity REAL,total_aceleration_event REAL,total_breaking_event REAL,total_limitspeed_event REAL,total_gyre_event REAL,total_traffic_event REAL,total_curves REAL,evaluation_trip REAL, efficiency REAL,favorite TEXT,idRemota TEXT UNIQUE,estado INTEGER NOT NULL DEFAULT 0,pendiente_insercion INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE INDEX `Index_Trips` ON `Trips` (`_id`,`trip_number` ASC,`start_time` )");

        // Each row is one recorded GPS point. sequence orders the points of a trip, while event
        // and poi tag single points. This statement already includes car_id; onUpgrade adds it to
        // tables created without it.
        db.execSQL("CREATE TABLE TrackingTrips(_id INTEGER PRIMARY KEY AUTOINCREMENT, user TEXT,track_number TEXT,car_id TEXT,time TEXT,latitude REAL,longitude REAL,speed REAL,limitspeed REAL,calc_distance REAL,aceleration REAL,accuracy REAL,altitude REAL,satellites REAL,angle REAL,gforce REAL,bearing REAL,event INTEGER,flag_criteria INTEGER,description TEXT, sequence INTEGER, poi TEXT,idRemota TEXT UNIQUE,estado INTEGER NOT NULL DEFAULT 0,pendiente_insercion INTEGER NOT NULL DEFAULT 0)");
        // The index on track_number and time matches the usual filter used here: a track number
        // plus the date part of time.
        db.execSQL("CREATE INDEX `Index_TrackingTrips` ON `TrackingTrips` (`track_number` ASC,`time` ASC)");
        db.execSQL("CREATE INDEX `Index_LatLon` ON `TrackingTrips` (`time` ,`latitude` ,`longitude` )");

        db.execSQL("CREATE TABLE Friends(_id INTEGER PRIMARY KEY AUTOINCREMENT, user TEXT,contact_id TEXT,contact_name TEXT,contact_phone TEXT,contact_photo TEXT,contact_photo_uri TEXT,contact_email TEXT,contact_email_type TEXT,contact_pobox TEXT,contact_street TEXT,contact_region TEXT,contact_postcode TEXT,contact_country TEXT,contact_address_type TEXT,contact_im TEXT,contact_im_type TEXT,contact_organization TEXT,contact_title TEXT,idRemota TEXT UNIQUE,estado INTEGER NOT NULL DEFAULT 0,pendiente_insercion INTEGER NOT NULL DEFAULT 0)");
        // isFriend looks friends up by contact_id, and this index serves that lookup.
        db.execSQL("CREATE INDEX `Index_Friends` ON `Friends` (`contact_id` ASC)");

        db.execSQL("CREATE TABLE Notificaciones(_id INTEGER PRIMARY KEY AUTOINCREMENT, notificacion_date TEXT,notificacion TEXT,notificacion_type TEXT,notificacion_user TEXT,idRemota TEXT UNIQUE,estado INTEGER NOT NULL DEFAULT 0,pendiente_insercion INTEGER NOT NULL DEFAULT 0)");
        // Prices and coordinates are TEXT, usually with comma decimals. getEstacionesSelected and
        // getEstacionesWithinArea read columns by position (cp at 1 up to ester_metilico at 22),
        // so the column order must not change.
        db.execSQL("CREATE TABLE Estaciones(_id INTEGER PRIMARY KEY AUTOINCREMENT, cp TEXT,direccion TEXT,horario TEXT,latitud TEXT,localidad TEXT,longitud TEXT,margen TEXT,municipio TEXT,precio_biodiesel TEXT,precio_bioetanol_ TEXT,precio_gnc TEXT,precio_gnl TEXT,gasoleo_A TEXT,gasolina_95 TEXT,gasolina_98 TEXT,nuevo_gasoleo_A TEXT,provincia TEXT,remision TEXT,rotulo TEXT,tipo_ventas TEXT,porcentaje_bioetanol TEXT,ester_metilico TEXT,idRemota TEXT UNIQUE,estado INTEGER NOT NULL DEFAULT 0,pendiente_insercion INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE INDEX `Index_Estaciones_Provincia` ON `Estaciones`  (`_id`,`provincia` ASC)");
        db.execSQL("CREATE INDEX `Index_Estaciones_Rotulo` ON `Estaciones`  (`_id`,`rotulo` ASC)");

        // importe, valoracion and litros are TEXT. The sum() calls in the getRefuelingGroup,
        // getRefuelingSumary and getRefuelingTopFive reports convert them to numbers.
        db.execSQL("CREATE TABLE Refueling(_id INTEGER PRIMARY KEY AUTOINCREMENT, user TEXT,direccion TEXT,latitud TEXT,localidad TEXT,longitud TEXT,municipio TEXT,provincia TEXT,rotulo TEXT,fecha TEXT,importe TEXT,valoracion TEXT,gasolina_95 TEXT,gasolina_98 TEXT,gasoleo_A TEXT,nuevo_gasoleo TEXT,litros TEXT,idRemota TEXT UNIQUE,estado INTEGER NOT NULL DEFAULT 0,pendiente_insercion INTEGER NOT NULL DEFAULT 0)");

        db.execSQL("CREATE TABLE sharetrips(_id INTEGER PRIMARY KEY AUTOINCREMENT, notification_date TEXT,sender_user TEXT,sender_user_name TEXT,trip_number TEXT,start_time TEXT,comments TEXT,km TEXT,origin TEXT,destiny TEXT,idRemota TEXT UNIQUE,estado INTEGER NOT NULL DEFAULT 0,pendiente_insercion INTEGER NOT NULL DEFAULT 0)");

        // Unlike the other tables, trip_number here is REAL. getTrackingPois compares it with the
        // number it concatenates into its query.
        db.execSQL("CREATE TABLE Pois(_id INTEGER PRIMARY KEY AUTOINCREMENT, user TEXT,trip_number REAL,time TEXT,latitud REAL,longitud REAL,data TEXT,type TEXT,valoration REAL,idRemota TEXT UNIQUE,estado INTEGER NOT NULL DEFAULT 0,pendiente_insercion INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE INDEX `Index_Pois` ON `Pois`  (`user`,`trip_number`, `time` ASC)");

        // Traffic signs table
        db.execSQL("CREATE TABLE Roads(_id INTEGER PRIMARY KEY AUTOINCREMENT, user TEXT,type TEXT,name TEXT,road_reference TEXT,oneway TEXT,speed REAL,latitude  REAL,longitude  REAL,update_date TEXT,is_updated TEXT,idRemota TEXT UNIQUE,estado INTEGER NOT NULL DEFAULT 0,pendiente_insercion INTEGER NOT NULL DEFAULT 0)");
        // insertRoad stores a street name in name and a blank in road_reference, or the reverse
        // for a route, so this index serves lookups by route name.
        db.execSQL("CREATE INDEX `Index_Roads` ON `Roads`  (`road_reference` ASC)");

        // Table for OBD driving data
        db.execSQL("CREATE TABLE TripsOBD(_id INTEGER PRIMARY KEY AUTOINCREMENT, user TEXT,car_id TEXT,trip_number TEXT,start_time TEXT,stop_time TEXT,DrivingDistance REAL, DrivingDuration REAL, MaxSpeed REAL, MaxRPM REAL, Acelerations REAL, Brakes REAL, FaultCodes TEXT, DrivingFuelConsumption REAL, IdleDrivingDuration REAL, IdleFuelConsumption REAL, GasCost REAL, co2 REAL, idRemota TEXT UNIQUE,estado INTEGER NOT NULL DEFAULT 0,pendiente_insercion INTEGER NOT NULL DEFAULT 0)");
        // getInfoTripOBD reads this table by column position, from user at 1 to co2 at 17.
        db.execSQL("CREATE INDEX `Index_Trips_OBD` ON `TripsOBD` (`_id`,`trip_number` ASC,`start_time` )");

        //  Car table
        db.execSQL("CREATE TABLE tbl_car(id INTEGER PRIMARY KEY ,email TEXT ,name TEXT,vehicle_model TEXT,model TEXT,plate_number TEXT,number_kilometer TEXT,vin_number TEXT,insurance_company TEXT,poliza TEXT,date_renew TEXT,date_pass_itv TEXT,date_carnet TEXT,picture_url TEXT,device_mac TEXT,car_id TEXT,google_id TEXT,phone TEXT, favorite BOOLEAN)");

    }

    /**
     * Comprueba si una tabla en concreto esta vacia.
     *
     * @return true si la tabla no tiene registros
     */
    public boolean chkDB(String tableName) {
        boolean empty = false;
        String query = null;
        try {
            // The table name is concatenated because SQL cannot bind a table name as a parameter;
            // it must be a real table name. Any failure, such as an unknown table, is logged and
            // returns false, so it reads as "not empty".
            query = "SELECT * FROM " + tableName;
            sdb = this.getReadableDatabase();
            Cursor cursor = sdb.rawQuery(query, null);
            // getCount runs the full SELECT * just to count the rows; with no rows it is 0.
            empty = (cursor.getCount() == 0);
            cursor.close();
            sdb.close();
        } catch (Exception e) {
            Log.e("obnovia", e.toString());
        }
        return empty;
    }

    public int chkDBRecords(String tableName) {
        int records = 0;
        String query = null;
        try {
            // Returns the row count of tableName, or 0 when the query throws, for example for an
            // unknown table.
            query = "SELECT * FROM " + tableName;
            sdb = this.getReadableDatabase();
            records = sdb.rawQuery(query, null).getCount();
        } catch (Exception e) {
            Log.e("obnovia", e.toString());
        }
        return records;
    }

    /**
     * Comprueba si no existen viajes registrados en un mes y un año en concreto.
     *
     * @return true si no hay viajes
     */
    public boolean chkTripsMonth(String month, String year) {
        // Creamos la variable empty
        boolean empty = false;
        // month and year must be zero-padded strings such as "05" and "2023", matched against
        // characters 4–5 and 7–10 of start_time. An exception returns false, the same as "has
        // trips".
        String query = "SELECT * FROM Trips WHERE  substr(start_time,4,2) = ? AND substr(start_time,7,4) = ?";

        try {
            sdb = this.getReadableDatabase();
            Cursor cursor = sdb.rawQuery(query, new String[]{String.valueOf(month), String.valueOf(year)});
            empty = (cursor.getCount() == 0);
            sdb.close();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return empty;
    }

    /**
     * Crear la tabla de las estaciones.
     */
    public void createEstaciones() {
        try {
            // Drops and rebuilds Estaciones with its two indexes, so every stored station is lost
            // before a new list is loaded. The rebuilt table has no idRemota, estado or
            // pendiente_insercion columns, unlike the one from createTables; the 23 positional
            // columns read by the station queries stay the same.
            sdb = getWritableDatabase();
            sdb.execSQL("DROP TABLE IF EXISTS Estaciones");
            sdb.execSQL("DROP INDEX IF EXISTS Index_Estaciones_Provincia");
            sdb.execSQL("DROP INDEX IF EXISTS Index_Estaciones_Rotulo");

            sdb.execSQL("CREATE TABLE Estaciones(_id INTEGER PRIMARY KEY AUTOINCREMENT, cp TEXT,direccion TEXT,horario TEXT,latitud TEXT,localidad TEXT,longitud TEXT,margen TEXT,municipio TEXT,precio_biodiesel TEXT,precio_bioetanol_ TEXT,precio_gnc TEXT,precio_gnl TEXT,gasoleo_A TEXT,gasolina_95 TEXT,gasolina_98 TEXT,nuevo_gasoleo_A TEXT,provincia TEXT,remision TEXT,rotulo TEXT,tipo_ventas TEXT,porcentaje_bioetanol TEXT,ester_metilico TEXT)");

            sdb.execSQL("CREATE INDEX `Index_Estaciones_Provincia` ON `Estaciones`  (`_id`,`provincia` ASC)");
            sdb.execSQL("CREATE INDEX `Index_Estaciones_Rotulo` ON `Estaciones`  (`_id`,`rotulo` ASC)");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the try as well, so the handle is closed even when a statement above failed.
        sdb.close();
    }

    /**
     * Crear la tabla de los radares.
     */
    public void createRadares() {
        try {
            // Drops and rebuilds radares with the same definition and indexes as createTables,
            // leaving it empty for a fresh import.
            sdb = this.getWritableDatabase();

            sdb.execSQL("DROP TABLE IF EXISTS radares");
            sdb.execSQL("DROP INDEX IF EXISTS Index_Radares");
            sdb.execSQL("DROP INDEX IF EXISTS Index_Radares_Lat");
            sdb.execSQL("DROP INDEX IF EXISTS Index_Radares_Lng");

            sdb.execSQL("CREATE TABLE radares (id INTEGER PRIMARY KEY AUTOINCREMENT, latitud REAL NOT NULL,longitud REAL NOT NULL,tipo_radar TEXT NOT NULL,velocidad REAL DEFAULT 0,rumbo INT NOT NULL,ang1 INT NOT NULL,rumbo2 INT NOT NULL,ang2 INT NOT NULL)");
            sdb.execSQL("CREATE INDEX `Index_Radares` ON `radares` (`latitud` ASC,`longitud` ASC)");
            sdb.execSQL("CREATE INDEX `Index_Radares_Lat` ON `radares` (`latitud` ASC )");
            sdb.execSQL("CREATE INDEX `Index_Radares_Lng` ON `radares` (`longitud` ASC )");

            sdb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Consulta la base de datos para obtener los rotulos de las estaciones de servicio de una provincia.
     *
     * @return cursor estaciones
     */
    public Cursor cursorEstaciones(String provincia) {
        // Returns the cursor open, so sdb must stay open until the caller has read and closed it.
        // GROUP BY rotulo gives one row per brand, sorted by name, and SQLite takes _id from one
        // of the rows in each group.
        String[] args = new String[]{provincia};
        sdb = this.getReadableDatabase();
        return sdb.rawQuery("SELECT _id, rotulo FROM Estaciones WHERE provincia = ? Group by rotulo order by rotulo", args);
    }

    /**
     * Consulta la base de datos para obtener las provincias existentes.
     *
     * @return cursor provincias
     */
    public Cursor cursorProvincias() {
        // Same contract as cursorEstaciones: the caller owns and closes the cursor, with one row
        // per distinct provincia sorted by name.
        sdb = this.getReadableDatabase();
        return sdb.rawQuery("SELECT _id, provincia FROM Estaciones Group by provincia order by provincia", null);
    }

    /**
     * Numero de posiciones registradas en movimiento para un usuario.
     */
    public final int countMovingTrackingTrips(String user) {
        // Only points with speed above 0 count, so stops are left out. This is the divisor of the
        // three getKpi percentages.
        String query = "SELECT count(*) FROM TrackingTrips  where speed > 0 and user=?";
        sdb = this.getReadableDatabase();
        Cursor cursor = sdb.rawQuery(query, new String[]{String.valueOf(user)});
        // count(*) returns one row; the moveToFirst guard only matters if the query returned
        // nothing.
        int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        sdb.close();
        cursor.close();
        return count;
    }

    /**
     * Eliminamos un Viaje favorito de la tabla teniendo como referencia el identificador del Usuario con el que la peticion se ha realizado,
     * la fecha de inicio y final tambien como el numero de viaje.
     */
    public void deleteFavoriteTrip(String user, String start_time, String stop_time, String trip_number) {

        // All four values must match exactly, including the full start and stop timestamps, or no
        // row is deleted.
        sdb = this.getWritableDatabase();
        String sql = "delete from FavoriteTrips where user = ?"
                + " AND start_time = ? AND stop_time = ? AND trip_number = ?";
        sdb.execSQL(sql, new Object[]{String.valueOf(user), String.valueOf(start_time), String.valueOf(stop_time), String.valueOf(trip_number)});
        sdb.close();
    }

    /**
     * Elimina un amigo a partir de su correo.
     */
    public void deleteFriend(String email) {

        // Removes every friend row with that email, which can be several rows.
        String deleteFriend = "DELETE FROM Friends WHERE contact_email = ?";
        sdb = getWritableDatabase();
        sdb.execSQL(deleteFriend, new Object[]{String.valueOf(email)});
        sdb.close();
    }

    /**
     * Eliminar notificacion.
     */
    public void deleteNote(String notification_date, String notification_type) {
        sdb = this.getWritableDatabase();
        // Matches both the full notification date text and the type, so every notification sharing
        // that pair goes.
        String sql = "delete from Notificaciones where notificacion_date = ?"
                + " AND notificacion_type = ?";
        sdb.execSQL(sql, new Object[]{String.valueOf(notification_date), String.valueOf(notification_type)});
        sdb.close();
    }

    /**
     * Borrar posts de notificacion.
     */
    public void deletePost(long id) {
        // id is a long, so concatenating it puts a plain number into the SQL.
        String deleteNote = "DELETE FROM Notificaciones WHERE _id = " + id;
        sdb = getWritableDatabase();
        sdb.execSQL(deleteNote);
        sdb.close();
    }

    /**
     * Eliminar un viaje recomendado por el identificador del usuario y las fechas de incio del viaje.
     */
    public void deleteRecomendedTrip(String sender_user, String start_time, String trip_number) {

        sdb = this.getWritableDatabase();
        // Deletes the shared trip matched by sender, full start time and number; deleting
        // something that is not there does nothing.
        String sql = "delete from sharetrips where sender_user = ?"
                + " AND start_time = ? AND trip_number = ?";
        sdb.execSQL(sql, new Object[]{String.valueOf(sender_user), String.valueOf(start_time), String.valueOf(trip_number)});
        sdb.close();
    }

    /**
     * Elimina un viaje a partir de la fecha de inicio, la fecha de fin y el numero de viaje, junto con sus registros de TrackingTrips y TripsOBD.
     */
    public void deleteTrip(String start_time, String stop_time, String trip_number) {
        // The first part before the space is the date, e.g. "03/05/2023 10:15:00" gives
        // "03/05/2023". TrackingTrips and TripsOBD keep only that date in their filters.
        String[] fechaFormato = start_time.split(" ");
        sdb = this.getWritableDatabase();
        String sql = "delete from Trips where start_time = ?"
                + " AND stop_time = ? AND trip_number = ?";
        // The Trips row is matched on the full start and stop timestamps and the number.
        sdb.execSQL(sql, new Object[]{String.valueOf(start_time), String.valueOf(stop_time), String.valueOf(trip_number)});
        // Borramos los registros de TrackingTrips y TripsOBD para borrar el viaje completo
        sql = "delete from TrackingTrips where  substr(time,1,10) = ?  AND track_number = ?";
        // Points and OBD rows are matched on the start date plus the trip number, not on full
        // timestamps.
        sdb.execSQL(sql, new Object[]{fechaFormato[0], String.valueOf(trip_number)});
        sql = "delete from TripsOBD where  substr(start_time,1,10) = ?  AND trip_number = ?";
        sdb.execSQL(sql, new Object[]{fechaFormato[0], String.valueOf(trip_number)});
        sdb.close();
    }

    /**
     * Elimina de la base de datos/tabla Roads todas las señales de tráfico guardadas.
     */
    public void dropRoads() {
        // Eliminamos todas las señales de trafico almacenadas en la BBDD.
        sdb = this.getWritableDatabase();
        // Removes every stored road sign. dropRoads(Activity, int) removes only the newest ones.
        sdb.execSQL("delete from Roads");
        sdb.close();
        Log.i("obnovia", "Raods Removed");
    }

    /**
     * Obtiene los datos acumulados de los viajes de un mes ("00"/"00" para todos).
     */
    public List<ST_Viajes_AcumulateTrips> getAcumulatetripsByMonth(String month, String year) {
        List<ST_Viajes_AcumulateTrips> acumulate_trips = new ArrayList<ST_Viajes_AcumulateTrips>();
        String QUERY;
        String[] args = null;
        // == compares references, so the all-trips query is used only when both arguments are the
        // very same "00" string object, such as the literal. An equal string built at run time
        // takes the filtered branch and matches month "00", which returns no trips.
        if (month == "00" && year == "00") {
            // Without GROUP BY this always returns one row. With no trips count is 0 and the sums
            // are NULL, which getDouble and getInt read as 0. avg_velocity adds the trips' average
            // speeds instead of averaging them, and the column aliased gforce sums
            // total_traffic_event.
            QUERY = "SELECT  sum(trip_distance) as distance, max(max_velocity) as max_velocity," + "  sum(avg_velocity) as avg_velocity, sum(total_aceleration_event) as aceleration, sum(total_breaking_event) as breaking," + " sum(total_limitspeed_event) as speed, sum(total_gyre_event) as gyre, sum(total_traffic_event) as gforce, count(*) as viajes "
                    + ", sum(evaluation_trip) as evaluation, sum(events) as events, sum(total_curves) as tcu FROM Trips";
        } else {
            QUERY = "SELECT  sum(trip_distance) as distance, max(max_velocity) as max_velocity," + "  sum(avg_velocity) as avg_velocity, sum(total_aceleration_event) as aceleration, sum(total_breaking_event) as breaking," + " sum(total_limitspeed_event) as speed, sum(total_gyre_event) as gyre, sum(total_traffic_event) as gforce, count(*) as viajes " + ", sum(evaluation_trip)" + " as evaluation, sum(events) as events,sum(total_curves) as tcu  FROM Trips WHERE substr(start_time,4,2) = ? AND  substr(start_time,7,4) = ?";
            // Zero-padded month and four-digit year, matched on characters 4–5 and 7–10 of
            // start_time.
            args = new String[]{String.valueOf(month), String.valueOf(year)};
        }
        try {
            sdb = this.getReadableDatabase();
            Cursor cursor = sdb.rawQuery(QUERY, args);
            // si el cursor tiene datos
            if (cursor.moveToFirst()) {
                // The aggregate yields one row, so the list holds exactly one element unless the
                // query throws, in which case it comes back empty.
                do {
                    ST_Viajes_AcumulateTrips trip = new ST_Viajes_AcumulateTrips();
                    trip.setTripDistance(cursor.getDouble(0));
                    trip.setMaxVelocity(cursor.getDouble(1));
                    trip.setAvgVelocity(cursor.getDouble(2));
                    trip.setTae(cursor.getInt(3));
                    trip.setTbe(cursor.getInt(4));
                    trip.setTle(cursor.getInt(5));
                    trip.setTge(cursor.getInt(6));
                    trip.setTgg(cursor.getInt(7));
                    // The trip count (column 8) goes into a double field.
                    trip.setTotalTrips(cursor.getDouble(8));
                    trip.setEvaluation(cursor.getDouble(9));
                    trip.setTotalEvents(cursor.getInt(10));
                    trip.setTcu(cursor.getInt(11));
                    acumulate_trips.add(trip);
                } while (cursor.moveToNext());
            }
            cursor.close();
            sdb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return acumulate_trips;
    }

    public ArrayList<ST_CarModel> getAllCars() {
        ArrayList<ST_CarModel> carsList = new ArrayList<ST_CarModel>();
        ST_CarModel car = null;
        String sql = "SELECT  * FROM tbl_car";
        // Uses its own local handle rather than sdb; columns are read by name, so their order in
        // tbl_car does not matter.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        try {
            // Looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    car = new ST_CarModel();
                    car.setID(cursor.getInt(cursor.getColumnIndex("id")));
                    car.setUserName(cursor.getString(cursor.getColumnIndex("name")));
                    car.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                    car.setPhoneNumber(cursor.getString(cursor.getColumnIndex("phone")));
                    car.setVehicle_model(cursor.getString(cursor.getColumnIndex("vehicle_model")));
                    car.setModel(cursor.getString(cursor.getColumnIndex("model")));
                    car.setInsurance_company_name(cursor.getString(cursor.getColumnIndex("insurance_company")));
                    car.setPoliza(cursor.getString(cursor.getColumnIndex("poliza")));
                    car.setNumber_of_kilometers(cursor.getString(cursor.getColumnIndex("number_kilometer")));
                    car.setPlate_number(cursor.getString(cursor.getColumnIndex("plate_number")));
                    car.setVin_number(cursor.getString(cursor.getColumnIndex("vin_number")));

                    car.setPicture_car_url(cursor.getString(cursor.getColumnIndex("picture_url")));
                    // Dates are stored as yyyy-MM-dd and returned as dd-MM-yyyy, e.g. "2024-02-29"
                    // becomes "29-02-2024". A ParseException from formatDate ends the loop,
                    // because the catch is outside it, and the cars read so far are returned.
                    car.setDate_renew_driving_insurance(commonFunctions.formatDate(cursor.getString(cursor.getColumnIndex("date_renew")), "yyyy-MM-dd", "dd-MM-yyyy"));
                    car.setDate_pass_itv(commonFunctions.formatDate(cursor.getString(cursor.getColumnIndex("date_pass_itv")), "yyyy-MM-dd", "dd-MM-yyyy"));
                    car.setDate_carnet(commonFunctions.formatDate(cursor.getString(cursor.getColumnIndex("date_carnet")), "yyyy-MM-dd", "dd-MM-yyyy"));

                    car.setDevice_mac(cursor.getString(cursor.getColumnIndex("device_mac")));
                    car.setCarId(cursor.getString(cursor.getColumnIndex("car_id")));
                    car.setGoogleId(cursor.getString(cursor.getColumnIndex("google_id")));
                    // favorite is stored as 1 or 0 by insertCar and updateCar; any other value
                    // reads as false.
                    car.setFavorite((cursor.getInt(cursor.getColumnIndex("favorite")) == 1));

                    carsList.add(car);
                } while (cursor.moveToNext());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        db.close();
        // return lista coche
        return carsList;
    }

    /**
     * Returns only the model text of every car, in table order.
     */
    public ArrayList<String> getAllSimpleCars() {
        ArrayList<String> carsList = new ArrayList<String>();
        String sql = "SELECT  * FROM tbl_car";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        // Looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                carsList.add(cursor.getString(cursor.getColumnIndex("model")));
            } while (cursor.moveToNext());
        }

        db.close();
        // return lista coche
        return carsList;
    }

    /**
     * Obtener los dias con viajes de un usuario.
     */
    public ArrayList<CalendarDay> getAvailableTrips(String user) {

        // Variables
        ArrayList<CalendarDay> availableTrips = new ArrayList<CalendarDay>();
        // Each distinct start date in dd/MM/yyyy is parsed with the device locale and wrapped in a
        // CalendarDay, one entry per day with at least one trip.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", java.util.Locale.getDefault());
        String QUERY = "select distinct substr(start_time,1,10) from Trips where user = ?";

        try {
            // Any exception other than a parse error is printed, and whatever days were collected
            // are returned.
            sdb = this.getReadableDatabase();
            Cursor cursor = sdb.rawQuery(QUERY, new String[]{String.valueOf(user)});
            // si el cursor tiene datos
            if (cursor.moveToFirst()) {
                Date fecha = null;
                do {

                    try {
                        fecha = format.parse(cursor.getString(0));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Añadimos el resultado al resultado
                    availableTrips.add(new CalendarDay(fecha));

                } while (cursor.moveToNext());

                // cerramos el cursor y la conexion
                cursor.close();
                sdb.close();
            }// fin si existe el resultado
        } catch (Exception e) {
            e.printStackTrace();
        }
        return availableTrips;
    }

    public boolean getBluetoothMACs(String MAC) {

        // Variables
        boolean availableMAC = false;

        // Returns true when at least one car is paired with that device_mac.
        String selectquery = "SELECT  * FROM tbl_car WHERE device_mac = ?";
        // Obtenemos la base de datos en modo lectura
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectquery, new String[]{String.valueOf(MAC)});
        // Obtenemos el numero de registros encontrados
        int recordsCount = cursor.getCount();
        // Si es mayor de 0, existe el mac en la tabla
        availableMAC = (recordsCount > 0);
        // Cerramos el cursor y la base de datos y devolvemos el resultado
        cursor.close();
        db.close();
        return availableMAC;

    }

    /**
     * Carga el modelo de un coche a partir de la MAC del dispositivo.
     */
    public String getCarModelbyMac(String MAC) {

        // Variables
        String carModel = null;

        // Returns the model of the first car paired with that MAC, or null when none is.
        String selectquery = "SELECT  model FROM tbl_car WHERE device_mac = ?";
        sdb = this.getReadableDatabase();
        Cursor cursor = sdb.rawQuery(selectquery, new String[]{String.valueOf(MAC)});
        // Obtenemos el numero de registros encontrados
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            carModel = cursor.getString(0);
        }
        sdb.close();
        return carModel;
    }

    /**
     * Get Count
     */
    public int getCarsCount() {
        // Counts rows with getCount on a full SELECT.
        String countQuery = "SELECT  * FROM tbl_car";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        // return count
        return count;
    }

    /**
     * Obtener el numero de registros de la base de datos a traves de la tabla especificada.
     */
    public int getDataBaseRecords(String table) {
        // Variables
        int records = 0;

        try {
            // The table name is concatenated for the same reason as in chkDB; any failure returns
            // 0.
            String selectquery = "SELECT  * FROM " + table;
            Cursor cursor = this.getReadableDatabase().rawQuery(selectquery, null);
            records = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return records;
    }

    /**
     * Obtenemos los datos necesarios para las graficas del periodo durante un viaje.
     */
    public List<ST_Viajes_DrivingMode> getDrivingMode(String startTime, String stopTime, String trip_number) {
        List<ST_Viajes_DrivingMode> Driving = new ArrayList<ST_Viajes_DrivingMode>();
        // obtenemos los resultados de los Eventos del viaje

        List<ST_Viajes_TripsInfo> trip = getTripByNumber(trip_number, startTime, stopTime);

        // Only the date parts are kept, so a trip that crosses midnight is covered by matching
        // either its start date or its stop date.
        String[] timeParse = startTime.split(" ");
        String[] timeParseStop = stopTime.split(" ");

        // One aggregate row over the trip's points whose event is neither '1' nor '0': total
        // points, points above 1.05 × limitspeed, points with negative and with positive
        // acceleration (comma text cast to a number), and points with gforce above 2.4. Example:
        // with limitspeed 50 the cut-off is 52.5, so speed 53 counts as excess and 52 does not.
        String SELECTQUERY = "select  count(*) as total , sum(case when speed > (limitspeed * 1.05) then 1 else 0 end) as exceso,\n" + "        sum(case when CAST(replace(aceleration,',','.') as double) < 0.0 then 1 else 0 end) as deceleration,\n" + "        sum(case when CAST(replace(aceleration,',','.') as double) > 0.0 then 1 else 0 end) as aceleration,\n"
                + "        sum(case when CAST(replace(gforce,',','.') as double) > 2.4 then 1 else 0 end) as gforce\n" + "        from TrackingTrips where (substr(time,1,10) = ? or substr(time,1,10) = ?) and track_number = ? and (event <> '1' and event <> '0') order by sequence";

        sdb = this.getReadableDatabase();
        Cursor cursor = sdb.rawQuery(SELECTQUERY, new String[]{timeParse[0], timeParseStop[0], String.valueOf(trip_number)});
        // si el cursor tiene datos
        if (cursor.moveToFirst()) {
            // The aggregate returns one row, so Driving always has one element and get(0) below is
            // safe.
            do {
                ST_Viajes_DrivingMode obj_user = new ST_Viajes_DrivingMode();
                obj_user.setTotal(cursor.getInt(0));
                obj_user.setLimitSpeed(cursor.getInt(1));
                obj_user.setDeceleration(cursor.getInt(2));
                obj_user.setAceleration(cursor.getInt(3));
                obj_user.setGs(cursor.getInt(4));
                Driving.add(obj_user);

            } while (cursor.moveToNext());
        }

        // Porcentajes de la conducción
        double ls = Driving.get(0).getLimitSpeed() / Driving.get(0).getTotal() * 100.0;
        // Si el exceso de velocidad supera el 50%, ls se aumenta un 50%
        if (ls > 50) {
            // ls is the share of excess-speed points in percent. Above 50 it is scaled by 1.5, so
            // 60 becomes 90, and any ls above about 66.7 ends up over 100.
            ls = ls * 1.5;
        }
        // When no point matched, total is 0 and 0/0 gives NaN; this and the checks below turn NaN
        // into 0.
        if (Double.isNaN(ls)) {
            ls = 0;
        }

        // Los eventos de frenado y aceleracion del viaje aumentan de y ac
        double de = Driving.get(0).getDeceleration() / Driving.get(0).getTotal() * 100.0;
        // trip.get(0) needs the trip to exist in Trips; an empty list from getTripByNumber throws
        // here. Each braking event on the trip adds a tenth of de: de 20 with getTbe() 3 becomes
        // 20 + 3 × 20 / 10 = 26.
        if (trip.get(0).getTbe() > 0) {
            de = de + trip.get(0).getTbe() * de / 10.0;
        }
        if (Double.isNaN(de)) {
            de = 0;
        }
        double ac = Driving.get(0).getAceleration() / Driving.get(0).getTotal() * 100.0;
        // Same scaling for acceleration with getTae(): ac 10 with 2 events becomes 12.
        if (trip.get(0).getTae() > 0) {
            ac = ac + trip.get(0).getTae() * ac / 10.0;
        }
        if (Double.isNaN(ac)) {
            ac = 0;
        }
        // gf is the share of points with gforce above 2.4, in percent, with no extra scaling.
        double gf = Driving.get(0).getGs() / Driving.get(0).getTotal() * 100.0;
        if (Double.isNaN(gf)) {
            gf = 0;
        }

        /*
         * De 0 a 40 comprensiva, de 40 a 66 neutral, de 66 a 100 agresiva
         */
        if (ls >= 0) {
            if (ls < 40) {

            } else if (ls == 40) {

            } else {

            }
        }
        if (ls > 40) {
            if (ls < 66) {

            } else if (ls == 66) {
            } else {

            }
        }
        if (ls > 66) {

        } else if (ls == 66) {
        } else {

        }

        if (de >= 0) {
            if (de < 40) {
            } else if (de == 40) {

            } else {

            }
        }
        if (de > 40) {
            if (de < 66) {

            } else if (de == 66) {

            } else {

            }
        }
        if (de > 66) {
        } else if (de == 66) {
        } else {
        }

        if (ac >= 0) {
            if (ac < 40) {

            } else if (ac == 40) {

            } else {

            }
        }
        if (ac > 40) {
            if (ac < 66) {
            } else if (ac == 66) {
            } else {
            }
        }
        if (ac > 66) {

        } else if (ac == 66) {
        } else {
        }

        if (gf >= 0) {
            if (gf < 40) {
            } else if (gf == 40) {

            } else {

            }
        }
        if (gf > 40) {
            if (gf < 50) {

            } else if (gf == 50) {

            } else {

            }
        }
        if (gf > 50) {

        } else if (gf == 50) {
        } else {
        }

        // Evaluacion de modo de conduccion
        double total = (ls + ac + de + gf) * 100;

        // The points are read again in sequence order to classify each one. This call opens and
        // closes sdb itself.
        ArrayList<ST_Viajes_TrackingTrip> trackingTrips = getTrackingTripByNumber(trip_number, startTime, stopTime);
        // Clasificamos cada punto del viaje como agresivo, normal o eficiente
        double agresivo = 0;
        double normal = 0;
        double eficiente = 0;
        // The loop starts at index 1, so the first point is left out of the counts. A point over
        // 1.05 × limit is aggressive and one over the limit but within 5% is normal. Otherwise, a
        // point carrying one of the four basic event codes is aggressive, one carrying a
        // pronounced code is normal, and any other point is efficient.
        for (int i = 1; i < trackingTrips.size(); i++) {
            ST_Viajes_TrackingTrip point = trackingTrips.get(i);
            if (point.getSpeed() > point.getLimitSpeed()) {
                if (point.getSpeed() > point.getLimitSpeed() * 1.05) {
                    agresivo += 1;
                } else {
                    normal += 1;
                }
            } else if (!point.getEvent().equals(commonFunctions.eventcode(context.getResources().getString(R.string.event_aceleration), context))
                    && !point.getEvent().equals(commonFunctions.eventcode(context.getResources().getString(R.string.event_limitspeed), context))
                    && !point.getEvent().equals(commonFunctions.eventcode(context.getResources().getString(R.string.event_overspeed_gforce_gyre), context))
                    && !point.getEvent().equals(commonFunctions.eventcode(context.getResources().getString(R.string.event_breaking), context))) {
                if (!point.getEvent().equals(commonFunctions.eventcode(context.getResources().getString(R.string.event_aceleration_pronunciate), context))
                        && !point.getEvent().equals(commonFunctions.eventcode(context.getResources().getString(R.string.event_breaking_pronunciate), context))
                        && !point.getEvent().equals(commonFunctions.eventcode(context.getResources().getString(R.string.event_gyre_gforce_overspeed_pronunciate), context))) {
                    eficiente += 1;
                } else {
                    normal += 1;
                }
            } else {
                agresivo += 1;
            }
        }

        // 3- agresivo, 2- normal, 1- eficiente
        String nota = "2";
        // "3" when aggressive points outnumber both other kinds. Otherwise the result stays "2"
        // unless normal does not lead and normal plus aggressive does not exceed efficient.
        // Example 2/3/10 (aggressive/normal/efficient): 3 > 10 fails and 5 > 10 fails, so
        // efficient 10 > 2 and 10 ≥ 3 give "1". Example 5/1/5: 6 > 5 keeps "2".
        if (agresivo > normal && agresivo > eficiente) {
            nota = "3";
        } else if (!(normal >= agresivo && normal > eficiente) && !(normal + agresivo > eficiente)) {
            nota = (eficiente > agresivo && eficiente >= normal) ? "1" : "";
        }

        // The count fields are overwritten with the percentages computed above. total is (ls + ac
        // + de + gf) × 100, e.g. 10 + 5 + 5 + 0 gives 2000.
        Driving.get(0).setTotal(total);
        Driving.get(0).setAceleration(ac);
        Driving.get(0).setDeceleration(de);
        Driving.get(0).setGs(gf);
        Driving.get(0).setLimitSpeed(ls);
        Driving.get(0).setMode(nota);

        // The aggregate cursor is closed only now, after its values were copied into Driving.
        cursor.close();
        sdb.close();
        return Driving;
    }

    // A price with a decimal comma as a number; one that does not parse sorts after every price.
    private static double price(String precio) {
        try {
            return Double.parseDouble(precio.replace(",", "."));
        } catch (NumberFormatException e) {
            // Double.MAX_VALUE makes the text "null", or any other price that does not parse,
            // compare greater than every real price. A null argument throws NullPointerException
            // from replace, which this catch does not handle.
            return Double.MAX_VALUE;
        }
    }

    /**
     * Obtiene las estaciones de servicio de una provincia (y rotulo si no se busca en toda España), ordenadas segun el combustible preferido.
     */
    public ArrayList<ST_EstacionesServicios> getEstacionesSelected(String provincia, String rotulo, boolean isAllSpain, boolean type) {

        ArrayList<ST_EstacionesServicios> estaciones = new ArrayList<ST_EstacionesServicios>();
        String query;
        String[] args;

        // comprobar si se quiere buscar en toda españa
        if (isAllSpain) {
            // With isAllSpain, rotulo is ignored and provincia is matched as a substring with
            // LIKE, which SQLite compares case-insensitively for ASCII letters.
            query = "SELECT  * FROM Estaciones WHERE provincia Like ?";
            args = new String[]{"%" + provincia + "%"};
        } else {
            // Otherwise both provincia and rotulo must match exactly.
            query = "SELECT  * FROM Estaciones WHERE provincia = ? AND rotulo = ?";
            args = new String[]{String.valueOf(provincia), String.valueOf(rotulo)};
        }

        sdb = this.getReadableDatabase();
        Cursor cursor = sdb.rawQuery(query, args);
        if (cursor.moveToFirst()) {
            do {
                // Comprobamos que alguno de los precios se encuentre informado
                if (!"null".equals(cursor.getString(14)) || !"null".equals(cursor.getString(15)) || !"null".equals(cursor.getString(13))
                        || !"null".equals(cursor.getString(16))) {
                    // A station is kept when at least one of gasolina_95 (14), gasolina_98 (15),
                    // gasoleo_A (13) or nuevo_gasoleo_A (16) is not the text "null". Positions
                    // follow the Estaciones column order in createTables.
                    ST_EstacionesServicios estacionServicio = new ST_EstacionesServicios();
                    estacionServicio.set_cp(cursor.getString(1));
                    estacionServicio.set_direccion(cursor.getString(2));
                    estacionServicio.set_horario(cursor.getString(3));
                    estacionServicio.set_latitud(cursor.getString(4));
                    estacionServicio.set_localidad(cursor.getString(5));
                    estacionServicio.set_longitud(cursor.getString(6));
                    estacionServicio.set_margen(cursor.getString(7));
                    estacionServicio.set_municipio(cursor.getString(8));
                    estacionServicio.set_precio_biodiesel(cursor.getString(9));
                    estacionServicio.set_precio_bioetanol(cursor.getString(10));
                    estacionServicio.set_precio_gas_natural_comprimido(cursor.getString(11));
                    estacionServicio.set_precio_gas_natural_licuado(cursor.getString(12));
                    estacionServicio.set_precio_gaseleo_A(cursor.getString(13));
                    estacionServicio.set_precio_gasolina_95(cursor.getString(14));
                    estacionServicio.set_precio_gasolina_98(cursor.getString(15));
                    estacionServicio.set_precio_nuevo_gasoleo_A(cursor.getString(16));
                    estacionServicio.set_provincia(cursor.getString(17));
                    estacionServicio.set_remision(cursor.getString(18));
                    estacionServicio.set_rotulo(cursor.getString(19));
                    estacionServicio.set_tipo_ventas(cursor.getString(20));
                    estacionServicio.set_porcentaje_bioetanol(cursor.getString(21));
                    estacionServicio.set_porcentaje_ester_metilico(cursor.getString(22));
                    estaciones.add(estacionServicio);
                }
            } while (cursor.moveToNext());
        }

        // The preferred fuel decides which price the sort uses. A value matching no case, such as
        // "Bio" when type is true, leaves the list in query order.
        String preferedFuel = commonFunctions.getFuel(ObnoVia.getContext());
        try {
            // When type is true, stations are sorted by numeric price, cheapest first. A station
            // without that price, such as the text "null" at one that only sells other fuels, goes
            // last (see price).
            if (type) {
                // Orden ascendente por precio
                switch (preferedFuel) {
                    case "95":
                        Collections.sort(estaciones, new Comparator<ST_EstacionesServicios>() {
                            @Override
                            public int compare(ST_EstacionesServicios o1, ST_EstacionesServicios o2) {
                                return Double.compare(price(o1.get_precio_gasolina_95()), price(o2.get_precio_gasolina_95()));
                            }
                        });
                        break;
                    case "98":
                        Collections.sort(estaciones, new Comparator<ST_EstacionesServicios>() {
                            @Override
                            public int compare(ST_EstacionesServicios o1, ST_EstacionesServicios o2) {
                                return Double.compare(price(o1.get_precio_gasolina_98()), price(o2.get_precio_gasolina_98()));
                            }
                        });
                        break;
                    case "A":
                        Collections.sort(estaciones, new Comparator<ST_EstacionesServicios>() {
                            @Override
                            public int compare(ST_EstacionesServicios o1, ST_EstacionesServicios o2) {
                                return Double.compare(price(o1.get_precio_gaseleo_A()), price(o2.get_precio_gaseleo_A()));
                            }
                        });
                        break;
                    case "A+":
                        Collections.sort(estaciones, new Comparator<ST_EstacionesServicios>() {
                            @Override
                            public int compare(ST_EstacionesServicios o1, ST_EstacionesServicios o2) {
                                return Double.compare(price(o1.get_precio_nuevo_gasoleo_A()), price(o2.get_precio_nuevo_gasoleo_A()));
                            }
                        });
                        break;
                }
            } else {
                // Orden descendente por texto del precio
                switch (preferedFuel) {
                    // Descending by price text, compared character by character without case.
                    // "null" starts with a letter, which sorts above every digit, so stations
                    // without that price come first. Text order also puts "9,990" before "10,000".
                    // Only this branch has a "Bio" case.
                    case "95":
                        Collections.sort(estaciones, new Comparator<ST_EstacionesServicios>() {
                            @Override
                            public int compare(ST_EstacionesServicios o1, ST_EstacionesServicios o2) {
                                return o2.get_precio_gasolina_95().compareToIgnoreCase(o1.get_precio_gasolina_95());
                            }
                        });
                        break;
                    case "98":
                        Collections.sort(estaciones, new Comparator<ST_EstacionesServicios>() {
                            @Override
                            public int compare(ST_EstacionesServicios o1, ST_EstacionesServicios o2) {
                                return o2.get_precio_gasolina_98().compareToIgnoreCase(o1.get_precio_gasolina_98());
                            }
                        });
                        break;
                    case "A":
                        Collections.sort(estaciones, new Comparator<ST_EstacionesServicios>() {
                            @Override
                            public int compare(ST_EstacionesServicios o1, ST_EstacionesServicios o2) {
                                return o2.get_precio_gaseleo_A().compareToIgnoreCase(o1.get_precio_gaseleo_A());
                            }
                        });
                        break;
                    case "A+":
                        Collections.sort(estaciones, new Comparator<ST_EstacionesServicios>() {
                            @Override
                            public int compare(ST_EstacionesServicios o1, ST_EstacionesServicios o2) {
                                return o2.get_precio_nuevo_gasoleo_A().compareToIgnoreCase(o1.get_precio_nuevo_gasoleo_A());
                            }
                        });
                        break;
                    case "Bio":
                        Collections.sort(estaciones, new Comparator<ST_EstacionesServicios>() {
                            @Override
                            public int compare(ST_EstacionesServicios o1, ST_EstacionesServicios o2) {
                                return o2.get_precio_biodiesel().compareToIgnoreCase(o1.get_precio_biodiesel());
                            }
                        });
                        break;
                }
            }
        } catch (Exception e) {
        }
        // Cerramos la base de datos y el cursor
        cursor.close();
        // Any exception while sorting, such as a null price, is swallowed by the empty catch above
        // and the list is still returned.
        sdb.close();
        return estaciones;
    }

    /**
     * Obtiene las estaciones de servicio con precios informados que se encuentran a menos de la distancia indicada.
     */
    public ArrayList<ST_EstacionesServicios> getEstacionesWithinArea(double latitud, double longitud, int radius) {
        ArrayList<ST_EstacionesServicios> estaciones = new ArrayList<ST_EstacionesServicios>();
        // A ±0.2 degree box around the point, built from the comma text coordinates cast to
        // numbers, narrows the rows before the exact distance check in Java. Example: latitud 40.4
        // gives 40.2 to 40.6. The doubles are concatenated with Java's point decimal, whatever the
        // locale.
        String query = "SELECT * FROM Estaciones WHERE (CAST(replace(latitud,',','.') as double) >= " + (latitud - 0.2)
                + " AND CAST(replace(latitud,',','.')  as double) <=" + (latitud + 0.2)
                + ") AND (CAST(replace(longitud,',','.') as double) >= " + (longitud - 0.2)
                + " AND CAST(replace(longitud,',','.')  as double) <=" + (longitud + 0.2) + ")";

        sdb = this.getReadableDatabase();
        Cursor cursor = sdb.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                // Comprobamos que alguno de los precios se encuentre informado
                if (!cursor.getString(14).equals("null") || !cursor.getString(15).equals("null")
                        || !cursor.getString(13).equals("null") || !cursor.getString(16).equals("null")) {
                    // Coordinates are parsed from the comma text. Only stations whose calcDistance
                    // result is strictly below radius are kept, and that distance is stored on
                    // each station. Stations outside the box are never seen, whatever radius is.
                    double distance = commonFunctions.calcDistance(latitud, longitud,
                            Double.parseDouble(cursor.getString(4).replace(",", ".")),
                            Double.parseDouble(cursor.getString(6).replace(",", ".")));
                    if (distance < radius) {
                        ST_EstacionesServicios estacionServicio = new ST_EstacionesServicios();
                        estacionServicio.set_cp(cursor.getString(1));
                        estacionServicio.set_direccion(cursor.getString(2));
                        estacionServicio.set_horario(cursor.getString(3));
                        estacionServicio.set_latitud(cursor.getString(4));
                        estacionServicio.set_localidad(cursor.getString(5));
                        estacionServicio.set_longitud(cursor.getString(6));
                        estacionServicio.set_margen(cursor.getString(7));
                        estacionServicio.set_municipio(cursor.getString(8));
                        estacionServicio.set_precio_biodiesel(cursor.getString(9));
                        estacionServicio.set_precio_bioetanol(cursor.getString(10));
                        estacionServicio.set_precio_gas_natural_comprimido(cursor.getString(11));
                        estacionServicio.set_precio_gas_natural_licuado(cursor.getString(12));
                        estacionServicio.set_precio_gaseleo_A(cursor.getString(13));
                        estacionServicio.set_precio_gasolina_95(cursor.getString(14));
                        estacionServicio.set_precio_gasolina_98(cursor.getString(15));
                        estacionServicio.set_precio_nuevo_gasoleo_A(cursor.getString(16));
                        estacionServicio.set_provincia(cursor.getString(17));
                        estacionServicio.set_remision(cursor.getString(18));
                        estacionServicio.set_rotulo(cursor.getString(19));
                        estacionServicio.set_tipo_ventas(cursor.getString(20));
                        estacionServicio.set_porcentaje_bioetanol(cursor.getString(21));
                        estacionServicio.set_porcentaje_ester_metilico(cursor.getString(22));
                        estacionServicio.set_distance(distance);
                        estaciones.add(estacionServicio);
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        sdb.close();
        return estaciones;
    }

    /**
     * Recuperemos los favoritos de un viaje.
     */
    public List<ST_Viajes_FavoriteTripsDetail> getFavoriteTripDetail(String user, long trip_number, String time_start, String time_stop) {
        List<ST_Viajes_FavoriteTripsDetail> favoriteTrips = new ArrayList<ST_Viajes_FavoriteTripsDetail>();
        // trip_number is bound as text, e.g. 3 becomes "3", and compared with the TEXT column, so
        // the stored value must have the same form. All four keys must match exactly.
        String QUERY = "SELECT  * FROM FavoriteTrips WHERE user = ? AND trip_number = ? AND start_time = ? AND stop_time = ?";
        sdb = this.getReadableDatabase();
        Cursor cursor = sdb.rawQuery(QUERY, new String[]{String.valueOf(user), String.valueOf(trip_number), String.valueOf(time_start), String.valueOf(time_stop)});
        // si el cursor tiene datos
        if (cursor.moveToFirst()) {
            do {
                ST_Viajes_FavoriteTripsDetail favoriteTrip = new ST_Viajes_FavoriteTripsDetail();
                // Columns are read by position in FavoriteTrips order. The user at 1 is not copied
                // into the result.
                favoriteTrip.setTripNumber(cursor.getLong(2));
                favoriteTrip.setTimeStart(cursor.getString(3));
                favoriteTrip.setTimeStop(cursor.getString(4));
                favoriteTrip.setPhoto_1(cursor.getString(5));
                favoriteTrip.setPhoto_2(cursor.getString(6));
                favoriteTrip.setPhoto_3(cursor.getString(7));
                favoriteTrip.setComment(cursor.getString(8));
                favoriteTrips.add(favoriteTrip);

            } while (cursor.moveToNext());
        }
        cursor.close();
        sdb.close();
        return favoriteTrips;
    }

    /**
     * Recupera todos los viajes favoritos
     */
    public List<ST_Viajes_FavoriteTrips> getFavoriteTrips() {
        List<ST_Viajes_FavoriteTrips> favoriteTrips = new ArrayList<ST_Viajes_FavoriteTrips>();
        // Pairs each favourite with its trip on user, trip_number and start_time, keeping trips
        // whose favorite flag is '1', sorted by start_time text. SQLite table names are
        // case-insensitive, so favoritetrips and trips name FavoriteTrips and Trips.
        String QUERY = "select a.user, a.trip_number, a.start_time, a.stop_time, b.start_address, b.stop_adress,b.start_country,b.stop_country, b.trip_distance, b.evaluation_trip, a.comments, a.photo_1, a.photo_2, a.photo_3 from favoritetrips a, trips b " + " where a.user = b.user " + " and b.trip_number =a.trip_number " + " and a.start_time = b.start_time " + " and b.favorite = '1' order by b.start_time";
        sdb = this.getReadableDatabase();
        Cursor cursor = sdb.rawQuery(QUERY, null);
        // si el cursor tiene datos
        if (cursor.moveToFirst()) {
            do {
                ST_Viajes_FavoriteTrips favoriteTrip = new ST_Viajes_FavoriteTrips();
                favoriteTrip.setUser(cursor.getString(0));
                favoriteTrip.set_tripNumber(cursor.getString(1));
                favoriteTrip.set_startTime(cursor.getString(2));
                favoriteTrip.set_stoptime(cursor.getString(3));
                favoriteTrip.set_startAddress(cursor.getString(4));
                favoriteTrip.set_stopAddress(cursor.getString(5));
                favoriteTrip.set_startCountry(cursor.getString(6));
                favoriteTrip.set_stopCountry(cursor.getString(7));
                favoriteTrip.set_tripDistance(cursor.getDouble(8));
                favoriteTrip.set_evaluationTrip(cursor.getDouble(9));
                favoriteTrip.set_comments(cursor.getString(10));
                favoriteTrip.set_Photo_1(cursor.getString(11));
                favoriteTrip.set_Photo_2(cursor.getString(12));
                favoriteTrip.set_Photo_3(cursor.getString(13));
                favoriteTrips.add(favoriteTrip);

            } while (cursor.moveToNext());
        }
        cursor.close();
        sdb.close();
        return favoriteTrips;
    }

    /**
     * Obtiene todos los amigos que existen en la tabla.
     */
    public ArrayList<ST_Contacts> getFriends() {
        ArrayList<ST_Contacts> friendsList = new ArrayList<ST_Contacts>();
        // Sorted by contact_name. The loop copies columns 1 to 18 in Friends column order,
        // skipping _id.
        String sql_query = "SELECT  * FROM Friends order by contact_name";
        sdb = this.getReadableDatabase();
        Cursor cursor = sdb.rawQuery(sql_query, null);

        if (cursor.moveToFirst()) {
            do {
                ST_Contacts friend = new ST_Contacts();
                friend.set_user(cursor.getString(1));
                friend.set_contact_id(cursor.getString(2));
                friend.set_contact_name(cursor.getString(3));
                friend.set_contact_phone(cursor.getString(4));
                friend.set_contact_photo(cursor.getString(5));
                friend.set_contact_photo_uri(cursor.getString(6));
                friend.set_contact_email(cursor.getString(7));
                friend.set_contact_email_type(cursor.getString(8));
                friend.set_contact_pobox(cursor.getString(9));
                friend.set_contact_street(cursor.getString(10));
                friend.set_contact_region(cursor.getString(11));
                friend.set_contact_postcode(cursor.getString(12));
                friend.set_contact_country(cursor.getString(13));
                friend.set_contact_address_type(cursor.getString(14));
                friend.set_contact_im(cursor.getString(15));
                friend.set_contact_im_type(cursor.getString(16));
                friend.set_contact_organization(cursor.getString(17));
                friend.set_contact_title(cursor.getString(18));
                friendsList.add(friend);
            } while (cursor.moveToNext());
        }
        cursor.close();
        sdb.close();
        return friendsList;
    }

    /**
     * Obtener el precio medio de un combustible en las estaciones de servicio.
     */
    public double getFuelPriceAvg(String type) {

        // Variables
        double average = 1.2;
        // Starts from a fixed fallback price per fuel. An unknown type keeps gasolina_95 and 1.2,
        // and the fallback is returned when no station has a price.
        String fuel_field = "gasolina_95";
        switch (type) {
            case "95":
                average = 1.2;
                fuel_field = "gasolina_95";
                break;

            case "98":
                average = 1.4;
                fuel_field = "gasolina_98";
                break;

            case "A":
                average = 0.9;
                fuel_field = "gasoleo_A";
                break;

            case "A+":
                average = 1.1;
                fuel_field = "nuevo_gasoleo_A";
                break;
        }

        // fuel_field is always one of four fixed names, so concatenating it is bounded. max and
        // min compare the comma texts as strings, which gives the numeric extremes only when all
        // prices have the same layout, such as "1,459".
        String QUERY = "SELECT  max(" + fuel_field + "), min(" + fuel_field + "), avg(" + fuel_field + ") FROM Estaciones Where " + fuel_field + "<> 'null'";

        Log.i("obnovia", QUERY);

        sdb = this.getReadableDatabase();
        Cursor cursor = sdb.rawQuery(QUERY, null);

        cursor.moveToFirst();
        // max and min are null only when no row passed the filter; then the fallback stays. The
        // single & evaluates both getString calls.
        if (cursor.getString(0) != null & cursor.getString(1) != null) {
            double max_value = (cursor.getString(0).isEmpty()) ? 0f : Double.parseDouble(cursor.getString(0).replace(",", "."));
            double min_value = (cursor.getString(1).isEmpty()) ? 0f : Double.parseDouble(cursor.getString(1).replace(",", "."));
            double avg_value = (cursor.getString(2).isEmpty()) ? 0f : Double.parseDouble(cursor.getString(2).replace(",", "."));

            // An empty price text becomes 0. Both zero gives avg, one zero gives the other value,
            // and otherwise the midpoint is used: max "1,599" and min "1,299" give (1.599 + 1.299)
            // / 2 = 1.449.
            if (max_value == 0 && min_value == 0) {
                average = avg_value;
            } else if (max_value == 0 && min_value > 0) {
                average = min_value;
            } else if (max_value > 0 && min_value == 0) {
                average = max_value;
            } else {
                average = (max_value + min_value) / 2;
            }


        }// fin si existe el resultado

        cursor.close();
        sdb.close();

        return average;
    }

    /**
     * Obtenemos los registros OBD de un viaje.
     */
    public List<ST_Viajes_TripOBD> getInfoTripOBD(String trip_number, String startTime, String stopTime) {
        List<ST_Viajes_TripOBD> tripsOBD = new ArrayList<ST_Viajes_TripOBD>();
        // Takes the date parts. An OBD row matches when its start date equals the trip's start
        // date or its stop date equals the trip's stop date.
        String fechaStart = startTime.split(" ")[0];
        String fechaEnd = stopTime.split(" ")[0];
        String QUERY = "SELECT  * FROM TripsOBD WHERE trip_number = ? AND (substr(start_time,1,10) = ? OR substr(stop_time,1,10) = ?)";
        sdb = this.getReadableDatabase();
        Cursor cursor = sdb.rawQuery(QUERY, new String[]{String.valueOf(trip_number), fechaStart, fechaEnd});
        if (cursor.moveToFirst()) {
            do {
                ST_Viajes_TripOBD tripOBD = new ST_Viajes_TripOBD();
                // Columns are read by position in TripsOBD order, from user at 1 to co2 at 17.
                tripOBD.setUser(cursor.getString(1));
                tripOBD.setTripNumber(cursor.getLong(3));
                tripOBD.setTimeStart(cursor.getString(4));
                tripOBD.setTimeStop(cursor.getString(5));
                tripOBD.setTripDistance(cursor.getDouble(6));
                tripOBD.setDrivingDuration(cursor.getDouble(7));
                tripOBD.setMaxVelocity(cursor.getDouble(8));
                tripOBD.setEngineRpmMax(cursor.getInt(9));
                tripOBD.setRapidAccTimes(cursor.getInt(10));
                tripOBD.setRapidDeclTimes(cursor.getInt(11));
                tripOBD.setFaultCodes(cursor.getString(12));
                tripOBD.setDrivingFuelConsumption(cursor.getDouble(13));
                tripOBD.setIdlingDuration(cursor.getDouble(14));
                tripOBD.setIdlingFuelConsumption(cursor.getDouble(15));
                tripOBD.setGasCost(cursor.getDouble(16));
                tripOBD.setco2(cursor.getDouble(17));
                tripsOBD.add(tripOBD);
            } while (cursor.moveToNext());
        }
        cursor.close();
        sdb.close();
        return tripsOBD;
    }

    /**
     * Obtener los kilometros recorridos en el año mas reciente de los repostajes.
     */
    public int getKmPerRefueling(Context context) {
        List<ST_Refueling> refuelings = new ArrayList<ST_Refueling>();
        // Sorted by year ascending, then month and day descending. Only the first and last rows
        // are used: of their two years, the later one is the year summed below.
        String QUERY = "SELECT  fecha  FROM Refueling order by  substr(fecha, 7,4),substr(fecha, 4,2) desc, substr(fecha, 1,2) desc ";
        sdb = this.getReadableDatabase();
        Cursor cursor = sdb.rawQuery(QUERY, null);
        cursor.moveToFirst();
        int temp = cursor.getCount();
        int km_month = 0;
        // With no refuelings the method returns 0 without looking at Trips.
        if (temp > 0) {
            String date_start = cursor.getString(0);
            cursor.moveToLast();
            String date_end = cursor.getString(0);
            cursor.close();
            sdb.close();
            // Obtenemos los meses de los dias registrados.
            String month_start = date_start.substring(3, 5);
            String month_end = date_end.substring(3, 5);
            // Obtenemos el año de los dias registrados
            String year_start = date_start.substring(6, 10);
            String year_end = date_end.substring(6, 10);
            // En el caso de que los años sean diferentes nos quedamos con el mas actual
            String year = (Integer.parseInt(year_start) > Integer.parseInt(year_end)) ? year_start : year_end;
            // Sacar el numero de kilometros
            QUERY = "SELECT sum( trip_distance) /1000 FROM  Trips WHERE " + " user = ? AND substr(start_time,7,4) = ?";
            sdb = this.getReadableDatabase();
            // The user comes from commonFunctions.getAppUserID with the context passed in, not
            // from the field.
            cursor = sdb.rawQuery(QUERY, new String[]{String.valueOf(commonFunctions.getAppUserID(context)), year});
            cursor.moveToFirst();
            km_month = cursor.getInt(0);
        }
        cursor.close();
        sdb.close();
        return km_month;
    }

    public int getKpiCarretera(String user) {

        int kpi = 0;
        // Counts the user's points with speed above 22.22. The result is that count as a whole
        // percentage of countMovingTrackingTrips.
        String query = "SELECT count(*) FROM  TrackingTrips where " + "(speed > 22.22) and user = ?";
        sdb = this.getReadableDatabase();

        Cursor cursor = sdb.rawQuery(query, new String[]{String.valueOf(user)});
        if (cursor.moveToFirst()) {
            kpi = cursor.getInt(0);
        }
        cursor.close();
        sdb.close();

        // Integer division truncates before Math.round, so 37 of 120 gives 3700 / 120 = 30. With
        // no moving points the divisor becomes 1, and the numerator is 0 as well.
        // countMovingTrackingTrips runs twice, each time opening and closing the database.
        return Math.round((kpi * 100) / ((countMovingTrackingTrips(user) == 0) ? 1 : countMovingTrackingTrips(user)));
    }

    public int getKpiCiudad(String user) {
        int kpi = 0;
        // Covers moving points up to 22.22, the complement of getKpiCarretera. Because of
        // truncation the two can add to less than 100: 37 and 83 of 120 give 30 and 69.
        String query = "SELECT count(*) FROM  TrackingTrips where " + "(speed > 0 and speed <= 22.22) and user = ?";
        sdb = this.getReadableDatabase();
        Cursor cursor = sdb.rawQuery(query, new String[]{String.valueOf(user)});
        if (cursor.moveToFirst()) {
            kpi = cursor.getInt(0);
        }
        cursor.close();
        sdb.close();
        return Math.round((kpi * 100) / ((countMovingTrackingTrips(user) == 0) ? 1 : countMovingTrackingTrips(user)));
    }

    public int getKpiConduccion(String user) {
        int kpi = 0;
        // Counts moving points that exceed a positive limitspeed. Points with no limit (0) are not
        // counted here but still count in the divisor.
        String query = "SELECT count(*) FROM  TrackingTrips  where (speed > 0 " + "and limitspeed > 0) and speed > limitspeed and user=?";
        sdb = this.getReadableDatabase();

        Cursor cursor = sdb.rawQuery(query, new String[]{String.valueOf(user)});
        if (cursor.moveToFirst()) {
            kpi = cursor.getInt(0);
        }

        cursor.close();
        sdb.close();
        return Math.round((kpi * 100) / ((countMovingTrackingTrips(user) == 0) ? 1 : countMovingTrackingTrips(user)));
    }

    /**
     * Obtener la ultimas 3 notificaciones.
     */
    public List<ST_Notifications> getLastNotifications() {
        List<ST_Notifications> notifications = new ArrayList<ST_Notifications>();
        try {

            // The three highest _id values are the three most recently inserted notifications,
            // newest first.
            String QUERY = "select *  from Notificaciones order by _id desc limit 3";

            sdb = this.getReadableDatabase();

            Cursor cursor = sdb.rawQuery(QUERY, null);

            if (cursor.moveToFirst()) {
                do {
                    ST_Notifications notification = new ST_Notifications();
                    // Columns are read by position in Notificaciones order: _id, date, text, type,
                    // user.
                    notification.setId(cursor.getInt(0));
                    notification.setTime(cursor.getString(1));
                    notification.setnotification(cursor.getString(2));
                    notification.settype(cursor.getString(3));
                    notification.setuser(cursor.getString(4));
                    notifications.add(notification);
                } while (cursor.moveToNext());
            }
            cursor.close();
            sdb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return notifications;
    }

    /**
     * Obtenemos la ultima localizacion guardada por el GPS durante un viaje.
     */
    public Location getLastPosition() {
        // When TrackingTrips is empty, the Location keeps the provider "dummyprovider",
        // coordinates 0 and time 0.
        Location location = new Location("dummyprovider");
        sdb = this.getReadableDatabase();
        String QUERY = "SELECT  * from TrackingTrips";
        Cursor cursor = sdb.rawQuery(QUERY, null);
        long timeInMilliseconds = 0;
        // si el cursor tiene datos
        if (cursor.moveToLast()) {
            // Takes the last row in table order. If its latitude is 0, the row before it is used
            // instead, without checking that row's latitude.
            if (cursor.getDouble(cursor.getColumnIndex("latitude")) == 0) {
                cursor.moveToPrevious();
            }
            // The point's description is used as the Location provider name.
            location.setProvider(cursor.getString(cursor.getColumnIndex("description")));
            location.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
            location.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", java.util.Locale.getDefault());
            try {
                // time must be "dd/MM/yyyy HH:mm:ss"; if parsing fails the time stays 0.
                Date mDate = sdf.parse(cursor.getString(cursor.getColumnIndex("time")));
                timeInMilliseconds = mDate.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            location.setTime(timeInMilliseconds);

        }
        cursor.close();
        sdb.close();
        return location;

    }

    public ArrayList<ST_Viajes_TrackingTrip> getLastTrackingTrip() {

        ArrayList<ST_Viajes_TrackingTrip> TrackingTrips = new ArrayList<ST_Viajes_TrackingTrip>();
        // Only the first row, the one with the highest _id, is read, so the list holds zero or one
        // point.
        String QUERY = "SELECT  * FROM TrackingTrips Order by _id DESC ";
        // hacemos la consulta
        sdb = this.getReadableDatabase();
        Cursor cursor = sdb.rawQuery(QUERY, null);
        // si el cursor tiene datos
        if (cursor.moveToFirst()) {
            ST_Viajes_TrackingTrip TrackingTrip = new ST_Viajes_TrackingTrip();
            // recuperamos las columnas
            TrackingTrip.setUser(cursor.getString(1));
            TrackingTrip.setTrack_Number(Long.parseLong(cursor.getString(2)));
            TrackingTrip.setTime(cursor.getString(3));
            // Coordinates may be text with a comma decimal, so the comma is turned into a point
            // before parsing.
            String lat = cursor.getString(4).replace(",", ".");
            String lon = cursor.getString(5).replace(",", ".");
            TrackingTrip.set_Latitude(Double.parseDouble(lat));
            TrackingTrip.set_Longitude(Double.parseDouble(lon));
            TrackingTrip.setSpeed(cursor.getDouble(6));
            TrackingTrip.setLimitSpeed(cursor.getDouble(7));
            TrackingTrip.setCalculateDistance(cursor.getDouble(8));
            TrackingTrip.setAceleration(cursor.getFloat(9));
            TrackingTrip.setAccuracy(cursor.getDouble(10));
            TrackingTrip.setAltitude(cursor.getDouble(11));
            TrackingTrip.setSatellites(cursor.getInt(12));
            TrackingTrip.setAngle(cursor.getDouble(13));
            TrackingTrip.setGforce(cursor.getDouble(14));
            TrackingTrip.setBearing(cursor.getDouble(15));
            TrackingTrip.setEvent(cursor.getString(16));
            TrackingTrip.setFlagCriteria(cursor.getInt(17));
            // A NULL description is shown as "-".
            TrackingTrip.set_Description((cursor.getString(18) == null) ? "-" : cursor.getString(18));
            TrackingTrip.setSequence(cursor.getInt(19));
            TrackingTrip.setPoi(cursor.getString(20));
            TrackingTrips.add(TrackingTrip);
        }// fin si tiene datos

        cursor.close();
        sdb.close();
        return TrackingTrips;

    }

    /**
     * Obtenemos el ultimo viaje que ha sido registrado en la base de datos.
     */
    public String[] getLastTrip() {
        // variables
        String[] last_trip = new String[]{"", "", ""};
        long millis = System.currentTimeMillis();

        // Only trips started this year or in the previous year are searched, so a December trip is
        // still found in January.
        String year = DateFormat.format("yyyy", new Date(millis)).toString();
        String prev_year = String.valueOf(Integer.parseInt(year) - 1); // Controlar cambio de año.

        // Sorts by year, month, day, hour (characters 12–13) and minute (15–16), all descending,
        // and keeps one row; seconds are not compared.
        String query = "SELECT start_time ,trip_number ,stop_time FROM Trips Where " + " substr(start_time, 7,4) = '" + year + "' " + "   OR  substr(start_time, 7,4) = '" + prev_year + "' " + "" + "order by  substr(start_time, 7,4) DESC,"
                + "substr(start_time, 4,2) desc, substr(start_time, 1,2) desc, substr(start_time,12,2) desc, substr(start_time,15,2) desc limit 1";
        int contador = 0;
        try {
            // Ejecutamos la consulta
            sdb = this.getReadableDatabase();
            Cursor cursor = sdb.rawQuery(query, null);
            // contador stays 0 when nothing matched or when the query threw, and then null is
            // returned instead of the array.
            contador = cursor.getCount();
            if (contador > 0) {
                cursor.moveToFirst();
                String[] timeStartTrip = cursor.getString(0).split(" ");
                String[] timeStopTrip = cursor.getString(2).split(" ");
                // Fills [trip number, start date, stop date] with dates only, e.g. "03/05/2023
                // 10:15:00" gives "03/05/2023". getLong turns the TEXT trip_number into a number.
                last_trip[0] = String.valueOf(cursor.getLong(1));
                last_trip[1] = timeStartTrip[0];
                last_trip[2] = timeStopTrip[0];
            }
            // Cerramos el cursor
            cursor.close();
            sdb.close();
        } catch (Exception e) {
            Log.e("obnovia", e.toString());
        }
        return (contador == 0) ? null : last_trip;
    }

    public int getLastTripNumber() {
        int lastTripNumber = 1;
        long millis = System.currentTimeMillis();

        // today is built with Android's DateFormat in the same dd/MM/yyyy form as the first 10
        // characters of start_time.
        String today = DateFormat.format("dd/MM/yyyy", new Date(millis)).toString();
        String query = "SELECT  trip_number, start_time FROM Trips WHERE " + "substr(start_time,1,10) = '" + today + "' Order by trip_number desc";

        sdb = this.getReadableDatabase();
        Cursor cursor = sdb.rawQuery(query, null);
        // The first row after sorting by trip_number descending supplies the number: trips 1 and 2
        // today give 3, and no trip today gives 1.
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            // Repeats the WHERE filter on the date part before trusting the row.
            if (today.equals(cursor.getString(1).substring(0, 10))) {
                lastTripNumber = 1 + cursor.getInt(0);
            }
        }
        // cerrar la base de datos y devolver el numero final del viaje
        sdb.close();
        return lastTripNumber;
    }

    public double getLitresRefueling(int preferences_fuel_consume, int trip_distance, int preferences_fuel_price) {
        String TypeFuel;
        // 2 selects gasolina_98, 3 gasoleo_A and 4 nuevo_gasoleo; any other code falls back to
        // gasolina_95.
        switch (preferences_fuel_consume) {
            case 2:
                TypeFuel = "gasolina_98";
                break;
            case 3:
                TypeFuel = "gasoleo_A";
                break;
            case 4:
                TypeFuel = "nuevo_gasoleo";
                break;
            default:
                TypeFuel = "gasolina_95";
                break;
        }
        String selectQuery = "SELECT " + TypeFuel + " FROM Refueling";
        sdb = this.getReadableDatabase();
        double total = 0;
        double totalLitros = 0;
        Cursor cursor = sdb.rawQuery(selectQuery, null);

        // si el cursor tiene datos
        if (cursor.moveToFirst()) {
            do {
                // controlar  valores nulos
                if (cursor.getString(0) != null && !cursor.getString(0).equals("null") && !cursor.getString(0).isEmpty()) {
                    total = total + (Double.parseDouble(cursor.getString(0).replace(",", ".")));
                }

            } while (cursor.moveToNext());
        }// end if

        // total is the sum of the stored prices, not their average. Example: prices 1.5 and 1.5
        // (total 3), preferences_fuel_price 1 and distance 100 give 100 / (3 / 1) ≈ 33.33. With no
        // usable prices total is 0, and the division yields Infinity (NaN if the distance is also
        // 0).
        totalLitros = (trip_distance / (total / preferences_fuel_price));
        cursor.close();
        sdb.close();
        return totalLitros;
    }

    /**
     * Obtiene el número de puntos de interés durante un viaje con una fecha de inicio.
     */
    public int getNumberofPOIs(String date, long trip_number, Context context) {
        // variables
        int numberofPOIs = 0;

        // date is split on "/": "03/05/2023 10:15:00" gives month "05" and, from the first four
        // characters of the third part, year "2023". Both counts match month, year and trip
        // number, not the day.
        String month = date.split("/")[1];
        String start_time_year = date.split("/")[2].substring(0, 4);
        // Obtenemos las posiciones donde se haya producido un viaje
        String QUERY = "select count(poi) from TrackingTrips WHERE substr(time,4,2) = ? " + "AND  substr(time,7,4) = ? and track_number = ?" + " and poi <> ? and poi <> ''";

        sdb = this.getReadableDatabase();
        // count(poi) skips NULLs. The WHERE clause also drops empty poi text and the text of the
        // db_TripOffline resource.
        Cursor cursor = sdb.rawQuery(QUERY, new String[]{month, start_time_year, String.valueOf(trip_number), context.getResources().getString(R.string.db_TripOffline)});
        if (cursor.moveToFirst()) {
            numberofPOIs = cursor.getInt(0);
        }

        String QUERY2 = "select count(*) from Pois WHERE substr(time,4,2) = ? " + "AND  substr(time,7,4) = ? and trip_number = ?";

        // Adds the POIs stored separately in Pois for the same month, year and trip number.
        Cursor cursor2 = sdb.rawQuery(QUERY2, new String[]{month, start_time_year, String.valueOf(trip_number)});
        if (cursor2.moveToFirst()) {
            numberofPOIs = numberofPOIs + cursor2.getInt(0);
        }

        cursor.close();
        sdb.close();
        return numberofPOIs;
    }

    /**
     * Obtenemos el numero de POIs de un usuario.
     */
    public int getPOIs(String user) {

        int kpi = 0;
        // Counts the user's tagged points, leaving out empty poi and the literal "Viaje Offline",
        // then adds the user's rows in Pois.
        String query = "SELECT count(*)  FROM  TrackingTrips where " + "poi <> '' and poi <> 'Viaje Offline' and user=?";

        sdb = this.getReadableDatabase();

        Cursor cursor = sdb.rawQuery(query, new String[]{String.valueOf(user)});
        if (cursor.moveToFirst()) {
            kpi = cursor.getInt(0);
        }

        String query2 = "SELECT count(*)  FROM  Pois WHERE user=?";

        sdb = this.getWritableDatabase();
        Cursor cursor2 = sdb.rawQuery(query2, new String[]{String.valueOf(user)});
        if (cursor2.moveToFirst()) {
            kpi = kpi + cursor2.getInt(0);
        }
        cursor.close();
        sdb.close();
        return kpi;

    }

    /**
     * Obtenemos los viajes recomendados.
     */
    public List<ST_Viajes_RecomendedTrips> getRecomendedTrips() {
        List<ST_Viajes_RecomendedTrips> tripSharing = new ArrayList<ST_Viajes_RecomendedTrips>();
        // km, origin and destiny are copied into the distance, start-country and stop-country
        // fields. Rows stored by addSharedTrip leave these NULL.
        String QUERY = "select sender_user, sender_user_name, trip_number, start_time, comments, km, origin, destiny from sharetrips";
        sdb = this.getReadableDatabase();

        Cursor cursor = sdb.rawQuery(QUERY, null);
        // si el cursor tiene datos
        if (cursor.moveToFirst()) {
            do {
                ST_Viajes_RecomendedTrips _tripSharing = new ST_Viajes_RecomendedTrips();
                _tripSharing.set_sender_user(cursor.getString(0));
                _tripSharing.set_sender_user_name(cursor.getString(1));
                _tripSharing.set_tripNumber(cursor.getString(2));
                _tripSharing.set_start_time(cursor.getString(3));
                _tripSharing.set_comments(cursor.getString(4));
                _tripSharing.set_trip_distance(cursor.getString(5));
                _tripSharing.set_start_country(cursor.getString(6));
                _tripSharing.set_stop_country(cursor.getString(7));
                tripSharing.add(_tripSharing);

            } while (cursor.moveToNext());
        }
        cursor.close();
        sdb.close();
        return tripSharing;
    }

    /**
     * Obtiene todos los datos relacionados con los repostajes.
     */
    public List<ST_Refueling> getRefueling() {
        List<ST_Refueling> services = new ArrayList<ST_Refueling>();
        // Newest first, ordered by the year, month and day parts of fecha.
        String QUERY = "SELECT  * FROM Refueling order by substr(fecha,7,4) DESC,  substr(fecha,4,2) DESC,   substr(fecha,1,2) DESC";
        sdb = this.getReadableDatabase();
        Cursor cursor = sdb.rawQuery(QUERY, null);

        // si el cursor tiene datos
        if (cursor.moveToFirst()) {
            do {
                ST_Refueling refueling = new ST_Refueling();

                // Columns are read by position in Refueling order; user (1) is not copied.
                refueling.set_direccion(cursor.getString(2));
                refueling.set_latitud(cursor.getString(3));
                refueling.set_localidad(cursor.getString(4));
                refueling.set_longitud(cursor.getString(5));
                refueling.set_municipio(cursor.getString(6));
                refueling.set_provincia(cursor.getString(7));
                refueling.set_rotulo(cursor.getString(8));
                refueling.set_fecha(cursor.getString(9));
                // importe is TEXT holding a number; getInt keeps the whole part, e.g. "50.75"
                // gives 50.
                refueling.set_importe(cursor.getInt(10));
                refueling.set_valoracion(cursor.getFloat(11));

                services.add(refueling);

            } while (cursor.moveToNext());
        }
        cursor.close();
        sdb.close();
        return services;
    }

    /**
     * Obtenemos los repostajes agrupados por el mes en el que han sido repostados y la cantidad de dinero que en ellos se ha invertido.
     */
    public List<ST_Refueling> getRefuelingGroup() {
        List<ST_Refueling> services = new ArrayList<ST_Refueling>();
        // Groups by the month field only, so the same month in different years, such as 01/2022
        // and 01/2023, is summed together.
        String QUERY = "SELECT substr(fecha,4,2) as month, sum(importe) FROM Refueling Group By month";
        sdb = this.getReadableDatabase();
        Cursor cursor = sdb.rawQuery(QUERY, null);

        // si el cursor tiene datos
        if (cursor.moveToFirst()) {
            do {
                ST_Refueling refueling = new ST_Refueling();

                refueling.set_fecha(cursor.getString(0));
                // The month text goes into the fecha field and the summed amount, truncated to an
                // int, into importe.
                refueling.set_importe(cursor.getInt(1));

                services.add(refueling);

            } while (cursor.moveToNext());
        }
        cursor.close();
        sdb.close();
        return services;
    }

    /**
     * Acumulado del repostaje: numero de repostajes e importe total, filtrado por año si se indica.
     */
    public List<ST_Refueling> getRefuelingSumary(String month) {
        List<ST_Refueling> services = new ArrayList<ST_Refueling>();
        String QUERY;
        String[] args = null;
        // Despite its name, the argument is matched against the year field (characters 7–10), e.g.
        // "2023"; null sums every refueling.
        if (month != null) {
            QUERY = "SELECT count(*), sum(importe),  sum(valoracion) FROM Refueling WHERE substr(fecha,7,4) = ?";
            args = new String[]{month};
        } else {
            QUERY = "SELECT count(*), sum(importe),  sum(valoracion) FROM Refueling";
        }

        sdb = this.getReadableDatabase();
        Cursor cursor = sdb.rawQuery(QUERY, args);

        if (cursor.moveToFirst()) {
            do {
                ST_Refueling refueling = new ST_Refueling();
                // The aggregate gives one row: the refueling count is carried as text in the
                // direccion field and the total amount in importe. With no rows the count is 0 and
                // the NULL sum reads as 0.
                refueling.set_direccion(String.valueOf(cursor.getInt(0)));
                refueling.set_importe(cursor.getInt(1));
                services.add(refueling);

            } while (cursor.moveToNext());
        }
        cursor.close();
        sdb.close();

        return services;

    }

    /**
     * Obtenemos los repostajes agrupados por estacion de servicio.
     */
    public List<ST_Refueling> getRefuelingTopFive() {
        List<ST_Refueling> services = new ArrayList<ST_Refueling>();
        // One row per rotulo with its refueling count, total importe and summed valoracion.
        String QUERY = "SELECT rotulo,  count(*), sum(importe),  sum(valoracion) FROM Refueling Group by rotulo Order by importe ASC";
        sdb = this.getReadableDatabase();
        Cursor cursor = sdb.rawQuery(QUERY, null);

        // si el cursor tiene datos
        if (cursor.moveToFirst()) {
            do {
                ST_Refueling refueling = new ST_Refueling();
                refueling.set_rotulo(cursor.getString(0));
                // The count is carried as text in the direccion field, as in getRefuelingSumary.
                refueling.set_direccion(cursor.getString(1));
                refueling.set_importe(cursor.getInt(2));
                refueling.set_valoracion(cursor.getFloat(3));

                services.add(refueling);

            } while (cursor.moveToNext());
        }
        cursor.close();
        sdb.close();

        return services;

    }

    /**
     * Obtenemos la puntuación de los viajes agrupada por mes.
     */
    public List<ST_Viajes_TripScore> getScoreByMonth(String month, String year) {
        List<ST_Viajes_TripScore> scoreList = new ArrayList<>();

        int totalEvaluation = 0;
        // comprobamos que no existan ceros en el mes o en el año
        String QUERY;
        String[] args = null;
        // Same reference comparison as getAcumulatetripsByMonth: only the literal "00" for both
        // arguments selects the all-trips query. That query groups by month alone, so equal months
        // of different years are merged.
        if (month == "00" && year == "00") {
            QUERY = "SELECT  substr(start_time,4,2) as month, sum(events) as events, sum(total_aceleration_event) as aceleration, sum(total_breaking_event) as breaking," + " sum(total_limitspeed_event) as speed, sum(total_gyre_event) as gyre, sum(total_traffic_event) as gforce, sum(total_curves) as tcu  FROM Trips " + "group by  substr(start_time,4,2) order by substr(start_time,7,4)";
        } else {
            // The filtered query returns at most one row, for that month and year.
            QUERY = "SELECT  substr(start_time,4,2) as month, sum(events) as events, sum(total_aceleration_event) as aceleration, sum(total_breaking_event) as breaking, " + " sum(total_limitspeed_event) as speed, sum(total_gyre_event) as gyre, sum(total_traffic_event) as gforce, sum(total_curves) as tcu  FROM Trips WHERE substr(start_time,4,2) = ? AND  substr(start_time,7,4) = ? group by substr(start_time,4,2)";
            args = new String[]{String.valueOf(month), String.valueOf(year)};
        }

        try {
            sdb = this.getReadableDatabase();
            Cursor cursor = sdb.rawQuery(QUERY, args);
            // si el cursor tiene datos
            if (cursor.moveToFirst()) {
                do {
                    ST_Viajes_TripScore tripscore = new ST_Viajes_TripScore();

                    // The month text and event sums are copied as ints; the same sums are then
                    // read again as doubles for scoring.
                    tripscore.setMonth(cursor.getString(0));
                    tripscore.setEvents(cursor.getLong(1));
                    tripscore.setTae(cursor.getInt(2));
                    tripscore.setTbe(cursor.getInt(3));
                    tripscore.setTle(cursor.getInt(4));
                    tripscore.setTge(cursor.getInt(5));
                    tripscore.setTgg(cursor.getInt(6));
                    tripscore.setTcu(cursor.getInt(7));
                    // creamos las variables que se van a usar para calcular la nota

                    double acelerationEv = cursor.getDouble(2);
                    double breakingEv = cursor.getDouble(3);
                    double speedEv = cursor.getDouble(4);
                    double gyreEv = cursor.getDouble(5);
                    double ggEv = cursor.getDouble(6);
                    double tcuEv = cursor.getDouble(7);
                    int eventos = cursor.getInt(1);

                    // The arguments are passed as speed, acceleration, gyre, gforce
                    // (total_traffic_event), braking, curves and event count. The score is cast to
                    // int, which truncates it.
                    totalEvaluation = (int) commonFunctions.calculateTotalScore(true, speedEv, acelerationEv, gyreEv, ggEv, breakingEv, tcuEv, eventos);
                    tripscore.settotalEvaluation(totalEvaluation);
                    scoreList.add(tripscore);
                } while (cursor.moveToNext());
            }

            cursor.close();
            sdb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scoreList;
    }

    /**
     * Obtener la puntuación por año, agrupada por mes.
     */
    public List<ST_Viajes_TripScore> getScoreByYear(String year) {
        List<ST_Viajes_TripScore> scoreList = new ArrayList<>();

        int totalEvaluation = 0;
        // One row per month that has trips in the given year.
        String QUERY = "SELECT  substr(start_time,4,2) as month, sum(events) as events, sum(total_aceleration_event) as aceleration, sum(total_breaking_event) as breaking,"

                + " sum(total_limitspeed_event) as speed, sum(total_gyre_event) as gyre, sum(total_traffic_event) as gforce, sum(total_curves) as tcu  FROM Trips WHERE substr(start_time,7,4) = ? group by  substr(start_time,4,2) order by substr(start_time,7,4)";

        sdb = this.getReadableDatabase();
        Cursor cursor = sdb.rawQuery(QUERY, new String[]{String.valueOf(year)});
        // si el cursor tiene datos
        if (cursor.moveToFirst()) {
            do {

                ST_Viajes_TripScore tripscore = new ST_Viajes_TripScore();
                tripscore.setMonth(cursor.getString(0));
                tripscore.setEvents(cursor.getLong(1));
                tripscore.setTae(cursor.getInt(2));
                tripscore.setTbe(cursor.getInt(3));
                tripscore.setTle(cursor.getInt(4));
                tripscore.setTge(cursor.getInt(5));
                tripscore.setTgg(cursor.getInt(6));
                tripscore.setTcu(cursor.getInt(7));
                // creamos las variables que se van a usar para calcular la nota
                double acelerationEv = (double) cursor.getInt(2);
                double breakingEv = (double) cursor.getInt(3);
                // Here each sum is read with getInt before widening, so fractional sums are
                // truncated before scoring, unlike getScoreByMonth, which reads doubles.
                double speedEv = (double) cursor.getInt(4);
                double gyreEv = (double) cursor.getInt(5);
                double ggEv = (double) cursor.getInt(6);
                double tcuEv = (double) cursor.getInt(7);
                int eventos = cursor.getInt(1);

                // Same argument order as getScoreByMonth; the int cast drops any fraction of the
                // score.
                totalEvaluation = (int) commonFunctions.calculateTotalScore(true, speedEv, acelerationEv, gyreEv, ggEv, breakingEv, tcuEv, eventos);
                tripscore.settotalEvaluation(totalEvaluation);
                scoreList.add(tripscore);
            } while (cursor.moveToNext());
        }
        cursor.close();
        sdb.close();

        return scoreList;
    }

    /**
     * Obtenemos la suma del tiempo total empleado en los viajes para un usuario en concreto.
     */
    public String getTotalTime(String user) {

        // Both timestamps must be "dd/MM/yyyy HH:mm:ss"; each trip adds stop minus start in
        // milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", java.util.Locale.getDefault());
        long timeInMilliseconds = 0;
        long start_date = 0;
        long end_date = 0;
        Date mDate;
        String query = "SELECT start_time, stop_time FROM  Trips  where  user=?";

        sdb = this.getReadableDatabase();
        Cursor cursor = sdb.rawQuery(query, new String[]{String.valueOf(user)});
        if (cursor.moveToFirst()) {
            do {
                try {
                    mDate = sdf.parse(cursor.getString(0));
                    start_date = mDate.getTime();
                    mDate = sdf.parse(cursor.getString(1));
                    end_date = mDate.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Almacenamos el lapso de tiempo en milisegundos
                timeInMilliseconds = timeInMilliseconds + end_date - start_date;
            } while (cursor.moveToNext());
        }
        cursor.close();
        sdb.close();
        // Calculamos el lapso acumulado en horas y minutos
        long hours = TimeUnit.MILLISECONDS.toHours(timeInMilliseconds);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds) % TimeUnit.HOURS.toMinutes(1);
        return String.format(java.util.Locale.getDefault(), "%d h %d m", hours, minutes);
    }

    /**
     * Obtenemos la suma del tiempo total empleado en los viajes para un usuario en concreto en un mes y año.
     */
    public String getTotalTimeByMonth(String user, String type, String year) {

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", java.util.Locale.getDefault());
        long timeInMilliseconds = 0;
        long start_date = 0;
        long end_date = 0;
        Date mDate;
        // type is the zero-padded month, e.g. "05", matched on characters 4–5 of start_time, with
        // year on 7–10.
        String query = "SELECT start_time, stop_time FROM  Trips where  user=?" + "   and substr(start_time,4,2) = ?" + "  and  substr(start_time,7,4) = ?";
        try {
            sdb = this.getReadableDatabase();
            Cursor cursor = sdb.rawQuery(query, new String[]{String.valueOf(user), String.valueOf(type), String.valueOf(year)});
            if (cursor.moveToFirst()) {
                do {
                    try {
                        mDate = sdf.parse(cursor.getString(0));
                        start_date = mDate.getTime();
                        mDate = sdf.parse(cursor.getString(1));
                        end_date = mDate.getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Almacenamos el lapso de tiempo en milisegundos
                    timeInMilliseconds = timeInMilliseconds + end_date - start_date;

                } while (cursor.moveToNext());
            }
            cursor.close();
            // Any other exception is printed and the total so far is formatted.
            sdb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Calculamos el lapso acumulado en horas y minutos
        int hours = (int) TimeUnit.MILLISECONDS.toHours(timeInMilliseconds);
        int minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds) % TimeUnit.HOURS.toMinutes(1));
        String name = String.format(java.util.Locale.getDefault(), "%d h %d m", hours, minutes);

        return name;
    }

    /**
     * Velocidad en el momento que se ha producido un evento de velocidad
     */
    public List<ST_Viajes_TrackSpeed> getTrackSpeed(String startTime, String stopTime, String trip_number) {
        List<ST_Viajes_TrackSpeed> trackSpeedList = new ArrayList<ST_Viajes_TrackSpeed>();
        String[] timeStart = startTime.split(" ");
        String[] timeStop = stopTime.split(" ");
        // Obtenemos los resultados de los eventos del viaje
        String Query = "select  time, speed, limitspeed, CAST(replace(aceleration,',','.') as double)" + " from TrackingTrips where (substr(time,1,10) = ? or substr(time,1,10) = ?)" + " and track_number = ? and (event <> '1' "
                + "and event <> '0') order by time";

        sdb = this.getReadableDatabase();
        Cursor cursor = sdb.rawQuery(Query, new String[]{timeStart[0], timeStop[0], String.valueOf(trip_number)});
        // si el cursor tiene datos
        if (cursor.moveToFirst()) {
            do {
                ST_Viajes_TrackSpeed obj_user = new ST_Viajes_TrackSpeed();

                obj_user.setTime(cursor.getString(0));
                obj_user.setSpeed(cursor.getDouble(1));
                obj_user.setLimitSpeed(cursor.getDouble(2));
                obj_user.setAceleration(cursor.getDouble(3));

                // Agregamos a la lista final.
                trackSpeedList.add(obj_user);
            } while (cursor.moveToNext());
        }
        cursor.close();
        sdb.close();
        return trackSpeedList;
    }

    /**
     * Obtiene la eficiencia durante un viaje para los registros de TrackingTrips
     */
    public double getTrackingEficiency(String date, int trip_number, String user) {
        double result;
        String QUERY;
        String[] args;
        // Reference comparison again: only the literal "00" selects the whole-history query for
        // the user.
        if (date == "00") {
            // (sum(speed)/count)/(sum(limitspeed)/count) equals sum(speed)/sum(limitspeed): speeds
            // 40 and 60 with limits 50 and 50 give 100 / 100 = 1.0. A zero limit sum makes SQLite
            // return NULL, which getDouble reads as 0.
            QUERY = "select (sum(speed) / count(*)) / (sum(limitspeed) / count(*))" + " as efficiency  from TrackingTrips where  user=?";
            args = new String[]{String.valueOf(user)};
        } else {
            // For one trip only points that are moving and carry an event other than '0' and '1'
            // count. trip_number is an int concatenated in quotes, and date needs at least 10
            // characters for substring.
            QUERY = "select (sum(speed) / count(*)) / (sum(limitspeed) / count(*)) " + " as efficiency from TrackingTrips where track_number = '" + trip_number + "'" + " and speed > 0.0 and " + "substr(time,1,10) = ? " + "and (event <> '1' "
                    + "and event <> '0') and  user=?";
            args = new String[]{date.substring(0, 10), String.valueOf(user)};
        }
        // hacemos la consulta
        sdb = this.getReadableDatabase();

        Cursor cursor = sdb.rawQuery(QUERY, args);

        // An aggregate query returns one row, so the value read below decides the result; a NULL
        // from no matching points becomes 0.
        if (cursor.getCount() == 0) {
            result = 1;
        } else {
            // si el cursor tiene datos
            if (cursor.moveToFirst()) {
                do {
                    result = cursor.getDouble(0);
                } while (cursor.moveToNext());
            } else {
                result = 0;
            }
        }

        cursor.close();

        sdb.close();

        return result;
    }

    /**
     * Obtenemos todos los poi's de un viaje a traves del numero de viaje una fecha en concreto y el tipo de poi que excluimos
     */
    public ArrayList<ST_Viajes_Pois> getTrackingPois(String user, long trip_number, String date, String type) {
        // date must be "dd/MM/yyyy", compared with the first 10 characters of time. Every POI
        // whose type differs from the given one is returned. trip_number is concatenated as a
        // number to match the REAL column.
        String QUERY = "SELECT  * FROM Pois WHERE user = ? AND trip_number = " + trip_number + " AND type <> ? "
                + "AND substr(time,1,10) = ?";

        ArrayList<ST_Viajes_Pois> tripPois = new ArrayList<ST_Viajes_Pois>();

        sdb = this.getReadableDatabase();
        Cursor cursor = sdb.rawQuery(QUERY, new String[]{String.valueOf(user), String.valueOf(type), String.valueOf(date)});
        // si el cursor tiene datos
        if (cursor.moveToFirst()) {
            do {
                ST_Viajes_Pois tripPoi = new ST_Viajes_Pois();

                tripPoi.setUser(cursor.getString(1));
                tripPoi.set_tripNumber(cursor.getString(2));
                tripPoi.set_time(cursor.getString(3));
                // latitud and longitud are REAL; reading them as text and turning commas into
                // points also accepts comma text.
                tripPoi.set_latitud(Double.parseDouble(cursor.getString(4).replace(",", ".")));
                tripPoi.set_longitud(Double.parseDouble(cursor.getString(5).replace(",", ".")));
                tripPoi.set_data(cursor.getString(6));
                tripPoi.set_type(cursor.getString(7));
                tripPoi.set_evaluation(cursor.getDouble(8));

                tripPois.add(tripPoi);
            } while (cursor.moveToNext());
        }

        cursor.close();
        sdb.close();

        return tripPois;
    }

    /**
     * Obtenemos el origen y el destino de un viaje como POIs a traves del numero de viaje.
     */
    public ArrayList<ST_Viajes_Pois> getTrackingPoisTracking(String user, long trip_number, String start_time, String end_time) {
        // event <= 1 keeps the points flagged 0 or 1 on the trip's start or stop date; no ORDER BY
        // is given, so rows come in table order.
        String QUERY = "SELECT  * FROM TrackingTrips WHERE user = ? AND track_number = " + trip_number + " AND (substr(time,1,10) = ? OR  substr(time,1,10) = ?"
                + ") " + "AND event <= 1";

        ArrayList<ST_Viajes_Pois> tripPois = new ArrayList<ST_Viajes_Pois>();

        sdb = this.getReadableDatabase();
        Cursor cursor = sdb.rawQuery(QUERY, new String[]{String.valueOf(user), String.valueOf(start_time), String.valueOf(end_time)});
        ST_Viajes_Pois tripPoi;

        // At least one matching point must exist, or reading from the empty cursor throws. The
        // first row becomes "Origen" when its event is "0", otherwise "Destino".
        cursor.moveToFirst();
        tripPoi = new ST_Viajes_Pois();
        tripPoi.setUser(cursor.getString(cursor.getColumnIndex("user")));
        tripPoi.set_tripNumber(cursor.getString(cursor.getColumnIndex("track_number")));
        tripPoi.set_time(cursor.getString(cursor.getColumnIndex("time")));
        tripPoi.set_latitud(Double.parseDouble(cursor.getString(cursor.getColumnIndex("latitude")).replace(",", ".")));
        tripPoi.set_longitud(Double.parseDouble(cursor.getString(cursor.getColumnIndex("longitude")).replace(",", ".")));
        tripPoi.set_data(cursor.getString(cursor.getColumnIndex("event")).equals("0") ? "Origen" : "Destino");
        tripPoi.set_type("viaje");
        tripPoi.set_evaluation(0);
        tripPois.add(tripPoi);

        // The last row gives the second entry. With a single matching point, both entries describe
        // the same point.
        cursor.moveToLast();
        tripPoi = new ST_Viajes_Pois();
        tripPoi.setUser(cursor.getString(1));
        tripPoi.set_tripNumber(cursor.getString(cursor.getColumnIndex("track_number")));
        tripPoi.set_time(cursor.getString(cursor.getColumnIndex("time")));
        tripPoi.set_latitud(Double.parseDouble(cursor.getString(cursor.getColumnIndex("latitude")).replace(",", ".")));
        tripPoi.set_longitud(Double.parseDouble(cursor.getString(cursor.getColumnIndex("longitude")).replace(",", ".")));
        tripPoi.set_data(cursor.getString(cursor.getColumnIndex("event")).equals("0") ? "Origen" : "Destino");
        tripPoi.set_type("viaje");
        tripPoi.set_evaluation(0);
        tripPois.add(tripPoi);

        cursor.close();
        sdb.close();

        return tripPois;
    }

    /**
     * Obtenemos un viaje por su número desde el inicio hasta el final.
     */
    public ArrayList<ST_Viajes_TrackingTrip> getTrackingTripByNumber(String trip_number, String start_time, String end_time) {

        ArrayList<ST_Viajes_TrackingTrip> TrackingTrips = new ArrayList<ST_Viajes_TrackingTrip>();
        // A null or empty start or end time returns an empty list without touching the database.
        if ((start_time != null) && (!start_time.equals("")) && (end_time != null) && (!end_time.equals(""))) {
            String stattime[] = start_time.split(" ");
            String stoptime[] = end_time.split(" ");

            // Points with the trip number on either the start or the stop date, in sequence order;
            // columns are read by name.
            String query = "SELECT  * FROM TrackingTrips WHERE track_number = ?" +
                    " AND (substr(time,1,10) = ?" + " OR substr(time,1,10) = ?) " + " Order by sequence ";

            sdb = this.getReadableDatabase();
            Cursor cursor = sdb.rawQuery(query, new String[]{String.valueOf(trip_number), stattime[0], stoptime[0]});

            // si el cursor tiene datos
            if (cursor.moveToFirst()) {
                do {
                    ST_Viajes_TrackingTrip TrackingTrip = new ST_Viajes_TrackingTrip();
                    // recuperamos las columnas
                    TrackingTrip.setUser(cursor.getString(1));
                    TrackingTrip.setTrack_Number(Long.parseLong(cursor.getString(cursor.getColumnIndex("track_number"))));
                    TrackingTrip.setTime(cursor.getString(cursor.getColumnIndex("time")));
                    String lat = cursor.getString(cursor.getColumnIndex("latitude")).replace(",", ".");
                    String lon = cursor.getString(cursor.getColumnIndex("longitude")).replace(",", ".");
                    TrackingTrip.set_Latitude(Double.parseDouble(lat));
                    TrackingTrip.set_Longitude(Double.parseDouble(lon));
                    TrackingTrip.setSpeed(cursor.getDouble(cursor.getColumnIndex("speed")));
                    TrackingTrip.setLimitSpeed(cursor.getDouble(cursor.getColumnIndex("limitspeed")));
                    TrackingTrip.setCalculateDistance(cursor.getDouble(cursor.getColumnIndex("calc_distance")));
                    TrackingTrip.setAceleration(cursor.getFloat(cursor.getColumnIndex("aceleration")));
                    TrackingTrip.setAccuracy(cursor.getDouble(cursor.getColumnIndex("accuracy")));
                    TrackingTrip.setAltitude(cursor.getDouble(cursor.getColumnIndex("altitude")));
                    TrackingTrip.setSatellites(cursor.getInt(cursor.getColumnIndex("satellites")));
                    TrackingTrip.setAngle(cursor.getDouble(cursor.getColumnIndex("angle")));
                    TrackingTrip.setGforce(cursor.getDouble(cursor.getColumnIndex("gforce")));
                    TrackingTrip.setBearing(cursor.getDouble(cursor.getColumnIndex("bearing")));
                    TrackingTrip.setEvent(cursor.getString(cursor.getColumnIndex("event")));
                    TrackingTrip.setFlagCriteria(cursor.getInt(cursor.getColumnIndex("flag_criteria")));

                    // A NULL description becomes "-", as in getLastTrackingTrip.
                    TrackingTrip.set_Description((cursor.getString(cursor.getColumnIndex("description")) == null) ? "-" : cursor.getString(cursor.getColumnIndex("description")));

                    TrackingTrip.setSequence(cursor.getInt(cursor.getColumnIndex("sequence")));
                    TrackingTrip.setPoi(cursor.getString(cursor.getColumnIndex("poi")));
                    // guardamos el punto del viaje en el arrayList
                    TrackingTrips.add(TrackingTrip);
                } while (cursor.moveToNext());

            }// fin si tiene datos
            cursor.close();
            sdb.close();
        }

        return TrackingTrips;

    }

    /**
     * Obtenemos un viaje a traves de su numero, fecha de inicio y fecha fin.
     */
    public List<ST_Viajes_TripsInfo> getTripByNumber(String trip_number, String start_time, String end_time) {
        List<ST_Viajes_TripsInfo> tripInfo = new ArrayList<ST_Viajes_TripsInfo>();
        String stattime[] = start_time.split(" ");
        String stoptime[] = end_time.split(" ");
        String query = "SELECT  * FROM Trips WHERE ";
        String[] args;
        // Only the very same "-1" string object, such as the literal, lists every trip started on
        // that date; any other value is matched as a trip number on its start or stop date.
        if (trip_number == "-1") {
            query = query + "substr(start_time,1,10) = ?" + " Order by trip_number, start_time";
            args = new String[]{stattime[0]};
        } else {
            query = query + "trip_number = ?" + " AND (substr(start_time,1,10) = ?" + " OR substr(stop_time,1,10) = ?)" + " Order by trip_number, start_time";
            args = new String[]{String.valueOf(trip_number), stattime[0], stoptime[0]};
        }

        // hacemos la consulta en la BBDD
        sdb = this.getReadableDatabase();
        Cursor cursor = sdb.rawQuery(query, args);
        // Si hay datos los recorremos para guardarlo en el arraylist
        if (cursor.moveToFirst()) {
            do {

                ST_Viajes_TripsInfo _tripInfo = new ST_Viajes_TripsInfo();
                // recuperamos las columnas
                _tripInfo.setUser(cursor.getString(1));
                // Numeric columns are read with getInt, which truncates: trip_distance 1234.9
                // becomes 1234, and evaluation and efficiency lose their fractions too.
                _tripInfo.setTripNumber(cursor.getInt(cursor.getColumnIndex("trip_number")));
                _tripInfo.setTimeStart(cursor.getString(cursor.getColumnIndex("start_time")));
                _tripInfo.setTimeStop(cursor.getString(cursor.getColumnIndex("stop_time")));
                _tripInfo.setStartAddress(cursor.getString(cursor.getColumnIndex("start_address")));
                _tripInfo.setStopAddress(cursor.getString(cursor.getColumnIndex("stop_adress")));
                _tripInfo.setStartCountry(cursor.getString(cursor.getColumnIndex("start_country")));
                _tripInfo.setStopCountry(cursor.getString(cursor.getColumnIndex("stop_country")));
                _tripInfo.setTripDistance(cursor.getInt(cursor.getColumnIndex("trip_distance")));
                _tripInfo.setEvents(cursor.getInt(cursor.getColumnIndex("events")));
                _tripInfo.setErrorEvents(cursor.getInt(cursor.getColumnIndex("error_events")));
                _tripInfo.setMaxVelocity(cursor.getInt(cursor.getColumnIndex("max_velocity")));
                _tripInfo.setAvgVelocity(cursor.getInt(cursor.getColumnIndex("avg_velocity")));
                _tripInfo.setTae(cursor.getInt(cursor.getColumnIndex("total_aceleration_event")));
                _tripInfo.setTbe(cursor.getInt(cursor.getColumnIndex("total_breaking_event")));
                _tripInfo.setTle(cursor.getInt(cursor.getColumnIndex("total_limitspeed_event")));
                _tripInfo.setTge(cursor.getInt(cursor.getColumnIndex("total_gyre_event")));
                _tripInfo.setTte(cursor.getInt(cursor.getColumnIndex("total_traffic_event")));
                _tripInfo.setTcu(cursor.getInt(cursor.getColumnIndex("total_curves")));
                _tripInfo.setEvaluation(cursor.getInt(cursor.getColumnIndex("evaluation_trip")));
                _tripInfo.setEfficiency(cursor.getInt(cursor.getColumnIndex("efficiency")));
                _tripInfo.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")));
                _tripInfo.setCarID(cursor.getString(cursor.getColumnIndex("car_id")));
                // Agregamos a la lista final.
                tripInfo.add(_tripInfo);
            } while (cursor.moveToNext());
        }
        // Cerramos el cursor
        cursor.close();
        // cerramos la conexion con la base de datos
        sdb.close();
        return tripInfo;
    }

    /**
     * Obtener la puntuación de un viaje.
     */
    public double getTripEficiency(String date, int trip_number, String user) {
        double eficiencia = 0;
        String QUERY;
        String[] args;
        // The first query is the same speed-to-limit ratio as getTrackingEficiency, with the same
        // "00" reference test.
        if (date == "00") {
            QUERY = "select (sum(speed) / count(*)) / (sum(limitspeed) / count(*))" + " as efficiency  from TrackingTrips where  user=?";
            args = new String[]{String.valueOf(user)};
        } else {
            QUERY = "select (sum(speed) / count(*)) / (sum(limitspeed) / count(*)) " + " as efficiency from TrackingTrips where track_number = '" + trip_number + "'" + " and speed > 0.0 and " + "substr(time,1,10) = ? " + "and (event <> '1' "
                    + "and event <> '0') and  user=?";
            args = new String[]{date.substring(0, 10), String.valueOf(user)};
        }
        // hacemos la consulta
        sdb = this.getReadableDatabase();

        Cursor cursor = sdb.rawQuery(QUERY, args);

        if (cursor.getCount() == 0) {
            eficiencia = 1;
        } else {
            // si el cursor tiene datos
            if (cursor.moveToFirst()) {
                do {
                    eficiencia = cursor.getDouble(0);

                } while (cursor.moveToNext());
            } else {
                eficiencia = 0;
            }

        }

        cursor.close();
        // Eficiencia = (velocidad media / velocidad limite) + 5 * (eventos de frenado, aceleracion y velocidad / eventos totales)

        String query2;
        String[] args2;
        if (date == "00") {
            // The share of braking, acceleration and speed-limit events among all events. A zero
            // event sum makes SQLite return NULL, read as 0.
            query2 = "select (sum(total_breaking_event) + sum(total_aceleration_event)" + " + sum(total_limitspeed_event) ) / sum(events) FROM Trips where " + " user = ?";
            args2 = new String[]{String.valueOf(user)};
        } else {
            query2 = "select (sum(total_breaking_event) + sum(total_aceleration_event)" + " + sum(total_limitspeed_event) ) / sum(events) FROM Trips where " + " user = ? and " + " trip_number = '" + trip_number + "' and substr(start_time,1,10) = ?";
            args2 = new String[]{String.valueOf(user), date.substring(0, 10)};
        }
        // Runs on the same sdb, which is still open because only the first cursor was closed.
        Cursor cursor2 = sdb.rawQuery(query2, args2);

        double eficiencia2 = 0;
        if (cursor2.getCount() != 0) {
            if (cursor2.moveToFirst()) {
                do {
                    eficiencia2 = cursor2.getDouble(0);
                } while (cursor2.moveToNext());
            }// fin si tiene datos
        }
        // Example: ratio 0.9 and event share 0.2 give 0.9 + 0.2 × 5 = 1.9, rounded to 2.
        // Math.round returns a long, which widens back to double.
        double eficienciaFinal = eficiencia + (eficiencia2 * 5);
        return Math.round(eficienciaFinal);
    }

    /**
     * Obtenemos la evolución de los viajes por dia en un mes para ver que días han sido más positivos.
     */
    public List<ST_Viajes_TripsInfo> getTripMonthEvolution(String month, String year) {
        List<ST_Viajes_TripsInfo> tripsInfo = new ArrayList<ST_Viajes_TripsInfo>();
        double totalEvaluation = 0;
        // One row per day of the month, counting only trips whose evaluation_trip is not zero;
        // SQLite turns the '0.0' literal into the number 0 when comparing it with the REAL column.
        String QUERY = "SELECT distinct  substr(start_time, 1,2) as day, sum(total_aceleration_event), sum(total_breaking_event)," + " sum(total_limitspeed_event),sum(total_gyre_event), sum(total_traffic_event),  " + "sum(total_curves), sum(events) as events  FROM Trips WHERE  " + "substr(start_time,4,2) = ? " + "AND substr(start_time,7,4) = ?" + " AND evaluation_trip <> '0.0' group by substr(start_time,1,2) ORDER BY start_time";

        sdb = this.getReadableDatabase();
        Cursor cursor = sdb.rawQuery(QUERY, new String[]{String.valueOf(month), String.valueOf(year)});
        // si el cursor tiene datos
        if (cursor.moveToFirst()) {
            do {
                // The value named events is column 3, the speed-limit event sum. It goes into the
                // argument slot that getScoreByMonth fills with its speed sum, while the real
                // event total, column 7, is passed last.
                double events = cursor.getInt(3);
                double aceleration = cursor.getInt(1);
                double breaking = cursor.getInt(2);
                double gyre = cursor.getInt(4);
                double gg = cursor.getInt(5);
                double TCU = cursor.getInt(6);

                totalEvaluation = commonFunctions.calculateTotalScore(true, events, aceleration, gyre, gg, breaking, TCU, cursor.getInt(7));

                ST_Viajes_TripsInfo tripInfo = new ST_Viajes_TripsInfo();
                // The start time field holds only the two-digit day, e.g. "17".
                tripInfo.setTimeStart(cursor.getString(0));
                tripInfo.setEvaluation(totalEvaluation);

                tripsInfo.add(tripInfo);

            } while (cursor.moveToNext());
        }
        cursor.close();
        sdb.close();

        return tripsInfo;
    }

    /**
     * Obtiene la fecha de fin de un viaje a partir de su numero y su fecha de inicio.
     */
    public String getTripStopDate(String trip_number, String trip_date) {
        // Variables
        List<ST_Viajes_TripsInfo> tripInfo = new ArrayList<ST_Viajes_TripsInfo>();
        String stopTime = "";
        // trip_date may include a time; only its date part is matched. A matching trip must exist,
        // or getString on the empty cursor throws.
        String QUERY = "SELECT stop_time FROM Trips WHERE trip_number = ? " + "AND substr(start_time,1,10) = ?";
        // hacemos la consulta
        sdb = this.getReadableDatabase();

        Cursor cursor = sdb.rawQuery(QUERY, new String[]{String.valueOf(trip_number), trip_date.split(" ")[0]});
        cursor.moveToFirst();
        stopTime = cursor.getString(0);
        cursor.close();

        sdb.close();

        return stopTime;

    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // Each writable open turns on write-ahead logging, which lets readers continue while a
        // write is in progress. All writes here go through this override.
        SQLiteDatabase db = super.getWritableDatabase();
        db.enableWriteAheadLogging();
        return db;
    }


    /**
     * Inserta un nuevo coche en la base de datos.
     */
    public int insertCar(ST_CarModel car) {
        // No id is set, so SQLite assigns the INTEGER PRIMARY KEY. The date fields should be
        // yyyy-MM-dd, because getAllCars parses them in that form.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", car.getUserName()); // User name
        values.put("email", car.getEmail()); // Email
        values.put("phone", car.getPhoneNumber()); //phone
        values.put("vehicle_model", car.getVehicle_model()); // vehicle model
        values.put("model", car.getModel());
        values.put("plate_number", car.getPlate_number());
        values.put("number_kilometer", car.getNumber_of_kilometers());
        values.put("vin_number", car.getVin_number());
        values.put("insurance_company", car.getInsurance_company_name());
        values.put("poliza", car.getPoliza());
        values.put("date_renew", car.getDate_renew_driving_insurance());
        values.put("date_pass_itv", car.getDate_pass_itv());
        values.put("date_carnet", car.getDate_carnet());
        values.put("picture_url", car.getPicture_car_url());
        values.put("device_mac", car.getDevice_mac());
        values.put("car_id", car.getCarId());
        values.put("google_id", car.getGoogleId());
        values.put("favorite", (car.getFavorite()) ? 1 : 0);

        // Inserting Row
        try {
            // Returns 0 only when insert throws. A row that SQLite rejects makes insert return -1,
            // and the method still returns 1.
            db.insert("tbl_car", null, values);
        } catch (Exception e) {
            Log.e("Log", e.toString());
            return 0;
        }

        db.close(); // Closing database connection

        return 1;
    }

    /**
     * Inserccion de las señales de tráfico/vías que se van obteniendo.
     */
    public void insertRoad(String source, String name, double lat, double lon, double speed) {

        // Comprobamos que el nombre de la vía no sea nulo y que se lleve velocidad
        if (name != null && speed > 0) {
            // Creacion del registro
            ContentValues values = new ContentValues();
            // obtenemos la fecha actual
            long millis = System.currentTimeMillis();
            // update_date uses the same dd/MM/yyyy form as the other stored dates.
            String today = DateFormat.format("dd/MM/yyyy", new Date(millis)).toString();

            // Sin tipo de via se deduce por la velocidad: street_number (dirección) o route (vía)
            if (source == null || source.equals("")) {
                // Without a source, speed decides the type: speed 10 gives street_number and speed
                // 15 or more gives route.
                if (speed < 15) {
                    source = "street_number";
                } else {
                    source = "route";
                }
            }
            // street_number keeps the name in name; route puts it in road_reference, which is
            // indexed. Any other source text sets neither column.
            if (source.contains("street_number")) {
                values.put("name", name);
                values.put("road_reference", " ");
            }
            if (source.contains("route")) {
                values.put("name", " ");
                values.put("road_reference", name);
            }

            // user is a fixed literal, not the app user.
            values.put("user", "W&Drive");
            values.put("type", source);
            values.put("oneway", "True"); // True or 1 -> one way.
            values.put("speed", speed);
            values.put("latitude", lat);
            values.put("longitude", lon);
            values.put("update_date", today);
            values.put("is_updated", "True"); // True or 1 -> yes.
            values.put("estado", 0);
            values.put("pendiente_insercion", 1);

            // Insertamos en la base de datos la nueva señal de tráfico con los datos mapeados anteriormente.
            insertTraficSignals(values);
            Log.e("obnovia", "New Insert: " + name + ", " + speed);
        }
    }

    /**
     * Insertar en la base de datos una señal de tráfico.
     *
     * @param values señal
     */
    public void insertTraficSignals(ContentValues values) {

        // Uses the values built by insertRoad as given; the database is closed after each single
        // insert.
        sdb = this.getWritableDatabase();
        // Insertamos la señal
        sdb.insert("Roads", null, values);
        // Cerramos la base de datos
        sdb.close();
    }//fin insertTraficSignals

    /**
     * Comprueba si un contacto es amigo o no.
     */
    public boolean isFriend(String contact_id) {
        int fieldNumber = 0;
        // count(*) always returns one row, so the moveToFirst below cannot fail.
        String query = "SELECT  count(*) FROM Friends WHERE contact_id = ?";

        sdb = this.getReadableDatabase();
        Cursor cursor = sdb.rawQuery(query, new String[]{String.valueOf(contact_id)});
        cursor.moveToFirst();
        fieldNumber = cursor.getInt(0);
        cursor.close();
        // cerrar la base de datos
        sdb.close();

        return (fieldNumber != 0);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creamos las tablas
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        try {
            // Whatever the old version, this one ALTER is the whole upgrade. If car_id already
            // exists the statement fails, the exception is caught, and the upgrade still
            // completes.
            sqLiteDatabase.execSQL("ALTER TABLE TrackingTrips ADD car_id TEXT");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Actualiza los datos del coche a partir de su car_id.
     */
    public int updateCar(ST_CarModel car) {
        // The car is found by car_id. car_id and google_id themselves are not changed.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", car.getUserName()); // User name
        values.put("email", car.getEmail()); // Email
        values.put("phone", car.getPhoneNumber()); //phone
        values.put("vehicle_model", car.getVehicle_model()); // vehicle model
        values.put("model", car.getModel());
        values.put("plate_number", car.getPlate_number());
        values.put("number_kilometer", car.getNumber_of_kilometers());
        values.put("vin_number", car.getVin_number());
        values.put("insurance_company", car.getInsurance_company_name());
        values.put("poliza", car.getPoliza());
        values.put("date_renew", car.getDate_renew_driving_insurance());
        values.put("date_pass_itv", car.getDate_pass_itv());
        values.put("date_carnet", car.getDate_carnet());
        values.put("picture_url", car.getPicture_car_url());
        values.put("device_mac", car.getDevice_mac());
        values.put("favorite", (car.getFavorite()) ? 1 : 0);

        // updating row
        try {
            // The updated row count is not checked, so 1 comes back even when no car has that
            // car_id; 0 means update threw.
            db.update("tbl_car", values, "car_id = ?", new String[]{String.valueOf(car.getCarId())});
        } catch (Exception e) {
            Log.e("Log", e.toString());
            return 0;
        }
        db.close(); // Closing database connection

        return 1;

    }

    /**
     * Desmarca como favoritos todos los coches excepto el que se pasa, y a este le asigna su valor de favorito.
     */
    public int updateCarFavorite(ST_CarModel car) {

        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // Colocamos el resto de coches a 0
            String sql = "UPDATE tbl_car set favorite = 0 where " + "id" + " != " + car.getID();
            db.execSQL(sql);
            // Campo al que aplicamos la operacion y su valor
            sql = "UPDATE tbl_car set favorite = " + ((car.getFavorite()) ? 1 : 0) + " where " + "id" + " = " + car.getID();
            db.execSQL(sql);
        } catch (Exception e) {
            Log.e("Log", e.toString());
            return 0;
        }

        db.close(); // Closing database connection

        return 1;
    }

    /**
     * Actualiza las fotos y comentarios de un viaje favorito.
     */
    public void updateFavoriteTrip(ST_Viajes_FavoriteTripsDetail trip) {

        sdb = this.getWritableDatabase();
        // Rows are matched on all four keys. String.valueOf turns a null photo or comment into the
        // text "null", which is what gets stored.
        String sql = "update FavoriteTrips set " + "photo_1 = ? " + ",photo_2 = ? " + ",photo_3 = ? " + ",comments = ? " + "WHERE user=? AND trip_number=? AND start_time=? AND stop_time=?";

        // la ejecutamos
        sdb.execSQL(sql, new Object[]{String.valueOf(trip.getPhoto_1()), String.valueOf(trip.getPhoto_2()), String.valueOf(trip.getPhoto_3()),
                String.valueOf(trip.getComment()), String.valueOf(trip.getUser()), String.valueOf(trip.getTripNumber()),
                String.valueOf(trip.getTimeStart()), String.valueOf(trip.getTimeStop())});

        // cerramos la base de datos
        sdb.close();
    }

    /**
     * Marca o desmarca un viaje como favorito y lo deja pendiente de insercion.
     */
    public void updateTrips(String time_start, String time_stop, String trip_number, String favorite) {

        sdb = this.getWritableDatabase();
        // favorite is stored as text; getFavoriteTrips lists only trips whose favorite is '1'.
        // Setting pendiente_insercion back to '1' marks the trip as changed locally.
        String sql = "update Trips set favorite = ?" + ", pendiente_insercion = '1' " + "where start_time = ? AND stop_time = ? AND trip_number = ?";
        // la ejecutamos
        sdb.execSQL(sql, new Object[]{String.valueOf(favorite), String.valueOf(time_start), String.valueOf(time_stop), String.valueOf(trip_number)});
        // cerramos la base de datos
        sdb.close();
    }

    /**
     * Verifica los radares.
     *
     * @param latitud  latitud
     * @param longitud longitud
     * @param range    rango
     * @return arraylist de radares
     */
    public ArrayList<ST_Radares> verifyRadar(double latitud, double longitud, int range, String heading) {
        ArrayList<ST_Radares> listaRadares = new ArrayList<ST_Radares>();

        // range is turned into degrees by dividing by 100000, so range 500 gives a box of ±0.005
        // degrees around the point.
        double centroMinLatitud = range / 100000.0 * -1;
        double centroMaxLatitud = range / 100000.0;
        double centroMinLongitud = range / 100000.0 * -1;
        double centroMaxLongitud = range / 100000.0;

        double latitudIn = latitud + centroMinLatitud;
        double latitudFin = latitud + centroMaxLatitud;
        double longitudIn = longitud + centroMinLongitud;
        double longitudFin = longitud + centroMaxLongitud;

        // The box bounds are doubles concatenated into the SQL; BETWEEN includes both ends.
        String QUERY = "select * from radares where latitud between " + latitudIn + " and " + latitudFin + " and  longitud between " + longitudIn + " and " + longitudFin;

        ST_Radares radares = null;

        try {
            sdb = this.getReadableDatabase();
            Cursor cursor = sdb.rawQuery(QUERY, null);
            // si el cursor tiene datos
            if (cursor.moveToFirst()) {
                do {

                    // Each radar in the box is kept only when its calcDistance result is at most
                    // range, and that distance is stored on it.
                    double distanceInKms = commonFunctions.calcDistance(latitud, longitud, cursor.getDouble(1), cursor.getDouble(2));
                    if (distanceInKms <= range) {
                        radares = new ST_Radares();

                        radares.set_Distance(distanceInKms);
                        radares.setlat(cursor.getDouble(1));
                        radares.setlng(cursor.getDouble(2));
                        radares.setdescription(cursor.getString(3));
                        radares.setvelocidad(cursor.getString(4));
                        radares.setRumbo1(cursor.getInt(5));
                        radares.setang1(cursor.getInt(6));
                        radares.setRumbo2(cursor.getInt(7));
                        radares.setang2(cursor.getInt(8));
                        listaRadares.add(radares);

                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            sdb.close();

            if (listaRadares.size() > 0) {
                // Ordenar por distancia
                Collections.sort(listaRadares, new Comparator<ST_Radares>() {
                    @Override
                    public int compare(ST_Radares lhs, ST_Radares rhs) {

                        double var1 = lhs.getDistance();
                        double var2 = rhs.getDistance();

                        return Double.compare(var1, var2);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listaRadares;
    }

    /**
     * Despite the name, this overload removes the tbl_car row whose id equals note_id; the string
     * overload deletes from Notificaciones.
     */
    public void deleteNote(int note_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("tbl_car", "id = ?", new String[]{String.valueOf(note_id)});
        db.close();
    }

    public void dropRoads(Activity activity, int roads4remove) {

        // The delete runs on the UI thread. If the caller is not on that thread, this method
        // returns before the rows are gone.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removes the roads4remove rows with the highest _id, which are the most recently
                // inserted signs; 0 removes none.
                String sql = "delete from Roads Where _id IN ( Select _id FROM Roads ORDER BY _id DESC LIMIT "
                        + roads4remove + ")";
                sdb = ObnoViaDatabase.this.getWritableDatabase();
                sdb.execSQL(sql);
                sdb.close();
                Log.i("obnovia", "Roads Removed");
            }
        });
    }

    /**
     * Obtiene el numero de amigos del usuario.
     */
    public int getFriends(String user) {
        int numberofFriends = 0;
        // Counts the user's friends; the no-argument getFriends returns the rows themselves.
        String QUERY = "SELECT count(*) FROM  Friends  where user=?";
        sdb = this.getReadableDatabase();
        Cursor cursor = sdb.rawQuery(QUERY, new String[]{String.valueOf(user)});
        if (cursor.moveToFirst()) {
            numberofFriends = cursor.getInt(0);
        }
        cursor.close();
        sdb.close();
        return numberofFriends;
    }
}
