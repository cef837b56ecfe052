// Backend stand-in (replacement for servers that can't be had): the radar and free-parking
// services and Google's Directions API, each answered from the seed data or computed from the
// request.
package com.obnovia.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class Maps {

    /** Speeds (km/h) that turn a straight-line length into a trip time, by travel mode. */
    static final double DRIVING_KMH = 50, WALKING_KMH = 5, BICYCLING_KMH = 15;
    /** Straight segments in the route's polyline. */
    static final int ROUTE_SEGMENTS = 8;

    static void register(BackendStandIn s) {
        // The whole radar list (DownloadRadares and the UpdateRadares worker; table "radares").
        s.route("api.example/retrieve-radares-ii", req -> allRadares(s));
        s.route("backend.example/retrieve-radares-ii", req -> allRadares(s));
        // The radars within "distance" km of latitud/longitud (Radares_Show_Available).
        s.route("api.radar-service.example/retrieve-radares-latlng-ii", req -> radaresNear(s, req));
        // The free spaces reported on the day "time" (dd/MM/yyyy) asks for (table "parking").
        s.route("api.example/retrieve-parking-free", req -> parkingFree(s, req));
        s.route("maps.googleapis.com/maps/api/directions/json", Maps::directions);
    }

    static Response allRadares(BackendStandIn s) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject r : s.store.all("radares"))
            list.put(r);
        if (list.length() == 0)
            return Response.json(Car.answer("2", "No hay radares", "0"));
        return Response.json(Car.answer("1", "Radares", String.valueOf(list.length())).put("0", list));
    }

    static Response radaresNear(BackendStandIn s, Request req) throws JSONException {
        double lat, lng, km;
        try {
            lat = Double.parseDouble(req.param("latitud"));
            lng = Double.parseDouble(req.param("longitud"));
            km = Double.parseDouble(req.param("distance"));
        } catch (RuntimeException e) {
            return Response.json(Car.answer("2", "Faltan latitud, longitud o distance", "0"));
        }
        JSONArray list = new JSONArray();
        for (JSONObject r : s.store.all("radares"))
            if (WebApis.distanceM(lat, lng, r.getDouble("lat"), r.getDouble("lon")) <= km * 1000)
                list.put(r);
        return Response.json(Car.answer("1", "Radares", String.valueOf(list.length())).put("0", list));
    }

    static Response parkingFree(BackendStandIn s, Request req) throws JSONException {
        String day = req.param("time");
        if (day == null)
            return Response.json(Car.answer("2", "Falta time", "0"));
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
        List<JSONObject> rows = s.store.table("parking");
        JSONArray list = new JSONArray();
        synchronized (rows) {
            for (JSONObject p : rows) {
                // A seeded space was freed minutes_ago minutes before the table was first read.
                if (!p.has("time"))
                    p.put("time", format.format(new Date(System.currentTimeMillis() - p.getLong("minutes_ago") * 60000)));
                if (p.getString("time").startsWith(day))
                    list.put(new JSONObject().put("time", p.getString("time")).put("latitude", p.getDouble("latitude"))
                            .put("longitude", p.getDouble("longitude")).put("vehicle", p.getString("vehicle")));
            }
        }
        return Response.json(Car.answer("1", "Plazas libres", String.valueOf(list.length())).put("0", list));
    }

    // ---- Google Directions: the straight line from origin to destination ----

    static Response directions(Request req) throws JSONException {
        double[] from = WebApis.parseLatLng(req.query.get("origin"));
        double[] to = WebApis.parseLatLng(req.query.get("destination"));
        JSONObject out = new JSONObject();
        if (from == null || to == null) {
            out.put("routes", new JSONArray());
            out.put("status", "INVALID_REQUEST");
            out.put("error_message", "Invalid request. Missing the 'origin' or 'destination' parameter.");
            return Response.json(400, out);
        }
        String mode = req.query.getOrDefault("mode", "driving");
        // Google also has a transit mode, but here transit and any other unknown mode travel at
        // the driving speed.
        double kmh = mode.equals("walking") ? WALKING_KMH : mode.equals("bicycling") ? BICYCLING_KMH : DRIVING_KMH;
        boolean es = req.query.getOrDefault("language", "en").startsWith("es");

        // Unlike Google, which follows roads, the distance is the straight line between the two
        // points and the time is that distance at the mode's fixed speed: 5000 m driving takes
        // 5000 / (50 / 3.6) ≈ 360 s.
        long meters = Math.round(WebApis.distanceM(from[0], from[1], to[0], to[1]));
        long seconds = Math.round(meters / (kmh / 3.6));
        JSONObject distance = new JSONObject().put("text", distanceText(meters, es)).put("value", meters);
        JSONObject duration = new JSONObject().put("text", durationText(seconds, es)).put("value", seconds);
        String points = encode(from, to);

        JSONObject step = new JSONObject()
                .put("distance", distance).put("duration", duration)
                .put("start_location", latLng(from)).put("end_location", latLng(to))
                .put("polyline", new JSONObject().put("points", points))
                .put("html_instructions", es ? "Dirígete a tu destino" : "Head to your destination")
                .put("travel_mode", mode.toUpperCase(Locale.ROOT));
        JSONObject leg = new JSONObject()
                .put("distance", distance).put("duration", duration)
                .put("start_location", latLng(from)).put("end_location", latLng(to))
                .put("start_address", req.query.get("origin")).put("end_address", req.query.get("destination"))
                .put("steps", new JSONArray().put(step));
        JSONObject bounds = new JSONObject()
                .put("northeast", latLng(new double[]{Math.max(from[0], to[0]), Math.max(from[1], to[1])}))
                .put("southwest", latLng(new double[]{Math.min(from[0], to[0]), Math.min(from[1], to[1])}));
        // There is always exactly one route with one leg and one step, whatever alternatives or
        // waypoints the query asks for, unlike Google.
        JSONObject route = new JSONObject()
                .put("summary", es ? "Línea recta" : "Straight line")
                .put("legs", new JSONArray().put(leg))
                .put("overview_polyline", new JSONObject().put("points", points))
                .put("bounds", bounds)
                .put("copyrights", "Stand-in")
                .put("warnings", new JSONArray())
                .put("waypoint_order", new JSONArray());
        out.put("routes", new JSONArray().put(route));
        out.put("status", "OK");
        return Response.json(out);
    }

    static JSONObject latLng(double[] ll) throws JSONException {
        return new JSONObject().put("lat", ll[0]).put("lng", ll[1]);
    }

    // As Google writes them: "850 m", "12,5 km" (Spanish) or "12.5 km", and whole km from 100 km.
    static String distanceText(long meters, boolean es) {
        if (meters < 1000)
            return meters + " m";
        double km = meters / 1000.0;
        String text = km >= 100 ? String.valueOf(Math.round(km)) : String.format(Locale.US, "%.1f", km);
        return (es ? text.replace('.', ',') : text) + " km";
    }

    // "15 min" / "1 h 5 min" in Spanish, "15 mins" / "1 hour 5 mins" in English.
    static String durationText(long seconds, boolean es) {
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        long h = minutes / 60, m = minutes % 60;
        if (es)
            return h > 0 ? h + " h " + m + " min" : m + " min";
        String mins = m + (m == 1 ? " min" : " mins");
        return h > 0 ? h + (h == 1 ? " hour " : " hours ") + mins : mins;
    }

    // Google's encoded polyline of the straight line, in ROUTE_SEGMENTS equal steps.
    static String encode(double[] from, double[] to) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (int i = 0; i <= ROUTE_SEGMENTS; i++) {
            double f = (double) i / ROUTE_SEGMENTS;
            long lat = Math.round((from[0] + (to[0] - from[0]) * f) * 1e5);
            long lng = Math.round((from[1] + (to[1] - from[1]) * f) * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long v, StringBuilder out) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
