// Backend stand-in (replacement for servers that can't be had): what FCMIntentService fetches when a
// push message arrives: a stored notification (table "notificaciones", seed notificaciones.json) and
// the data of a trip another user shared (the synced trips, table "sync_Trips").
package com.obnovia.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Push {

    static void register(BackendStandIn s) {
        s.route("backend.example/buscar-notificacion", req -> notification(s, req));
        s.route("backend.example/retrieve-info-trip", req -> tripInfo(s, req));
    }

    // Form field id: the notification with that id, in an array (empty when there is none).
    static Response notification(BackendStandIn s, Request req) throws JSONException {
        JSONArray list = new JSONArray();
        JSONObject row = s.store.first("notificaciones", "id", req.param("id", ""));
        if (row != null)
            list.put(row);
        return Response.json(new JSONObject().put("Notificacion", list));
    }

    // {user, trip_number, start_time}: the user's synced trip.
    static Response tripInfo(BackendStandIn s, Request req) throws JSONException {
        String user = req.param("user", "");
        String trip = req.param("trip_number", "");
        String start = req.param("start_time", "");
        for (JSONObject row : s.store.where(Sync.table("Trips"), "user", user)) {
            if (row.optString("trip_number").equals(trip) && row.optString("start_time").equals(start))
                return Response.json(Users.answer("1", "Viaje compartido", trip).put("0", row));
        }
        return Response.json(Users.answer("2", "Viaje no encontrado", trip));
    }
}
