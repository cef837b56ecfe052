// Backend stand-in (replacement for servers that can't be had): the web APIs HTTP_Sync and
// Connectivity call (Google reverse geocoding, static maps and Street View metadata,
// sunrise-sunset.org, the www.google.com probe), each answered computed from the request.
package com.obnovia.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;

import javax.imageio.ImageIO;

class WebApis {

    /** Farther than this from the nearest town's centre, a point is answered as on its road. */
    static final double TOWN_RADIUS_M = 3000;

    static void register(BackendStandIn s) {
        // Unlike Google's Geocoding API, this route ignores the key and every parameter but
        // latlng. It answers at most two results, built from the nearest seeded town rather than
        // from real address data.
        s.route("maps.googleapis.com/maps/api/geocode/json", req -> geocode(s, req));
        s.route("api.sunrise-sunset.org/json", WebApis::sunriseSunset);
        s.route("maps.googleapis.com/maps/api/staticmap", WebApis::staticMap);
        s.route("maps.googleapis.com/maps/api/streetview/metadata", req -> streetViewMetadata(s, req));
        // Connectivity.isReachable: any 200 from http://www.google.com counts as online.
        s.route("www.google.com/", req -> Response.html(200, "<html><body>Google</body></html>"));
    }

    // ---- reverse geocoding: the nearest seeded town (table "towns") ----

    static Response geocode(BackendStandIn s, Request req) throws JSONException {
        JSONObject out = new JSONObject();
        double[] ll = parseLatLng(req.query.get("latlng"));
        if (ll == null) {
            out.put("results", new JSONArray());
            out.put("status", "INVALID_REQUEST");
            out.put("error_message", "Invalid request. Missing the 'latlng' parameter.");
            return Response.json(400, out);
        }
        List<JSONObject> towns = s.store.all("towns");
        JSONObject town = null;
        double best = Double.MAX_VALUE;
        for (JSONObject t : towns) {
            double d = distanceM(ll[0], ll[1], t.getDouble("lat"), t.getDouble("lng"));
            if (d < best) {
                best = d;
                town = t;
            }
        }
        JSONArray results = new JSONArray();
        if (town != null) {
            results.put(addressResult(town, ll, best <= TOWN_RADIUS_M));
            results.put(localityResult(town));
        }
        // Google writes global_code as an Open Location Code, but this stub writes the queried
        // latitude and longitude to four decimals.
        out.put("plus_code", new JSONObject().put("global_code", String.format(java.util.Locale.US, "%.4f,%.4f", ll[0], ll[1])));
        out.put("results", results);
        out.put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS");
        return Response.json(out);
    }

    // ---- Street View metadata: the seeded towns have imagery within TOWN_RADIUS_M of their centre

    static Response streetViewMetadata(BackendStandIn s, Request req) throws JSONException {
        double[] ll = parseLatLng(req.query.get("location"));
        if (ll == null)
            return Response.json(new JSONObject().put("status", "INVALID_REQUEST"));
        for (JSONObject t : s.store.all("towns")) {
            if (distanceM(ll[0], ll[1], t.getDouble("lat"), t.getDouble("lng")) <= TOWN_RADIUS_M) {
                return Response.json(new JSONObject().put("status", "OK")
                        .put("location", new JSONObject().put("lat", ll[0]).put("lng", ll[1]))
                        .put("pano_id", "standin:" + t.getString("municipality")));
            }
        }
        return Response.json(new JSONObject().put("status", "ZERO_RESULTS"));
    }

    // Within the town the point is on its street (street_number first, then route); outside it,
    // on its road (route first). The callers tell the two apart by the first component's types.
    private static JSONObject addressResult(JSONObject t, double[] ll, boolean inTown) throws JSONException {
        JSONArray comps = new JSONArray();
        String formatted;
        if (inTown) {
            comps.put(component(t.getString("number"), t.getString("number"), "street_number"));
            comps.put(component(t.getString("street"), t.getString("street"), "route"));
            formatted = t.getString("street") + ", " + t.getString("number") + ", "
                    + t.getString("postal_code") + " " + t.getString("municipality") + ", " + t.getString("country");
        } else {
            comps.put(component(t.getString("road_long"), t.getString("road_short"), "route"));
            formatted = t.getString("road_short") + ", " + t.getString("postal_code") + " "
                    + t.getString("municipality") + ", " + t.getString("province") + ", " + t.getString("country");
        }
        addAreaComponents(comps, t);
        comps.put(component(t.getString("postal_code"), t.getString("postal_code"), "postal_code"));

        // The result's location is the queried point itself, whereas Google gives the location of
        // the matched address.
        JSONObject location = new JSONObject().put("lat", ll[0]).put("lng", ll[1]);
        JSONObject r = new JSONObject();
        r.put("address_components", comps);
        r.put("formatted_address", formatted);
        r.put("geometry", new JSONObject()
                .put("location", location)
                .put("location_type", inTown ? "ROOFTOP" : "GEOMETRIC_CENTER"));
        r.put("place_id", "standin:" + t.getString("municipality") + ":" + (inTown ? t.getString("street") : t.getString("road_short")));
        r.put("types", new JSONArray().put(inTown ? "street_address" : "route"));
        return r;
    }

