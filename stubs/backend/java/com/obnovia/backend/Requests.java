// Backend stand-in (replacement for servers that can't be had): the workshop requests of the
// mechanic adviser: services and sub-services (seed ws_services.json), predictive maintenance
// computed from the user's synced trips (components in seed maintenance_components.json), the
// user's queries and orders (table "workshop_orders"; the request mails the app sends to the
// workshops are filed there), the workshops' answers (table "workshop_responses", as the workshops
// write them; workshops in table "workshops"), extra work (table "order_incidents") and the
// workshop offers near a point (seed offers.json).
package com.obnovia.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Requests {

    /** Statuses of an order the workshop works on; any other is still a query. */
    static final List<String> MAINTENANCE = Arrays.asList("En Curso", "Pendiente Pago", "Finalizada");
    /** Offers are listed within this distance of the point asked. */
    static final double OFFERS_RADIUS_KM = 30;

    private static final Pattern FIELD = Pattern.compile("^#([^:#]+?)\\s*:\\s?(.*)$", Pattern.MULTILINE);

    static void register(BackendStandIn s) {
        s.route("backend.example/retrieve-ws-services", req -> services(s));
        s.route("backend.example/retrieve-ws-sub-services", req -> subServices(s, req));
        s.route("service.example/retrieve-trip-events-ii", req -> predictive(s, req));
        s.route("backend.example/retrieve-queries-budgets", req -> queries(s, req));
        s.route("backend.example/find-workshop-order", req -> findWorkshops(s, req));
        s.route("api.example/retrieve-query-detail", req -> queryDetail(s, req));
        s.route("backend.example/retrieve-order-numbers", req -> orderNumbers(s, req));
        s.route("backend.example/retrieve-all-aditional-orders", req -> aditionalOrders(s, req));
        s.route("backend.example/update-workshop-order", req -> takeAnswer(s, req));
        s.route("backend.example/update-workshop-response", req -> selectAnswer(s, req));
        s.route("backend.example/delete-workshop-rejected-order", req -> dropRejected(s, req));
        s.route("backend.example/retrieve-available-workshops", req -> availableWorkshops(s, req));
        s.route("offers-backend.example/retrieve-workshop-offers", req -> offers(s, req));
    }

    static Response services(BackendStandIn s) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject service : s.store.all("ws_services"))
            list.put(new JSONObject().put("id", service.getString("id")).put("name", service.getString("name")));
        return Response.json(Car.answer("1", "Servicios", "0").put("0", list));
    }

    static Response subServices(BackendStandIn s, Request req) throws JSONException {
        JSONObject service = s.store.first("ws_services", "id", req.param("id", ""));
        if (service == null)
            return Response.json(Car.answer("2", "Servicio desconocido", req.param("id", "")));
        JSONArray list = new JSONArray();
        JSONArray sub = service.getJSONArray("sub");
        for (int i = 0; i < sub.length(); i++)
            list.put(new JSONObject().put("name", sub.getString(i)));
        return Response.json(Car.answer("1", "Subservicios", service.getString("id")).put("0", list));
    }

    /**
     * Per component: the km since its last change (the user's synced trip distances, in metres,
     * modulo its interval), the km its harsh-driving events take off (km per event of its event
     * column), the km left and how many changes are due so far.
     */
    static Response predictive(BackendStandIn s, Request req) throws JSONException {
        String user = req.param("user_id", "");
        List<JSONObject> trips = s.store.where(Sync.table("Trips"), "user", user);
        if (user.isEmpty() || trips.isEmpty())
            return Response.json(Car.answer("2", "El usuario no tiene viajes", user));
        JSONArray list = new JSONArray();
        for (JSONObject component : s.store.all("maintenance_components")) {
            double km = 0;
            long events = 0;
            for (JSONObject trip : trips) {
                km += trip.optDouble("trip_distance", 0) / 1000.0;
                events += trip.optLong(component.getString("evento"), 0);
            }
            double interval = component.getDouble("km_intervalo");
            int changes = (int) (km / interval);
            double travelled = km - changes * interval;
            double penalty = Math.min(interval - travelled, events * component.getDouble("km_evento"));
            list.put(new JSONObject().put("componente", component.getString("componente"))
                    .put("km_recorridos", travelled).put("km_penalizacion", penalty)
                    .put("km_restante", interval - travelled - penalty).put("km_totales", interval)
                    .put("num_cambios", changes).put("mensaje_km", component.getString("mensaje_km"))
                    .put("mensaje_fecha", component.getString("mensaje_fecha")));
        }
        return Response.json(Car.answer("1", "Modelos predictivos", user).put("0", list));
    }

    /** Files each request mail sent to the workshops ("#Peticion: id" and "#Field: value" lines) as an order. */
    static void fileRequestMails(BackendStandIn s) throws JSONException {
        List<Map<String, String>> mails = MailReceiver.mails();
        synchronized (mails) {
            for (Map<String, String> mail : mails) {
                String body = String.valueOf(mail.get("body"));
                JSONObject f = new JSONObject();
                Matcher m = FIELD.matcher(body);
                while (m.find())
                    f.put(m.group(1).trim(), m.group(2).trim());
                if (!f.has("Peticion") || s.store.first("workshop_orders", "order_id", f.getString("Peticion")) != null)
                    continue;
                s.store.insert("workshop_orders", new JSONObject().put("order_id", f.getString("Peticion"))
                        .put("user_id", f.optString("Usuario")).put("user_name", f.optString("Nombre"))
                        .put("type", f.optString("Tipo", "consulta")).put("status_order_id", f.optString("Estado", "Solicitada"))
                        .put("cause", f.optString("Causa")).put("detail_cause", f.optString("Detalle"))
                        .put("detail", f.optString("Observaciones")).put("request_date", f.optString("Fecha"))
                        .put("matricula", f.optString("Matricula")).put("coche", f.optString("Marca") + " " + f.optString("Modelo"))
                        .put("ws_id", f.optString("Taller")).put("offer_code", f.optString("Codigo oferta"))
                        .put("pickup", f.optString("Recogida").startsWith("Cliente solicita") ? 1 : 0)
                        .put("pickup_datetime", f.optString("Hora Recogida")).put("pick_up", f.optString("Origen recogida"))
                        .put("deliver", f.optString("Destino entrega")).put("latitude", f.optString("Latitude"))
                        .put("longitude", f.optString("Longitude")).put("gcm", f.optString("GCM"))
                        .put("to", mail.get("to")).put("attachments", mail.get("attachments")));
            }
        }
    }

    // A query the workshops answered reads "Respondida"; one every workshop turned down, "Rechazada".
    static String status(BackendStandIn s, JSONObject order) {
        String status = order.optString("status_order_id");
        if (!status.equals("Solicitada"))
            return status;
        List<JSONObject> answers = s.store.where("workshop_responses", "order_id", order.optString("order_id"));
        for (JSONObject a : answers)
            if (a.optInt("response_rejected") == 0)
                return "Respondida";
        return answers.isEmpty() ? status : "Rechazada";
    }

    static Response queries(BackendStandIn s, Request req) throws JSONException {
        fileRequestMails(s);
        String user = req.param("user", "");
        boolean maintenance = "mantenimiento".equals(req.param("tipo"));
        JSONArray list = new JSONArray();
        for (JSONObject o : s.store.where("workshop_orders", "user_id", user)) {
            String status = status(s, o);
            if (maintenance != MAINTENANCE.contains(status) || (!maintenance && !o.optString("type").equals("consulta")))
                continue;
            list.put(new JSONObject().put("user_name", o.optString("user_name")).put("order_id", o.optString("order_id"))
                    .put("type", o.optString("type")).put("cause", o.optString("cause"))
                    .put("detail_cause", o.optString("detail_cause")).put("detail", o.optString("detail"))
                    .put("request_date", o.optString("request_date")).put("finish_date", o.optString("finish_date", "null"))
                    .put("status_order_id", status).put("valoration", o.optDouble("valoration", 0))
                    .put("initial_amount", o.optDouble("initial_amount", o.optDouble("amount", 0)))
                    .put("latitude", o.optString("latitude")).put("longitude", o.optString("longitude"))
                    .put("matricula", o.optString("matricula")).put("coche", o.optString("coche")));
        }
        if (user.isEmpty())
            return Response.json(Car.answer("2", "Usuario no indicado", user));
        return Response.json(Car.answer("1", "Peticiones", user).put("0", list));
    }

    // The workshops the order went to: the one it was sent to alone, or every one that answered;
    // status "0" for those that did not turn it down.
    static Response findWorkshops(BackendStandIn s, Request req) throws JSONException {
        fileRequestMails(s);
        String orderId = req.param("order_id", "");
        JSONObject order = s.store.first("workshop_orders", "order_id", orderId);
        // the workshops' answers outlive a deleted request (the app asks for them while deleting)
        List<JSONObject> answers = s.store.where("workshop_responses", "order_id", orderId);
        if (order == null && answers.isEmpty())
            return Response.json(Car.answer("2", "Petición no encontrada", orderId));
        JSONArray list = new JSONArray();
        List<String> seen = new ArrayList<>();
        if (order != null && !order.optString("ws_id").isEmpty())
            seen.add(order.optString("ws_id"));
        for (JSONObject a : answers)
            if (!seen.contains(a.optString("ws_id")))
                seen.add(a.optString("ws_id"));
        for (String wsId : seen) {
            JSONObject ws = s.store.first("workshops", "id", wsId);
            JSONObject answer = answerOf(s, orderId, wsId);
            if (ws != null)
                list.put(new JSONObject().put("email", ws.optString("email")).put("tradename", ws.optString("name"))
                        .put("status", answer != null && answer.optInt("response_rejected") == 1 ? "1" : "0"));
        }
        return Response.json(Car.answer("1", "Talleres de la petición", orderId).put("0", list));
    }

    static JSONObject answerOf(BackendStandIn s, String orderId, String wsId) {
        for (JSONObject a : s.store.where("workshop_responses", "order_id", orderId))
            if (a.optString("ws_id").equals(wsId))
                return a;
        return null;
    }

    static Response queryDetail(BackendStandIn s, Request req) throws JSONException {
        fileRequestMails(s);
        String orderId = req.param("order_id", "");
        JSONObject o = s.store.first("workshop_orders", "order_id", orderId);
        if (o == null || !o.optString("user_id").equals(req.param("user", "")))
            return Response.json(Car.answer("2", "Petición no encontrada", orderId));
        JSONArray list = new JSONArray();
        for (JSONObject a : s.store.where("workshop_responses", "order_id", orderId)) {
            JSONObject ws = s.store.first("workshops", "id", a.optString("ws_id"));
            if (ws == null)
                continue;
            list.put(new JSONObject().put("order_id", orderId).put("cause", o.optString("cause"))
                    .put("detail_cause", o.optString("detail_cause")).put("detail", o.optString("detail"))
                    .put("request_date", o.optString("request_date")).put("response_detail", a.optString("response_detail"))
                    .put("response_days", a.optInt("response_days")).put("response_price", a.optInt("response_price"))
                    .put("response_selected", a.optInt("response_selected")).put("response_rejected", a.optInt("response_rejected"))
                    .put("response_date", a.optString("response_date")).put("car_selected_date", a.optString("car_selected_date"))
                    .put("pickup", o.optInt("pickup")).put("pickup_datetime", o.optString("pickup_datetime"))
                    .put("pick_up", o.optString("pick_up")).put("deliver", o.optString("deliver"))
                    .put("user_id", ws.optString("id")).put("tradename", ws.optString("name"))
                    .put("latitud", ws.optDouble("latitud", 0)).put("longitud", ws.optDouble("longitud", 0))
                    .put("contact", ws.optString("contact")).put("horas", a.optString("horas"))
                    .put("minutos", a.optString("minutos")).put("email", ws.optString("email"))
                    .put("valoration", ws.optDouble("valoration", 0)).put("admin_valoration", ws.optInt("admin_valoration"))
                    .put("offer_code", o.optString("offer_code")));
        }
        return Response.json(Car.answer("1", "Respuestas de la petición", orderId).put("0", list));
    }

    // How many workshops have the order: the answers still standing.
    static Response orderNumbers(BackendStandIn s, Request req) throws JSONException {
        String orderId = req.param("order_id", "");
        if (s.store.first("workshop_orders", "order_id", orderId) == null)
            return Response.json(Car.answer("2", "Petición no encontrada", orderId));
        int count = s.store.where("workshop_responses", "order_id", orderId).size();
        return Response.json(Car.answer("1", "Talleres de la petición", orderId).put("order_count", String.valueOf(count)));
    }

    static Response aditionalOrders(BackendStandIn s, Request req) throws JSONException {
        String user = req.param("user", "");
        JSONArray list = new JSONArray();
        for (JSONObject o : s.store.where("workshop_orders", "user_id", user))
            for (JSONObject i : s.store.where("order_incidents", "order_id", o.optString("order_id")))
                list.put(new JSONObject(i.toString()).put("original_cause", o.optString("cause"))
                        .put("original_detail_cause", o.optString("detail_cause"))
                        .put("original_request_date", o.optString("request_date"))
                        .put("status_order", o.optString("status_order_id")));
        if (list.length() == 0)
            return Response.json(Car.answer("2", "Sin peticiones adicionales", user));
        return Response.json(Car.answer("1", "Peticiones adicionales", user).put("0", list));
    }

    // The user takes an answer: the query becomes an order for its price and delivery date.
    static Response takeAnswer(BackendStandIn s, Request req) throws JSONException {
        String orderId = req.param("order_id", "");
        JSONObject o = s.store.first("workshop_orders", "order_id", orderId);
        if (o == null || !o.optString("user_id").equals(req.param("user_id", "")))
            return Response.json(Car.answer("2", "Petición no encontrada", orderId));
        o.put("type", req.param("type", o.optString("type"))).put("status_order_id", req.param("status", ""))
                .put("amount", Double.parseDouble(req.param("amount", "0")))
                .put("initial_amount", Double.parseDouble(req.param("amount", "0")))
                .put("car_deliver_date", req.param("date", ""));
        return Response.json(Car.answer("1", "Petición aceptada", orderId));
    }

    static Response selectAnswer(BackendStandIn s, Request req) throws JSONException {
        JSONObject a = answerOf(s, req.param("order_id", ""), req.param("ws_id", ""));
        if (a == null)
            return Response.json(Car.answer("2", "Respuesta no encontrada", req.param("order_id", "")));
        a.put("response_selected", 1);
        return Response.json(Car.answer("1", "Respuesta elegida", req.param("order_id", "")));
    }

    static Response dropRejected(BackendStandIn s, Request req) throws JSONException {
        JSONObject a = answerOf(s, req.param("order_id", ""), req.param("ws_id", ""));
        if (a == null || !"Delete".equals(req.param("action")) || a.optInt("response_rejected") != 1)
            return Response.json(Car.answer("2", "Respuesta rechazada no encontrada", req.param("order_id", "")));
        s.store.table("workshop_responses").remove(a);
        return Response.json(Car.answer("1", "Respuesta rechazada eliminada", req.param("order_id", "")));
    }

    // Workshops with a position that do the cause, nearest first, with their distance in km.
    static Response availableWorkshops(BackendStandIn s, Request req) throws JSONException {
        String cause = req.param("cause", "");
        double lat = Double.parseDouble(req.param("latitude", "0"));
        double lng = Double.parseDouble(req.param("longitude", "0"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject ws : s.store.all("workshops")) {
            if (!ws.has("latitud") || !ws.optString("servicios").contains(cause))
                continue;
            double km = WebApis.distanceM(lat, lng, ws.getDouble("latitud"), ws.getDouble("longitud")) / 1000.0;
            found.add(new JSONObject().put("id", ws.optString("id")).put("tradename", ws.optString("name"))
                    .put("email", ws.optString("email")).put("distance", String.format(java.util.Locale.US, "%.1f", km)));
        }
        found.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
        return Response.json(Car.answer("1", "Talleres disponibles", cause).put("0", new JSONArray(found)));
    }

    // Offers within OFFERS_RADIUS_KM of the point; status_order_id is the status of the order that
    // redeemed the offer, "" while none did.
    static Response offers(BackendStandIn s, Request req) throws JSONException {
        fileRequestMails(s);
        String latitude = req.param("latitude");
        String longitude = req.param("longitude");
        if (latitude == null || longitude == null)
            return Response.json(Car.answer("2", "Posición no indicada", "0"));
        JSONArray list = new JSONArray();
        for (JSONObject offer : s.store.all("offers")) {
            double km = WebApis.distanceM(Double.parseDouble(latitude), Double.parseDouble(longitude),
                    offer.getDouble("latitude"), offer.getDouble("longitude")) / 1000.0;
            if (km > OFFERS_RADIUS_KM)
                continue;
            JSONObject order = s.store.first("workshop_orders", "offer_code", offer.getString("offer_code"));
            list.put(new JSONObject(offer.toString()).put("status_order_id", order == null ? "" : status(s, order)));
        }
        if (list.length() == 0)
            return Response.json(Car.answer("2", "No hay ofertas cerca", "0"));
        return Response.json(Car.answer("1", "Ofertas", "0").put("0", list));
    }
}
