// Backend stand-in (replacement for servers that can't be had): what the trip recording asks:
// HERE routing (the road and its speed limit at a point, from the seeded roads road_network.json), the
// road events drivers report (table "road_events"), the car's position while driving (table
// "car_movement") and how many users follow a driver (the accepted FollowMe relations of table
// "followme", as update-followme keeps them: main_user is followed by follow_user).
package com.obnovia.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Recording {

    // A point further than this from every seeded road is on no known road.
    static final double MAX_ROAD_DISTANCE = 300;

    static void register(BackendStandIn s) {
        s.route("route.api.here.com/routing/7.2/calculateroute.json", req -> route(s, req));
        s.route("roadevents.example/envio-eventos-carretera", req -> roadEvent(s, req));
        s.route("backend.example/db-car-movement", req -> carMovement(s, req));
        s.route("backend.example/find-followers", req -> followers(s, req));
    }

    // The first link of the route from waypoint0 is the nearest seeded road; HERE gives its speed
    // limit in m/s.
    static Response route(BackendStandIn s, Request req) throws JSONException {
        // Only waypoint0 is read: unlike HERE, which routes between the waypoints, the answer is
        // one link for the seeded road with a point nearest to waypoint0 within MAX_ROAD_DISTANCE
        // metres, or no link at all when no seeded road is that close.
        String[] point = req.param("waypoint0", "").split(",");
        if (point.length != 2)
            return Response.json(400, new JSONObject().put("subtype", "InvalidInputData"));
        double lat = Double.parseDouble(point[0]);
        double lng = Double.parseDouble(point[1]);
        JSONObject nearest = null;
        double best = MAX_ROAD_DISTANCE;
        for (JSONObject road : s.store.all("road_network")) {
            JSONArray points = road.getJSONArray("points");
            for (int i = 0; i < points.length(); i++) {
                double d = WebApis.distanceM(lat, lng, points.getJSONArray(i).getDouble(0), points.getJSONArray(i).getDouble(1));
                if (d <= best) {
                    best = d;
                    nearest = road;
                }
            }
        }
        JSONArray links = new JSONArray();
        if (nearest != null)
            links.put(new JSONObject()
                    .put("roadName", nearest.getString("road_name"))
                    .put("speedLimit", String.valueOf(nearest.getDouble("speed_limit") / 3.6)));
        JSONObject leg = new JSONObject().put("link", links);
        JSONObject route = new JSONObject().put("leg", new JSONArray().put(leg));
        return Response.json(new JSONObject().put("response", new JSONObject().put("route", new JSONArray().put(route))));
    }

    static Response roadEvent(BackendStandIn s, Request req) throws JSONException {
        JSONObject body = req.json();
        if (body == null || body.optString("event").isEmpty())
            return Response.json(Car.answer("2", "Evento no válido", "0"));
        s.store.insert("road_events", body);
        return Response.json(Car.answer("1", "Evento enviado a los conductores de " + body.optString("region"), body.getString("id")));
    }

    // "Insert" adds the user's car, "Update" moves it, "Delete" removes it.
    static Response carMovement(BackendStandIn s, Request req) throws JSONException {
        JSONObject body = req.json();
        if (body == null)
            return Response.json(Car.answer("2", "Datos no válidos", "0"));
        String user = body.optString("user");
        String operation = body.optString("operation");
        if (operation.equals("Delete")) {
            s.store.remove("car_movement", "user", user);
            return Response.json(Car.answer("1", "Movimiento borrado", "0"));
        }
        JSONObject row = s.store.first("car_movement", "user", user);
        if (row == null || operation.equals("Insert")) {
            s.store.remove("car_movement", "user", user);
            row = s.store.insert("car_movement", new JSONObject().put("user", user));
        }
        for (String field : new String[]{"latitude", "longitude", "time", "vehicle_model", "status"})
            row.put(field, body.opt(field));
        return Response.json(Car.answer("1", "Movimiento guardado", row.getString("id")));
    }

    static Response followers(BackendStandIn s, Request req) throws JSONException {
        JSONObject body = req.json();
        String email = body == null ? "" : body.optString("email");
        int followers = 0;
        for (JSONObject r : s.store.where("followme", "main_user", email))
            if (r.optString("follow_status").equals("1"))
                followers++;
        return Response.json(new JSONObject().put("estado", "1").put("followers", followers));
    }
}
