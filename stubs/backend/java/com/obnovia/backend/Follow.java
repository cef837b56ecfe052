// Backend stand-in (replacement for servers that can't be had): FollowMe and friends. The users the
// stand-in knows (table "users" as insert_usuario fills it, seed users.json: user_id, email,
// msisdn and a last known position; their device tokens in table "fcm_tokens"), the FollowMe relations (table
// "followme": main_user follows follow_user with follow_status "0" or "1"), the positions of
// followed users (their last "car_movement" row, else the user's seeded position) and the trip
// totals of a user (the trips synced to "sync_Trips").
package com.obnovia.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

class Follow {

    static void register(BackendStandIn s) {
        s.route("backend.example/find-user-email", req -> findUserEmail(s, req));
        s.route("backend.example/update-followme", req -> updateFollowMe(s, req));
        s.route("backend.example/find-my-followers", req -> relations(s, "main_user", req.param("main_user", ""), "follow_user"));
        s.route("api.example/find-followme-users", req -> relations(s, "follow_user", req.param("email", ""), "main_user"));
        s.route("backend.example/retrieve-positions", req -> positions(s, req));
        s.route("api.example/retrieve-positions", req -> positions(s, req));
        s.route("trips-api.example/retrieve-user-trip-info", req -> tripInfo(s, req));
    }

    static JSONObject user(BackendStandIn s, String field, String value) {
        for (JSONObject u : s.store.all("users"))
            if (u.optString(field).equalsIgnoreCase(value))
                return u;
        return null;
    }

    // The answer's id is the user's device token (table "fcm_tokens"), which the app keeps to push
    // to that user.
    static Response findUserEmail(BackendStandIn s, Request req) throws JSONException {
        JSONObject u = user(s, "email", req.param("email", ""));
        JSONObject token = u == null ? null : s.store.first("fcm_tokens", "user", u.getString("user_id"));
        if (token == null)
            return Response.json(Car.answer("2", "Usuario no encontrado", ""));
        return Response.json(Car.answer("1", "Usuario encontrado", token.getString("token")));
    }

    static JSONObject relation(BackendStandIn s, String mainUser, String followUser) {
        for (JSONObject r : s.store.where("followme", "main_user", mainUser))
            if (r.optString("follow_user").equalsIgnoreCase(followUser))
                return r;
        return null;
    }

    static Response updateFollowMe(BackendStandIn s, Request req) throws JSONException {
        String mainUser = req.param("main_user", "");
        String followUser = req.param("follow_user", "");
        String action = req.param("action", "");
        JSONObject r = relation(s, mainUser, followUser);
        switch (action) {
            case "insert":
                if (r == null)
                    r = s.store.insert("followme", new JSONObject().put("main_user", mainUser).put("follow_user", followUser));
                r.put("follow_status", req.param("follow_status", "0"));
                r.put("follow_requestdate", req.param("follow_requestdate", ""));
                return Response.json(Car.answer("1", "Seguimiento solicitado", r.getString("id")));
            case "update":
                if (r == null)
                    return Response.json(Car.answer("2", "No hay solicitud de seguimiento", ""));
                r.put("follow_status", req.param("follow_status", "0"));
                return Response.json(Car.answer("1", "Seguimiento actualizado", r.getString("id")));
            case "delete":
                if (r == null)
                    return Response.json(Car.answer("2", "No hay solicitud de seguimiento", ""));
                s.store.table("followme").remove(r);
                return Response.json(Car.answer("1", "Seguimiento eliminado", r.getString("id")));
            default:
                return Response.json(Car.answer("2", "Acción desconocida: " + action, ""));
        }
    }

    // The relations where field is value, each with the other user under otherField; id is their count.
    static Response relations(BackendStandIn s, String field, String value, String otherField) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject r : s.store.all("followme"))
            if (r.optString(field).equalsIgnoreCase(value))
                list.put(new JSONObject().put(otherField, r.getString(otherField))
                        .put("follow_status", r.getString("follow_status"))
                        .put("follow_requestdate", r.getString("follow_requestdate")));
        if (list.length() == 0)
            return Response.json(Car.answer("2", "Sin seguimientos", "0"));
        return Response.json(Car.answer("1", "Seguimientos", String.valueOf(list.length())).put("0", list));
    }

    // One entry per asked email ("a;b") that the stand-in knows; only a user who authorised
    // main_user is answered with a position.
    static Response positions(BackendStandIn s, Request req) throws JSONException {
        String mainUser = req.param("main_user", "");
        JSONArray list = new JSONArray();
        for (String email : req.param("email", "").split(";")) {
            JSONObject u = user(s, "email", email.trim());
            if (u == null)
                continue;
            JSONObject r = relation(s, mainUser, u.getString("email"));
            String followStatus = r == null ? "0" : r.getString("follow_status");
            JSONObject p = new JSONObject().put("email", u.getString("email")).put("follow_status", followStatus)
                    .put("latitude", "").put("longitude", "").put("status", "");
            if (followStatus.equals("1")) {
                JSONObject last = u;
                List<JSONObject> moves = s.store.where("car_movement", "user", u.getString("user_id"));
                if (!moves.isEmpty())
                    last = moves.get(moves.size() - 1);
                p.put("latitude", last.optString("latitude")).put("longitude", last.optString("longitude"))
                        .put("status", last.optString("status"));
            }
            list.put(p);
        }
        if (list.length() == 0)
            return Response.json(Car.answer("2", "Usuarios no encontrados", "0"));
        return Response.json(Car.answer("1", "Posiciones", String.valueOf(list.length())).put("0", list));
    }

    static String digits(String phone) {
        String d = phone.replaceAll("[^0-9]", "");
        return d.length() > 9 ? d.substring(d.length() - 9) : d;
    }

    // The totals of the synced trips of the user with that phone: km, mean score, trips, favourites.
    static Response tripInfo(BackendStandIn s, Request req) throws JSONException {
        String msisdn = digits(req.param("msisdn", ""));
        JSONObject u = null;
        for (JSONObject c : s.store.all("users"))
            if (!msisdn.isEmpty() && digits(c.optString("msisdn")).equals(msisdn))
                u = c;
        if (u == null)
            return Response.json(Car.answer("2", "Usuario no encontrado", msisdn));
        double metres = 0, score = 0;
        int trips = 0, favorites = 0;
        for (JSONObject t : s.store.where(Sync.table("Trips"), "user", u.getString("user_id"))) {
            metres += t.optDouble("trip_distance", 0);
            score += t.optDouble("evaluation_trip", 0);
            trips++;
            if (t.optString("favorite").equals("1"))
                favorites++;
        }
        JSONObject totals = new JSONObject().put("user", u.getString("email"))
                .put("trip_distance", metres / 1000.0).put("evaluation", trips == 0 ? 0 : score / trips)
                .put("num_viajes", trips).put("favorite", favorites);
        return Response.json(Car.answer("1", "Viajes del usuario", u.getString("user_id")).put("0", totals));
    }
}
