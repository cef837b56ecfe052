// Backend stand-in (replacement for servers that can't be had): speed limits of roads sent from the
// trip screens (user, position, speed in m/s, road type, name, whether the road type was changed),
// kept with the Roads rows SyncAdapter uploads (table "sync_Roads"). A row of the user's for the
// same position replaces the one before.
package com.obnovia.backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

class Roads {

    static final String[] FIELDS = {"user", "latitude", "longitude", "speed", "type", "name", "description",
            "change_road_type"};

    static void register(BackendStandIn s) {
        s.route("backend.example/insert-update-road", req -> insertUpdate(s, req));
    }

    static Response insertUpdate(BackendStandIn s, Request req) throws JSONException {
        JSONObject in = req.json();
        if (in == null || !in.has("latitude") || !in.has("longitude") || !in.has("speed"))
            return Response.json(400, Car.answer("2", "Faltan la posición o la velocidad", "0"));
        JSONObject row = new JSONObject();
        for (String f : FIELDS)
            if (in.has(f))
                row.put(f, in.get(f));
        List<JSONObject> roads = s.store.table(Sync.table("Roads"));
        synchronized (roads) {
            roads.removeIf(r -> r.optString("user").equals(in.optString("user"))
                    && r.optDouble("latitude") == in.optDouble("latitude") && r.optDouble("longitude") == in.optDouble("longitude"));
        }
        s.store.insert(Sync.table("Roads"), row);
        return Response.json(Car.answer("1", "Vía actualizada", row.getString("id")));
    }
}
