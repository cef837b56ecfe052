// Backend stand-in (replacement for servers that can't be had): the sync server of SyncAdapter
// (sync.example) and the paged tracking download of DownloadIntentService (api.example).
package com.obnovia.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class Sync {

    /** Tracking rows per page of api.example/tracking-service. */
    static final int PAGE_SIZE = 100;

    /** The columns sync.example/get answers for each table, besides sync_id. */
    static final String[][] TABLES = {
            {"Trips", "user", "trip_number", "start_time", "stop_time", "start_address", "stop_adress",
                    "start_country", "stop_country", "trip_distance", "events", "error_events", "max_velocity",
                    "avg_velocity", "total_aceleration_event", "total_breaking_event", "total_limitspeed_event",
                    "total_gyre_event", "total_traffic_event", "total_curves", "evaluation_trip", "efficiency",
                    "favorite", "car_id"},
            {"FavoriteTrips", "user", "trip_number", "start_time", "stop_time", "photo_1", "photo_2", "photo_3",
                    "comments"},
            {"Refueling", "user", "direccion", "latitud", "localidad", "longitud", "municipio", "provincia",
                    "rotulo", "fecha", "importe", "valoracion", "gasoleo_A", "gasolina_95", "gasolina_98",
                    "nuevo_gasoleo", "litros"},
            {"Pois", "user", "trip_number", "time", "latitud", "longitud", "data", "type", "valoration"},
            {"Roads", "user", "type", "name", "road_reference", "oneway", "speed", "latitude", "longitude",
                    "update_date", "is_updated"},
    };

    static final String[] TRACKING = {"user", "time", "track_number", "latitude", "longitude", "speed",
            "limitspeed", "calc_distance", "accuracy", "altitude", "aceleration", "bearing", "angle", "gforce",
            "event", "flag_criteria", "description", "sequence", "poi", "satellites", "car_id", "sync_date"};

    static void register(BackendStandIn s) {
        s.route("sync.example/insertar-registros", req -> insert(s, req));
        s.route("sync.example/get", req -> get(s, req));
        s.route("api.example/tracking-service", req -> tracking(s, req));
    }

    /** The store table of an uploaded table ("Tracking", "Trips", ...). */
    static String table(String tabla) {
        return "sync_" + tabla;
    }

    // One row a request, as cursorToJson writes it: "tabla", the local "_id" and the columns.
    static Response insert(BackendStandIn s, Request req) throws JSONException {
        JSONObject row = req.json();
        if (row == null || row.optString("tabla").isEmpty() || row.optString("user").isEmpty()) {
            return Response.json(Car.answer("2", "Registro incompleto", ""));
        }
        row.put("id", s.store.nextId());
        row.put("id_local", row.opt("_id"));
        row.put("sync_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        s.store.insert(table(row.getString("tabla")), row);
        return Response.json(Car.answer("1", "Registro insertado", row.getString("id")));
    }

    // Every stored row of the user, by table; a column never uploaded is answered as null.
    static Response get(BackendStandIn s, Request req) throws JSONException {
        String user = req.param("iduser");
        JSONObject out = new JSONObject();
        if (user == null || user.isEmpty()) {
            return Response.json(out.put("estado", "2").put("mensaje", "Usuario no indicado"));
        }
        out.put("estado", "1").put("mensaje", "Datos del usuario");
        for (String[] t : TABLES) {
            JSONArray rows = new JSONArray();
            for (JSONObject stored : s.store.where(table(t[0]), "user", user)) {
                JSONObject r = new JSONObject().put("sync_id", stored.getString("id"));
                for (int i = 1; i < t.length; i++)
                    r.put(t[i], stored.has(t[i]) ? stored.get(t[i]) : JSONObject.NULL);
                rows.put(r);
            }
            out.put(t[0], rows);
        }
        return Response.json(out);
    }

    // Form post user=...&page=N. Page 0 tells the number of pages; pages 1..max_page carry the rows,
    // and max_records is the number of rows in the page answered.
    static Response tracking(BackendStandIn s, Request req) throws JSONException {
        String user = req.param("user", "");
        int page;
        try {
            page = Integer.parseInt(req.param("page", "1"));
        } catch (NumberFormatException e) {
            page = -1;
        }
        List<JSONObject> rows = s.store.where(table("Tracking"), "user", user);
        int maxPage = (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        JSONObject out = new JSONObject().put("page", page).put("max_page", maxPage);
        JSONArray data = new JSONArray();
        if (user.isEmpty() || page < 0 || page > maxPage) {
            return Response.json(out.put("success", false).put("message", "Página no disponible")
                    .put("max_records", 0).put("data", data));
        }
        if (page > 0) {
            for (JSONObject stored : rows.subList((page - 1) * PAGE_SIZE, Math.min(rows.size(), page * PAGE_SIZE))) {
                JSONObject r = new JSONObject().put("id_local", stored.opt("id_local"));
                for (String c : TRACKING)
                    r.put(c, stored.has(c) ? stored.get(c) : JSONObject.NULL);
                data.put(r);
            }
        }
        return Response.json(out.put("success", true).put("message", "Página " + page + " de " + maxPage)
                .put("max_records", data.length()).put("data", data));
    }
}
