// Backend stand-in (replacement for servers that can't be had): favourite trips and the favourite
// flag of the user's trips (the FavoriteTrips and Trips rows SyncAdapter uploads, tables
// "sync_FavoriteTrips" and "sync_Trips"), the trips shared with contacts (table "shared_trips") and
// the POIs of a trip, read from the owner's synced Pois rows (table "sync_Pois"), which
// update-poi-description renames.
package com.obnovia.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Trips {

    static void register(BackendStandIn s) {
        s.route("backend.example/update-trip", req -> updateTrip(s, req));
        s.route("backend.example/update-favorite-trip", req -> updateFavorite(s, req));
        s.route("backend.example/delete-favorite-trip", req -> deleteFavorite(s, req));
        s.route("backend.example/share-trips-among-users", req -> share(s, req));
        s.route("backend.example/update-poi-description", req -> renamePoi(s, req));
        s.route("obnovia.ew.r.appspot.com/retrieve-info-pois", req -> pois(s, req));
    }

    // The rows of table whose fields hold the posted values of keys.
    static List<JSONObject> matching(BackendStandIn s, String table, JSONObject body, String... keys) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : s.store.all(table)) {
            boolean same = true;
            for (String k : keys)
                same &= row.optString(k).equals(body.optString(k));
            if (same)
                out.add(row);
        }
        return out;
    }

    // Writes the posted fields into the stored row with the same keys, or stores a new row.
    static JSONObject upsert(BackendStandIn s, String table, JSONObject body, String... keys) throws JSONException {
        List<JSONObject> rows = matching(s, table, body, keys);
        if (rows.isEmpty())
            return s.store.insert(table, body);
        JSONObject row = rows.get(0);
        for (java.util.Iterator<String> k = body.keys(); k.hasNext(); ) {
            String key = k.next();
            row.put(key, body.get(key));
        }
        return row;
    }

    static Response updateTrip(BackendStandIn s, Request req) throws JSONException {
        JSONObject body = req.json();
        if (body == null || body.optString("user").isEmpty())
            return Response.json(Car.answer("2", "Datos no válidos", "0"));
        List<JSONObject> trips = matching(s, Sync.table("Trips"), body, "user", "trip_number", "start_time");
        if (trips.isEmpty())
            return Response.json(Car.answer("2", "Viaje no encontrado", "0"));
        trips.get(0).put("favorite", body.optString("favorite"));
        return Response.json(Car.answer("1", "Viaje actualizado", trips.get(0).getString("id")));
    }

    static Response updateFavorite(BackendStandIn s, Request req) throws JSONException {
        JSONObject body = req.json();
        if (body == null || body.optString("user").isEmpty())
            return Response.json(Car.answer("2", "Datos no válidos", "0"));
        JSONObject row = upsert(s, Sync.table("FavoriteTrips"), body, "user", "trip_number", "start_time", "stop_time");
        return Response.json(Car.answer("1", "Viaje favorito guardado", row.getString("id")));
    }

    static Response deleteFavorite(BackendStandIn s, Request req) throws JSONException {
        JSONObject body = req.json();
        if (body == null)
            return Response.json(Car.answer("2", "Datos no válidos", "0"));
        List<JSONObject> rows = matching(s, Sync.table("FavoriteTrips"), body, "user", "trip_number", "start_time", "stop_time");
        for (JSONObject row : rows)
            s.store.remove(Sync.table("FavoriteTrips"), "id", row.getString("id"));
        if (rows.isEmpty())
            return Response.json(Car.answer("2", "Viaje favorito no encontrado", "0"));
        return Response.json(Car.answer("1", "Viaje favorito eliminado", rows.get(0).getString("id")));
    }

    static Response share(BackendStandIn s, Request req) throws JSONException {
        JSONObject body = req.json();
        if (body == null || body.optString("user").isEmpty() || body.optString("phone").isEmpty())
            return Response.json(Car.answer("2", "Datos no válidos", "0"));
        JSONObject row = s.store.insert("shared_trips", body);
        return Response.json(Car.answer("1", "Viaje compartido", row.getString("id")));
    }

    // The POIs of the user's trip number whose time (dd/MM/yyyy HH:mm:ss) starts with the posted
    // time; the app keeps trip_number as a number, so it is compared as one.
    static List<JSONObject> poisOf(BackendStandIn s, String user, String tripNumber, String time) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject poi : s.store.where(Sync.table("Pois"), "user", user))
            if (sameNumber(poi.optString("trip_number"), tripNumber) && poi.optString("time").startsWith(time))
                out.add(poi);
        return out;
    }

    static boolean sameNumber(String a, String b) {
        try {
            return Double.parseDouble(a) == Double.parseDouble(b);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    static Response renamePoi(BackendStandIn s, Request req) throws JSONException {
        JSONObject body = req.json();
        if (body == null)
            return Response.json(Car.answer("2", "Datos no válidos", "0"));
        int n = 0;
        for (JSONObject poi : poisOf(s, body.optString("user"), body.optString("trip_number"), body.optString("time")))
            if (poi.optString("time").equals(body.optString("time"))) {
                poi.put("data", body.optString("data"));
                n++;
            }
        if (n == 0)
            return Response.json(Car.answer("2", "POI no encontrado", "0"));
        return Response.json(Car.answer("1", "POI actualizado", String.valueOf(n)));
    }

    static Response pois(BackendStandIn s, Request req) throws JSONException {
        List<JSONObject> found = poisOf(s, req.param("user", ""), req.param("trip_number", ""), req.param("time", ""));
        if (found.isEmpty() || req.param("time", "").isEmpty())
            return Response.json(Car.answer("2", "El viaje no tiene POIs", "0"));
        JSONArray list = new JSONArray();
        for (JSONObject poi : found)
            list.put(new JSONObject().put("user", poi.optString("user"))
                    .put("trip_number", poi.optString("trip_number")).put("time", poi.optString("time"))
                    .put("latitud", poi.optDouble("latitud")).put("longitud", poi.optDouble("longitud"))
                    .put("data", poi.optString("data")).put("type", poi.optString("type"))
                    .put("valoration", poi.optDouble("valoration", 0)));
        return Response.json(Car.answer("1", "POIs del viaje", "0").put("0", list));
    }
}
