/*
 * Turns the current row of an Android Cursor into a JSONObject for one of seven tables. Each
 * object carries a "tabla" key naming the table, plus the row's column 0 as "_id". Friends,
 * FavoriteTrips, Pois, Refueling and Roads read fixed column positions from 2 upward and skip
 * index 1, so they depend on the query's column order; Tracking and Trips look up every column
 * after the id by name. The methods read only the row the cursor already points at and never move
 * it, so the caller must position the cursor first, for example with moveToNext. On a
 * JSONException filling stops at the failing key and the partial object is still returned; each
 * method logs its result, Friends only its id.
 */
package com.obnovia.utils.common;

import android.database.Cursor;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static converters; each call builds and returns a new JSONObject.
 */
public class cursorToJson {

    /**
     * Maps columns 2 to 19 by position to the contact keys, so the cursor needs at least 20
     * columns; reading past the last column throws an exception the JSONException catch does not
     * handle.
     */
    public static JSONObject deCursorAJSONObjectFriends(Cursor cursor) {
        JSONObject jsonObjectFriends = new JSONObject();
        try {
            jsonObjectFriends.put("tabla", "Friends");
            // Read as text, so "_id" is a JSON string even when the column is an integer.
            jsonObjectFriends.put("_id", cursor.getString(0));
            // JSONObject.put with a null value removes the key, so any NULL text column is simply
            // absent from the result rather than present as null.
            jsonObjectFriends.put("user", cursor.getString(2));
            jsonObjectFriends.put("contact_id", cursor.getString(3));
            jsonObjectFriends.put("contact_name", cursor.getString(4));
            jsonObjectFriends.put("contact_phone", cursor.getString(5));
            jsonObjectFriends.put("contact_photo", cursor.getString(6));
            jsonObjectFriends.put("contact_photo_uri", cursor.getString(7));
            jsonObjectFriends.put("contact_email", cursor.getString(8));
            jsonObjectFriends.put("contact_email_type", cursor.getString(9));
            jsonObjectFriends.put("contact_pobox", cursor.getString(10));
            jsonObjectFriends.put("contact_street", cursor.getString(11));
            jsonObjectFriends.put("contact_region", cursor.getString(12));
            jsonObjectFriends.put("contact_postcode", cursor.getString(13));
            jsonObjectFriends.put("contact_country", cursor.getString(14));
            jsonObjectFriends.put("contact_address_type", cursor.getString(15));
            jsonObjectFriends.put("contact_im", cursor.getString(16));
            jsonObjectFriends.put("contact_im_type", cursor.getString(17));
            jsonObjectFriends.put("contact_organization", cursor.getString(18));
            jsonObjectFriends.put("contact_title", cursor.getString(19));
        } catch (JSONException e) {
            // If a put fails, the keys after it are skipped, and the partly filled object is still
            // returned.
            e.printStackTrace();
        }
        // Only the row id is written to the log, so contact fields stay out of it.
        Log.i("JSONObject Friends", "_id=" + jsonObjectFriends.optString("_id"));
        return jsonObjectFriends;
    }

