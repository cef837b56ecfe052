// Backend stand-in (replacement for servers that can't be had): the workshop orders endpoints: the
// workshops (seed workshops.json), the users' orders and requests (table "workshop_orders", seed
// workshop_orders.json), their extra work (table "order_incidents", seed order_incidents.json), the
// users' push tokens (table "fcm_tokens") and the FCM send API the app posts push messages to
// (table "push_messages").
package com.obnovia.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

class Workshops {

    static void register(BackendStandIn s) {
        s.route("api.service.example/retrieve-tracking-orders", req -> tracking(s, req));
        s.route("api.service.example/retrieve-order-incidents", req -> incidents(s, req, "Aceptada"));
        s.route("api.example/retrieve-order-incidents", req -> incidents(s, req, "Solicitada"));
        s.route("api.example/retrieve-order-incidents-ones", req -> incidents(s, req, null));
        s.route("backend.example/update-aditional-order", req -> answerIncident(s, req));
        s.route("backend.example/find-user", req -> findUser(s, req));
        s.route("backend.example/talleres-find-workshop-token", req -> workshopToken(s, req));
        s.route("payments-backend.example/retrieve-info-workshop", req -> infoWorkshop(s, req));
        s.route("backend.example/update-order-status", req -> update(s, req, "status_order_id", "status", "paid_amount", "amount", "valoration", "valoration"));
        s.route("backend.example/update-comments-valoration", req -> update(s, req, "user_comments", "user_comments", "valoration", "valoration"));
        s.route("backend.example/update-change-deliverdate", req -> update(s, req, "proposed_date", "date"));
        s.route("backend.example/update-automatic-response", req -> update(s, req, "ws_id", "ws_id", "response_date", "response_date", "date_accepted", "date_accepted"));
        s.route("backend.example/update-workshop-order-wsid", req -> update(s, req, "ws_id", "ws_id", "reception_date", "date"));
        s.route("backend.example/tracking-payment", req -> trackingPayment(s, req));
        s.route("backend.example/delete-queries-budgets", req -> deleteRequest(s, req));
        s.route("fcm.googleapis.com/fcm/send", req -> push(s, req));
    }

    static Response tracking(BackendStandIn s, Request req) throws JSONException {
        JSONObject order = s.store.first("workshop_orders", "order_id", req.param("order_id", ""));
        if (order == null)
            return Response.json(Car.answer("2", "Orden no encontrada", "0"));
        return Response.json(Car.answer("1", "Seguimiento de la orden", order.getString("order_id"))
                .put("0", new JSONArray().put(order)));
    }

    // The extra work of the user's order in the given status (any status when null); with
    // incident_id only that one.
    static Response incidents(BackendStandIn s, Request req, String status) throws JSONException {
        String orderId = req.param("order_id", "");
        JSONObject order = s.store.first("workshop_orders", "order_id", orderId);
        if (order == null || !order.optString("user_id").equals(req.param("user", "")))
            return Response.json(Car.answer("2", "Orden no encontrada", orderId));
        String incidentId = req.param("incident_id");
        JSONArray list = new JSONArray();
        for (JSONObject i : s.store.where("order_incidents", "order_id", orderId))
            if ((status == null || status.equals(i.optString("status")))
                    && (incidentId == null || incidentId.equals(i.optString("id"))))
                list.put(i);
        if (list.length() == 0)
            return Response.json(Car.answer("2", "La orden no tiene peticiones adicionales", orderId));
        return Response.json(Car.answer("1", "Peticiones adicionales", orderId).put("0", list));
    }

    static Response answerIncident(BackendStandIn s, Request req) throws JSONException {
        String id = req.param("id", "");
        String status = req.param("status", "");
        JSONObject incident = s.store.first("order_incidents", "id", id);
        if (incident == null || !(status.equals("Aceptada") || status.equals("Rechazada")))
            return Response.json(Car.answer("2", "Petición adicional no válida", id));
        incident.put("status", status);
        return Response.json(Car.answer("1", "Petición adicional " + status, id));
    }

    static Response findUser(BackendStandIn s, Request req) throws JSONException {
        String user = req.param("user", "");
        JSONObject row = s.store.first("fcm_tokens", "user", user);
        if (row == null)
            return Response.json(Car.answer("2", "Usuario no encontrado", user));
        return Response.json(Car.answer("1", "Usuario encontrado", user).put("token", row.getString("token")));
    }

    // The push token of the workshop that has the order, in "id".
    static Response workshopToken(BackendStandIn s, Request req) throws JSONException {
        JSONObject order = s.store.first("workshop_orders", "order_id", req.param("order_id", ""));
        JSONObject ws = order == null ? null : s.store.first("workshops", "id", order.optString("ws_id"));
        if (ws == null)
            return Response.json(Car.answer("2", "Taller no encontrado", "0"));
        return Response.json(Car.answer("1", "Token del taller", ws.getString("token")));
    }