    private static JSONObject localityResult(JSONObject t) throws JSONException {
        JSONArray comps = new JSONArray();
        addAreaComponents(comps, t);
        JSONObject r = new JSONObject();
        r.put("address_components", comps);
        r.put("formatted_address", t.getString("municipality") + ", " + t.getString("country"));
        r.put("geometry", new JSONObject()
                .put("location", new JSONObject().put("lat", t.getDouble("lat")).put("lng", t.getDouble("lng")))
                .put("location_type", "APPROXIMATE"));
        r.put("place_id", "standin:" + t.getString("municipality"));
        r.put("types", new JSONArray().put("locality").put("political"));
        return r;
    }

    private static void addAreaComponents(JSONArray comps, JSONObject t) throws JSONException {
        comps.put(component(t.getString("municipality"), t.getString("municipality"), "locality", "political"));
        comps.put(component(t.getString("province"), t.getString("province_short"), "administrative_area_level_2", "political"));
        comps.put(component(t.getString("region"), t.getString("region_short"), "administrative_area_level_1", "political"));
        comps.put(component(t.getString("country"), t.getString("country_short"), "country", "political"));
    }

    private static JSONObject component(String longName, String shortName, String... types) throws JSONException {
        JSONArray ts = new JSONArray();
        for (String type : types)
            ts.put(type);
        return new JSONObject().put("long_name", longName).put("short_name", shortName).put("types", ts);
    }

