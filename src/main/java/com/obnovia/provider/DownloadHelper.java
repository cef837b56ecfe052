/*
 * Stores and removes trip tracking rows in the TrackingTrips table through an ObnoViaDatabase
 * helper. The constructor creates the helper, insertTracking and deleteTrackingByUser each get the
 * writable database from it, and close() closes the helper and its database.
 */
package com.obnovia.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obnovia.structures.obnovia.ST_TrackingRow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class DownloadHelper {

    // You want to make sure to close the SQLiteOpenHelper so it will
    // then close the Database as well
    public ObnoViaDatabase database;

    public DownloadHelper(Context context) {
        database = new ObnoViaDatabase(context);
    }

    /**
     * Cierra la base de datos
     */
    public void close() {
        database.close();
    }

    public void deleteTrackingByUser(String user) {
        final SQLiteDatabase db = database.getWritableDatabase();
        // Removes every row for this user; String.valueOf turns a null user into the text "null",
        // which then matches only rows whose user is literally "null".
        db.delete("TrackingTrips", "user = ?", new String[]{String.valueOf(user)});
    }

    public void insertTracking(ArrayList<ST_TrackingRow> trackingarray){

        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        SQLiteDatabase db = database.getWritableDatabase();
        // Rows are inserted one at a time in list order, one insert call each; an empty list
        // writes nothing.
        for (int iterator = 0; iterator < trackingarray.size(); iterator++) {
            ST_TrackingRow row = trackingarray.get(iterator);
            Log.d("obnovia", "insertTracking : row[" + iterator + "]");
            ContentValues values = new ContentValues();
            values.put("user", row.getUser());
            // A row with no car ID is stored with car_id "MAC".
            values.put("car_id", row.getCarID()==null ? "MAC" : row.getCarID());
            values.put("time", row.getTime());
            values.put("track_number", row.getTrackNumber());
            values.put("latitude", row.getLatitude());
            values.put("longitude", row.getLongitude());
            values.put("speed", row.getSpeed());
            values.put("limitspeed", row.getLimitspeed());
            values.put("calc_distance", row.getCalcDistance());
            values.put("accuracy", row.getAccuracy());
            values.put("altitude", row.getAltitude());
            values.put("aceleration", row.getAceleration());
            values.put("bearing", row.getBearing());
            values.put("angle", row.getAngle());
            values.put("gforce", row.getGforce());
            values.put("event", row.getEvent());
            values.put("flag_criteria", row.getFlagCriteria());
            values.put("description", row.getDescription());
            values.put("sequence", row.getSequence());
            values.put("poi", row.getPoi());
            values.put("satellites", row.getSatellites());
            // estado and pendiente_insercion always start at 0 for rows written here.
            values.put("estado", 0);
            values.put("pendiente_insercion", 0);

            // "id" is the column SQLite sets to NULL if values were ever empty; here values always
            // has fields, so it has no effect.
            db.insert("TrackingTrips", "id", values);
        }

    }
}