    static Response infoWorkshop(BackendStandIn s, Request req) throws JSONException {
        JSONObject order = s.store.first("workshop_orders", "order_id", req.param("order_id", ""));
        JSONObject ws = order == null ? null : s.store.first("workshops", "id", order.optString("ws_id"));
        if (ws == null)
            return Response.json(Car.answer("2", "Taller no encontrado", "0"));
        JSONObject info = new JSONObject().put("user_name", order.optString("user_name"))
                .put("order_id", order.getString("order_id")).put("cause", order.optString("cause"))
                .put("detail_cause", order.optString("detail_cause")).put("name", ws.getString("name"))
                .put("email", ws.getString("email"));
        return Response.json(Car.answer("1", "Datos del taller", order.getString("order_id")).put("0", new JSONArray().put(info)));
    }

    // Writes posted values into the order: pairs of (order field, posted name). A posted user_id
    // must be the order's; dates come in the app's dd/MM/yyyy form and are kept in the table's.
    static Response update(BackendStandIn s, Request req, String... fields) throws JSONException {
        String orderId = req.param("order_id", "");
        JSONObject order = s.store.first("workshop_orders", "order_id", orderId);
        String user = req.param("user_id");
        if (order == null || (user != null && !user.equals(order.optString("user_id"))))
            return Response.json(Car.answer("2", "Orden no encontrada", orderId));
        for (int i = 0; i < fields.length; i += 2) {
            String value = req.param(fields[i + 1]);
            if (value != null)
                order.put(fields[i], fields[i].endsWith("_date") || fields[i].startsWith("date_") ? tableDate(value) : value);
        }
        return Response.json(Car.answer("1", "Orden actualizada", orderId));
    }

    static String tableDate(String date) {
        for (String pattern : new String[]{"dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm", "dd/MM/yyyy"}) {
            try {
                SimpleDateFormat in = new SimpleDateFormat(pattern, Locale.ROOT);
                in.setLenient(false);
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(in.parse(date));
            } catch (ParseException e) {
                // next pattern
            }
        }
        return date;
    }

    static Response trackingPayment(BackendStandIn s, Request req) throws JSONException {
        JSONObject body = req.json();
        if (body == null || s.store.first("workshop_orders", "order_id", body.optString("order_id")) == null)
            return Response.json(Car.answer("2", "Orden no encontrada", "0"));
        s.store.insert("payment_tracking", body);
        return Response.json(Car.answer("1", "Pago registrado", body.getString("id")));
    }

    static Response deleteRequest(BackendStandIn s, Request req) throws JSONException {
        String orderId = req.param("order_id", "");
        for (JSONObject o : s.store.where("workshop_orders", "order_id", orderId))
            if (o.optString("user_id").equals(req.param("user_id", "")) && o.optString("type").equals(req.param("type", ""))) {
                s.store.remove("workshop_orders", "order_id", orderId);
                s.store.remove("order_incidents", "order_id", orderId);
                return Response.json(Car.answer("1", "Petición eliminada", orderId));
            }
        return Response.json(Car.answer("2", "Petición no encontrada", orderId));
    }

    // FCM's legacy send API: a message to a token nobody registered fails as FCM answers it.
    static Response push(BackendStandIn s, Request req) throws JSONException {
        // FCM's legacy send API rejects a request with HTTP 401 unless the Authorization header
        // holds a valid server key. This stub never reads headers. It also ignores
        // registration_ids, so a multicast send without "to" is answered MissingRegistration.
        JSONObject body = req.json();
        String to = body == null ? "" : body.optString("to", "");
        String error = null;
        // Any token that is stored neither in fcm_tokens nor in workshops is answered
        // NotRegistered, where FCM answers a malformed token with InvalidRegistration.
        if (to.isEmpty() || to.equals("null"))
            error = "MissingRegistration";
        else if (s.store.first("fcm_tokens", "token", to) == null && s.store.first("workshops", "token", to) == null)
            error = "NotRegistered";
        JSONObject result = new JSONObject();
        if (error == null)
            result.put("message_id", "0:" + s.store.insert("push_messages", body).getString("id"));
        else
            result.put("error", error);
        // FCM's answer also carries canonical_ids, which this stub leaves out. multicast_id here
        // is the store's next id rather than one FCM assigns.
        return Response.json(new JSONObject().put("multicast_id", s.store.nextId())
                .put("success", error == null ? 1 : 0).put("failure", error == null ? 0 : 1)
                .put("results", new JSONArray().put(result)));
    }
}