    static double[] parseLatLng(String s) {
        if (s == null)
            return null;
        String[] p = s.split(",");
        if (p.length != 2)
            return null;
        try {
            double lat = Double.parseDouble(p[0].trim());
            double lng = Double.parseDouble(p[1].trim());
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180)
                return null;
            return new double[]{lat, lng};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in metres. */
    static double distanceM(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- sunrise-sunset.org: NOAA solar equations for lat/lng on the date (UTC) ----

    static Response sunriseSunset(Request req) throws JSONException {
        JSONObject out = new JSONObject();
        double lat, lng;
        LocalDate date;
        try {
            lat = Double.parseDouble(req.query.get("lat"));
            lng = Double.parseDouble(req.query.get("lng"));
            String d = req.query.getOrDefault("date", "today");
            date = d.isEmpty() || d.equals("today") ? LocalDate.now(ZoneOffset.UTC) : LocalDate.parse(d);
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180)
                throw new IllegalArgumentException();
        } catch (RuntimeException e) {
            out.put("results", "");
            out.put("status", "INVALID_REQUEST");
            return Response.json(400, out);
        }
        boolean iso = "0".equals(req.query.get("formatted"));

        Double rise = eventMinutes(date, lat, lng, 90.833, true);
        Double set = eventMinutes(date, lat, lng, 90.833, false);
        double noon = 720 - 4 * lng - equationOfTime(date);
        long dayLength;
        if (rise != null && set != null)
            dayLength = Math.round((set - rise) * 60);
        else
            dayLength = polarDay(date, lat) ? 86400 : 0;

        JSONObject r = new JSONObject();
        r.put("sunrise", time(date, rise, iso));
        r.put("sunset", time(date, set, iso));
        r.put("solar_noon", time(date, noon, iso));
        r.put("day_length", iso ? (Object) dayLength
                : String.format("%d:%02d:%02d", dayLength / 3600, dayLength / 60 % 60, dayLength % 60));
        r.put("civil_twilight_begin", time(date, eventMinutes(date, lat, lng, 96, true), iso));
        r.put("civil_twilight_end", time(date, eventMinutes(date, lat, lng, 96, false), iso));
        r.put("nautical_twilight_begin", time(date, eventMinutes(date, lat, lng, 102, true), iso));
        r.put("nautical_twilight_end", time(date, eventMinutes(date, lat, lng, 102, false), iso));
        r.put("astronomical_twilight_begin", time(date, eventMinutes(date, lat, lng, 108, true), iso));
        r.put("astronomical_twilight_end", time(date, eventMinutes(date, lat, lng, 108, false), iso));
        out.put("results", r);
        out.put("status", "OK");
        // The tzid parameter is ignored here and times are always UTC, whereas sunrise-sunset.org
        // converts them to the requested time zone.
        out.put("tzid", "UTC");
        return Response.json(out);
    }

    // Fractional year (radians) at noon of the date.
    private static double gamma(LocalDate date) {
        return 2 * Math.PI / (date.isLeapYear() ? 366 : 365) * (date.getDayOfYear() - 1);
    }

    /** Equation of time in minutes (NOAA). */
    static double equationOfTime(LocalDate date) {
        double g = gamma(date);
        return 229.18 * (0.000075 + 0.001868 * Math.cos(g) - 0.032077 * Math.sin(g)
                - 0.014615 * Math.cos(2 * g) - 0.040849 * Math.sin(2 * g));
    }

    /** Solar declination in radians (NOAA). */
    static double declination(LocalDate date) {
        double g = gamma(date);
        return 0.006918 - 0.399912 * Math.cos(g) + 0.070257 * Math.sin(g) - 0.006758 * Math.cos(2 * g)
                + 0.000907 * Math.sin(2 * g) - 0.002697 * Math.cos(3 * g) + 0.00148 * Math.sin(3 * g);
    }

    /**
     * Minutes after 00:00 UTC of the date at which the sun's centre crosses the zenith angle
     * (90.833 for sunrise/sunset, 96/102/108 for the twilights); null when it never does that day.
     */
    static Double eventMinutes(LocalDate date, double lat, double lng, double zenith, boolean rising) {
        double phi = Math.toRadians(lat);
        double decl = declination(date);
        double cosHa = Math.cos(Math.toRadians(zenith)) / (Math.cos(phi) * Math.cos(decl))
                - Math.tan(phi) * Math.tan(decl);
        if (cosHa > 1 || cosHa < -1)
            return null;
        double ha = Math.toDegrees(Math.acos(cosHa));
        return 720 - 4 * (lng + (rising ? ha : -ha)) - equationOfTime(date);
    }

    private static boolean polarDay(LocalDate date, double lat) {
        return lat * declination(date) > 0;
    }

    // "7:27:02 AM" as sunrise-sunset.org writes times, or ISO 8601 with formatted=0; an event
    // that does not happen that day (polar day or night) is written as the day's first second.
    private static String time(LocalDate date, Double minutes, boolean iso) {
        long secs = minutes == null ? 1 : Math.round(minutes * 60);
        if (iso) {
            return date.atStartOfDay().plusSeconds(secs).atOffset(ZoneOffset.UTC)
                    .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME).replace("Z", "+00:00");
        }
        long s = Math.floorMod(secs, 86400L);
        long h24 = s / 3600;
        long h12 = h24 % 12 == 0 ? 12 : h24 % 12;
        return String.format("%d:%02d:%02d %s", h12, s / 60 % 60, s % 60, h24 < 12 ? "AM" : "PM");
    }

    // ---- static map: a plain PNG of the asked size with a dot at the centre ----

    static Response staticMap(Request req) throws Exception {
        // Google's Static Maps API draws the area around center at the given zoom, with any
        // markers. This stub ignores those parameters and scale and always sends a PNG. When size
        // is missing or malformed it falls back to 400x400, where Google answers an error because
        // size is required.
        int w = 400, h = 400;
        String size = req.query.get("size");
        if (size != null && size.matches("\\d+x\\d+")) {
            String[] p = size.split("x");
            // Each side is clamped to 1..2048 instead of being rejected; Google's standard limit
            // is 640x640.
            w = Math.max(1, Math.min(2048, Integer.parseInt(p[0])));
            h = Math.max(1, Math.min(2048, Integer.parseInt(p[1])));
        }
        String type = req.query.getOrDefault("maptype", "roadmap");
        int ground = type.equals("satellite") || type.equals("hybrid") ? 0x3B5323
                : type.equals("terrain") ? 0xD8E4C0 : 0xEBE7DF;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int cx = w / 2, cy = h / 2, r = Math.max(3, Math.min(w, h) / 40);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                img.setRGB(x, y, (x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r ? 0xD93025 : ground);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return new Response(200, "image/png", png.toByteArray());
    }
}
