// Backend stand-in (replacement for servers that can't be had): the car data and insurance
// endpoints: car brands and models (seed car_models.json), the user's cars (table "cars") and the
// insurance quote requests (table "insurance_requests").
package com.obnovia.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.TreeSet;

class Car {

    static final String[] CAR_FIELDS = {"name", "phone_number", "email", "vehicle_model", "model", "plate_number",
            "number_of_kilometers", "vin_number", "insurance_company_name", "poliza", "date_renew_driving_insurance",
            "date_pass_itv", "date_carnet", "picture_car_url", "device_mac", "user_id", "favorite"};

    static void register(BackendStandIn s) {
        s.route("backend.example/retrieve-car-brand", req -> brands(s));
        s.route("backend.example/retrieve-car-model", req -> models(s, req));
        s.route("backend.example/update-vehicledata", req -> updateVehicle(s, req));
        s.route("vehicles-backend.example/retrieve-vehicle-data", req -> retrieveVehicles(s, req));
        s.route("backend.example/update-vehicle-favorite", req -> toggleFavorite(s, req));
        s.route("backend.example/delete-vehicledata", req -> deleteVehicle(s, req));
        s.route("api.example/update-insurancedata", req -> insurance(s, req));
    }

    // {"estado", "mensaje", "id"}: the answer every endpoint of this backend gives.
    static JSONObject answer(String estado, String mensaje, String id) throws JSONException {
        return new JSONObject().put("estado", estado).put("mensaje", mensaje).put("id", id);
    }

    static Response brands(BackendStandIn s) throws JSONException {
        TreeSet<String> makes = new TreeSet<>();
        for (JSONObject m : s.store.all("car_models"))
            makes.add(m.getString("make"));
        JSONArray list = new JSONArray();
        for (String make : makes)
            list.put(new JSONObject().put("make", make));
        return Response.json(answer("1", "Marcas de vehículos", "0").put("0", list));
    }

    static Response models(BackendStandIn s, Request req) throws JSONException {
        String car = req.param("car", "");
        JSONArray list = new JSONArray();
        for (JSONObject m : s.store.all("car_models"))
            if (m.getString("make").equalsIgnoreCase(car))
                list.put(m);
        if (list.length() == 0)
            return Response.json(answer("2", "No hay modelos de " + car, "0"));
        return Response.json(answer("1", "Modelos de " + car, "0").put("0", list));
    }

    static JSONObject carOf(List<JSONObject> cars, String plate) {
        for (JSONObject c : cars)
            if (c.optString("plate_number").equalsIgnoreCase(plate))
                return c;
        return null;
    }

    // mode "insert" adds the car unless the user has one with that plate; "update" rewrites the
    // user's car with that plate.
    static Response updateVehicle(BackendStandIn s, Request req) throws JSONException {
        JSONObject body = req.json();
        if (body == null)
            return Response.json(answer("2", "Datos no válidos", "0"));
        String user = body.optString("user_id");
        String plate = body.optString("plate_number");
        JSONObject existing = carOf(s.store.where("cars", "user_id", user), plate);
        if ("insert".equals(body.optString("mode"))) {
            if (existing != null)
                return Response.json(answer("2", "Vehículo ya registrado", existing.getString("id")));
            JSONObject car = new JSONObject();
            for (String f : CAR_FIELDS)
                car.put(f, body.opt(f) == null ? "" : body.opt(f));
            s.store.insert("cars", car);
            return Response.json(answer("1", "Vehículo registrado", car.getString("id")));
        }
        if (existing == null)
            return Response.json(answer("2", "Vehículo no encontrado", "0"));
        for (String f : CAR_FIELDS)
            if (body.has(f))
                existing.put(f, body.get(f));
        return Response.json(answer("1", "Vehículo actualizado", existing.getString("id")));
    }

    static Response retrieveVehicles(BackendStandIn s, Request req) throws JSONException {
        List<JSONObject> cars = s.store.where("cars", "user_id", req.param("user_id", ""));
        if (cars.isEmpty())
            return Response.json(answer("2", "El usuario no tiene vehículos", "0"));
        JSONArray list = new JSONArray();
        for (JSONObject c : cars)
            list.put(c);
        return Response.json(answer("1", "Vehículos del usuario", "0").put("0", list));
    }

    // Marks or unmarks (whichever it is not) the user's car with that plate as favourite; a user
    // has one favourite at most, as in the app's database.
    static Response toggleFavorite(BackendStandIn s, Request req) throws JSONException {
        List<JSONObject> cars = s.store.where("cars", "user_id", req.param("user_id", ""));
        JSONObject car = carOf(cars, req.param("plate_number", ""));
        if (car == null)
            return Response.json(answer("2", "Vehículo no encontrado", "0"));
        int favorite = car.optInt("favorite") == 1 ? 0 : 1;
        if (favorite == 1)
            for (JSONObject c : cars)
                c.put("favorite", 0);
        car.put("favorite", favorite);
        return Response.json(answer("1", "Favorito actualizado", car.getString("id")));
    }

    static Response deleteVehicle(BackendStandIn s, Request req) throws JSONException {
        String id = req.param("id", "");
        for (JSONObject c : s.store.where("cars", "user_id", req.param("user_id", "")))
            if (c.getString("id").equals(id)) {
                s.store.remove("cars", "id", id);
                return Response.json(answer("1", "Vehículo eliminado", id));
            }
        return Response.json(answer("2", "Vehículo no encontrado", id));
    }

    // A user asks once per plate: a second "insert" for the same plate is refused.
    static Response insurance(BackendStandIn s, Request req) throws JSONException {
        JSONObject body = req.json();
        if (body == null)
            return Response.json(answer("2", "Datos no válidos", "0"));
        for (JSONObject r : s.store.where("insurance_requests", "user_id", body.optString("user_id")))
            if (r.optString("matricula").equalsIgnoreCase(body.optString("matricula")))
                return Response.json(answer("2", "Solicitud ya enviada", r.getString("id")));
        s.store.insert("insurance_requests", body);
        return Response.json(answer("1", "Solicitud registrada", body.getString("id")));
    }
}
