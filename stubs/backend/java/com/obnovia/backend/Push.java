// Backend stand-in (replacement for servers that can't be had): what FCMIntentService fetches when a
// push message arrives: a stored notification (table "notificaciones", seed notificaciones.json),
// the data of a trip another user shared (the synced trips, table "sync_Trips") and the offer a user
// redeemed in a workshop order (tables "workshop_orders" and "workshops" of Workshops.java).
package com.obnovia.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Push {

    static void register(BackendStandIn s) {
        s.route("backend.example/buscar-notificacion", req -> notification(s, req));
        s.route("backend.example/retrieve-info-trip", req -> tripInfo(s, req));
        s.route("backend.example/retrieve-offer-detail", req -> offerDetail(s, req));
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
                return Response.json(Car.answer("1", "Viaje compartido", trip).put("0", row));
        }
        return Response.json(Car.answer("2", "Viaje no encontrado", trip));
    }

    // {user, order_id, offer_code}: the user's order that redeems that offer, with its workshop.
    static Response offerDetail(BackendStandIn s, Request req) throws JSONException {
        String orderId = req.param("order_id", "");
        JSONObject order = s.store.first("workshop_orders", "order_id", orderId);
        if (order == null || !order.optString("user_id").equals(req.param("user", ""))
                || !order.optString("offer_code").equals(req.param("offer_code", "")))
            return Response.json(Car.answer("2", "Oferta no encontrada", orderId));
        JSONObject workshop = s.store.first("workshops", "id", order.optString("ws_id"));
        if (workshop == null)
            workshop = new JSONObject();
        JSONObject row = new JSONObject()
                .put("order_id", orderId).put("cause", order.optString("cause")).put("detail_cause", order.optString("detail_cause"))
                .put("request_date", order.optString("request_date")).put("car_selected_date", order.optString("car_selected_date"))
                .put("pickup", order.optInt("pickup", 0)).put("pickup_datetime", order.optString("pickup_datetime"))
                .put("pick_up", order.optString("pick_up")).put("deliver", order.optString("deliver"))
                .put("offer_code", order.optString("offer_code")).put("workshop_id", order.optString("ws_id"))
                .put("nombre", order.optString("nombre")).put("descripcion", order.optString("descripcion"))
                .put("precio", order.optDouble("amount", 0)).put("tradename", workshop.optString("name"))
                .put("email", workshop.optString("email"))
                .put("latitude", workshop.optDouble("latitud", 0)).put("longitude", workshop.optDouble("longitud", 0));
        return Response.json(Car.answer("1", "Detalle de la oferta", orderId).put("0", new JSONArray().put(row)));
    }
}