    /**
     * Positional like Friends: columns 2 to 9, with column 1 not read.
     */
    public static JSONObject deCursorAJSONObjectFavoriteTrips(Cursor cursor) {
        JSONObject jsonObjectFavTrips = new JSONObject();
        try {
            jsonObjectFavTrips.put("tabla", "FavoriteTrips");
            jsonObjectFavTrips.put("_id", cursor.getString(0));
            jsonObjectFavTrips.put("user", cursor.getString(2));
            jsonObjectFavTrips.put("trip_number", cursor.getString(3));
            jsonObjectFavTrips.put("start_time", cursor.getString(4));
            jsonObjectFavTrips.put("stop_time", cursor.getString(5));
            // The three photo keys copy whatever text the columns hold; no file or image is loaded
            // here.
            jsonObjectFavTrips.put("photo_1", cursor.getString(6));
            jsonObjectFavTrips.put("photo_2", cursor.getString(7));
            jsonObjectFavTrips.put("photo_3", cursor.getString(8));
            jsonObjectFavTrips.put("comments", cursor.getString(9));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole object, every field included, is written to the info log.
        Log.i("JSONObject FavTrips", String.valueOf(jsonObjectFavTrips));
        return jsonObjectFavTrips;
    }

    /**
     * Positional mapping of columns 2 to 9. Unlike Roads, coordinates are copied verbatim, so a
     * comma decimal separator stays in the output.
     */
    public static JSONObject deCursorAJSONObjectPois(Cursor cursor) {
        JSONObject jsonObjectPois = new JSONObject();
        try {
            jsonObjectPois.put("tabla", "Pois");
            jsonObjectPois.put("_id", cursor.getString(0));
            jsonObjectPois.put("user", cursor.getString(2));
            jsonObjectPois.put("trip_number", cursor.getString(3));
            jsonObjectPois.put("time", cursor.getString(4));
            // The Spanish keys "latitud" and "longitud" differ from the "latitude"/"longitude"
            // keys of Roads and Tracking, so a consumer reading both tables must handle both
            // spellings.
            jsonObjectPois.put("latitud", cursor.getString(5));
            jsonObjectPois.put("longitud", cursor.getString(6));
            jsonObjectPois.put("data", cursor.getString(7));
            jsonObjectPois.put("type", cursor.getString(8));
            jsonObjectPois.put("valoration", cursor.getString(9));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("JSONObject Pois", String.valueOf(jsonObjectPois));
        return jsonObjectPois;
    }

    /**
     * Columns 2 to 17 by position. Most are copied as text, but "importe", "valoracion" and
     * "litros" are read with numeric getters, so they appear as JSON numbers and, being
     * primitives, are never dropped as nulls.
     */
    public static JSONObject deCursorAJSONObjectRefueling(Cursor cursor) {
        JSONObject jsonObjectRefueling = new JSONObject();
        try {
            jsonObjectRefueling.put("tabla", "Refueling");
            jsonObjectRefueling.put("_id", cursor.getString(0));
            jsonObjectRefueling.put("user", cursor.getString(2));
            jsonObjectRefueling.put("direccion", cursor.getString(3));
            jsonObjectRefueling.put("latitud", cursor.getString(4));
            jsonObjectRefueling.put("localidad", cursor.getString(5));
            jsonObjectRefueling.put("longitud", cursor.getString(6));
            jsonObjectRefueling.put("municipio", cursor.getString(7));
            jsonObjectRefueling.put("provincia", cursor.getString(8));
            jsonObjectRefueling.put("rotulo", cursor.getString(9));
            jsonObjectRefueling.put("fecha", cursor.getString(10));
            // getInt yields a whole number, so this key never carries a fraction.
            jsonObjectRefueling.put("importe", cursor.getInt(11));
            jsonObjectRefueling.put("valoracion", cursor.getFloat(12));
            jsonObjectRefueling.put("gasoleo_A", cursor.getString(13));
            jsonObjectRefueling.put("gasolina_95", cursor.getString(14));
            jsonObjectRefueling.put("gasolina_98", cursor.getString(15));
            jsonObjectRefueling.put("nuevo_gasoleo", cursor.getString(16));
            // put(String, double) throws JSONException for NaN or infinite values; since this is
            // the last key, such a row comes back complete except for "litros".
            jsonObjectRefueling.put("litros", cursor.getDouble(17));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("JSONObject Refueling", String.valueOf(jsonObjectRefueling));
        return jsonObjectRefueling;
    }


    /**
     * Columns 2 to 11 by position; latitude and longitude text is rewritten so a comma decimal
     * separator becomes a dot.
     */
    public static JSONObject deCursorAJSONObjectRoads(Cursor cursor) {
        JSONObject jsonObjectRoads = new JSONObject();
        try {
            jsonObjectRoads.put("tabla", "Roads");
            jsonObjectRoads.put("_id", cursor.getString(0));
            jsonObjectRoads.put("user", cursor.getString(2));
            jsonObjectRoads.put("type", cursor.getString(3));
            jsonObjectRoads.put("name", cursor.getString(4));
            jsonObjectRoads.put("road_reference", cursor.getString(5));
            jsonObjectRoads.put("oneway", cursor.getString(6));
            jsonObjectRoads.put("speed", cursor.getString(7));
            // Example: "40,4168" becomes "40.4168". Both coordinate columns must be non-NULL: a
            // null from getString makes replace throw NullPointerException, which the
            // JSONException catch does not handle.
            jsonObjectRoads.put("latitude", cursor.getString(8).replace(",", "."));
            jsonObjectRoads.put("longitude", cursor.getString(9).replace(",", "."));
            jsonObjectRoads.put("update_date", cursor.getString(10));
            // "is_updated" is copied as text, whatever value the column holds.
            jsonObjectRoads.put("is_updated", cursor.getString(11));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("JSONObject Roads", String.valueOf(jsonObjectRoads));
        return jsonObjectRoads;
    }


    /**
     * Only the id is read by position; every other column is found with getColumnIndex, so the
     * query's column order does not matter, but the query must select every named column.
     */
    public static JSONObject deCursorAJSONObjectTracking(Cursor cursor) {
        JSONObject jsonObjectTracking = new JSONObject();
        try {
            jsonObjectTracking.put("tabla", "Tracking");
            jsonObjectTracking.put("_id", cursor.getString(0));
            // getColumnIndex returns -1 for a name the cursor lacks, and reading index -1 throws
            // an exception the JSONException catch does not cover.
            jsonObjectTracking.put("user", cursor.getString(cursor.getColumnIndex("user")));
            jsonObjectTracking.put("time", cursor.getString(cursor.getColumnIndex("time")));
            // The output keys repeat the column names one for one, so renaming a column means
            // changing both strings.
            jsonObjectTracking.put("track_number", cursor.getString(cursor.getColumnIndex("track_number")));
            jsonObjectTracking.put("latitude", cursor.getString(cursor.getColumnIndex("latitude")));
            jsonObjectTracking.put("longitude", cursor.getString(cursor.getColumnIndex("longitude")));
            jsonObjectTracking.put("speed", cursor.getString(cursor.getColumnIndex("speed")));
            jsonObjectTracking.put("limitspeed", cursor.getString(cursor.getColumnIndex("limitspeed")));
            jsonObjectTracking.put("calc_distance", cursor.getString(cursor.getColumnIndex("calc_distance")));
            jsonObjectTracking.put("accuracy", cursor.getString(cursor.getColumnIndex("accuracy")));
            jsonObjectTracking.put("altitude", cursor.getString(cursor.getColumnIndex("altitude")));
            jsonObjectTracking.put("aceleration", cursor.getString(cursor.getColumnIndex("aceleration")));
            jsonObjectTracking.put("bearing", cursor.getString(cursor.getColumnIndex("bearing")));
            jsonObjectTracking.put("angle", cursor.getString(cursor.getColumnIndex("angle")));
            jsonObjectTracking.put("gforce", cursor.getString(cursor.getColumnIndex("gforce")));
            jsonObjectTracking.put("event", cursor.getString(cursor.getColumnIndex("event")));
            jsonObjectTracking.put("flag_criteria", cursor.getString(cursor.getColumnIndex("flag_criteria")));
            jsonObjectTracking.put("description", cursor.getString(cursor.getColumnIndex("description")));
            jsonObjectTracking.put("sequence", cursor.getString(cursor.getColumnIndex("sequence")));
            jsonObjectTracking.put("poi", cursor.getString(cursor.getColumnIndex("poi")));
            jsonObjectTracking.put("satellites", cursor.getString(cursor.getColumnIndex("satellites")));
            // "car_id" comes last, after the sensor and event columns; an earlier failing put
            // leaves it out.
            jsonObjectTracking.put("car_id", cursor.getString(cursor.getColumnIndex("car_id")));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("JSONObject Tracking", String.valueOf(jsonObjectTracking));
        return jsonObjectTracking;
    }


    /**
     * Same lookup scheme as Tracking: id by position, everything else by column name, so all the
     * listed columns must be in the query.
     */
    public static JSONObject deCursorAJSONObjectTrips(Cursor cursor) {
        JSONObject jsonObjectTrips = new JSONObject();
        try {
            jsonObjectTrips.put("tabla", "Trips");
            // Column 0 must still be the row id even though the other reads ignore order.
            jsonObjectTrips.put("_id", cursor.getString(0));
            jsonObjectTrips.put("user", cursor.getString(cursor.getColumnIndex("user")));
            jsonObjectTrips.put("trip_number", cursor.getString(cursor.getColumnIndex("trip_number")));
            jsonObjectTrips.put("start_time", cursor.getString(cursor.getColumnIndex("start_time")));
            jsonObjectTrips.put("stop_time", cursor.getString(cursor.getColumnIndex("stop_time")));
            jsonObjectTrips.put("start_address", cursor.getString(cursor.getColumnIndex("start_address")));
            // The key and column name are both spelled "stop_adress", and the lookup only matches
            // if the schema uses that exact spelling.
            jsonObjectTrips.put("stop_adress", cursor.getString(cursor.getColumnIndex("stop_adress")));
            jsonObjectTrips.put("start_country", cursor.getString(cursor.getColumnIndex("start_country")));
            jsonObjectTrips.put("stop_country", cursor.getString(cursor.getColumnIndex("stop_country")));
            jsonObjectTrips.put("trip_distance", cursor.getString(cursor.getColumnIndex("trip_distance")));
            jsonObjectTrips.put("events", cursor.getString(cursor.getColumnIndex("events")));
            jsonObjectTrips.put("error_events", cursor.getString(cursor.getColumnIndex("error_events")));
            jsonObjectTrips.put("max_velocity", cursor.getString(cursor.getColumnIndex("max_velocity")));
            jsonObjectTrips.put("avg_velocity", cursor.getString(cursor.getColumnIndex("avg_velocity")));
            // The event totals are copied as text, so they are JSON strings rather than numbers
            // even if the columns hold integers.
            jsonObjectTrips.put("total_aceleration_event", cursor.getString(cursor.getColumnIndex("total_aceleration_event")));
            jsonObjectTrips.put("total_breaking_event", cursor.getString(cursor.getColumnIndex("total_breaking_event")));
            jsonObjectTrips.put("total_limitspeed_event", cursor.getString(cursor.getColumnIndex("total_limitspeed_event")));
            jsonObjectTrips.put("total_gyre_event", cursor.getString(cursor.getColumnIndex("total_gyre_event")));
            jsonObjectTrips.put("total_traffic_event", cursor.getString(cursor.getColumnIndex("total_traffic_event")));
            jsonObjectTrips.put("total_curves", cursor.getString(cursor.getColumnIndex("total_curves")));
            jsonObjectTrips.put("evaluation_trip", cursor.getString(cursor.getColumnIndex("evaluation_trip")));
            jsonObjectTrips.put("efficiency", cursor.getString(cursor.getColumnIndex("efficiency")));
            jsonObjectTrips.put("favorite", cursor.getString(cursor.getColumnIndex("favorite")));
            // As in Tracking, "car_id" is read last by name and ends the object.
            jsonObjectTrips.put("car_id", cursor.getString(cursor.getColumnIndex("car_id")));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("JSONObject Trips", String.valueOf(jsonObjectTrips));
        return jsonObjectTrips;
    }
}
