// Backend stand-in (replacement for servers that can't be had): the app's users (table "users",
// seed users.json): their account permissions, their registration from the app and the messaging
// tokens of their devices (table "devices").
package com.obnovia.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

class Users {

    static void register(BackendStandIn s) {
        s.route("backend-service.example/retrieve-user-permissions-volley", req -> permissions(s, req));
        s.route("backend.roadpal.example/insert_usuario", req -> insertUser(s, req));
        s.route("backend.roadpal.example/registro_servidor", req -> registerDevice(s, req));
        s.route("backend.roadpal.example/find_usuario", req -> findUser(s, req));
    }

    static JSONObject answer(String estado, String mensaje, String id) throws JSONException {
        return new JSONObject().put("estado", estado).put("mensaje", mensaje).put("id", id);
    }

    // {user, permission}: "1" when the user holds the permission, "0" when not; an unknown user
    // fails ("2").
    static Response permissions(BackendStandIn s, Request req) throws JSONException {
        String user = req.param("user", "");
        String permission = req.param("permission", "");
        JSONObject row = s.store.first("users", "user_id", user);
        if (row == null)
            return Response.json(answer("2", "Usuario no encontrado", user));
        JSONArray granted = row.optJSONArray("permissions");
        boolean has = false;
        for (int i = 0; granted != null && i < granted.length(); i++)
            has |= granted.getString(i).equals(permission);
        return Response.json(answer("1", "Permisos del usuario", user).put("permissions", has ? "1" : "0"));
    }

    // The form of MainActivity.add_updateUsertoServer: a new user gets the permission to use the
    // app; a known one keeps their permissions and gets the new data.
    static Response insertUser(BackendStandIn s, Request req) throws JSONException {
        Map<String, String> form = req.form();
        String user = form.get("user_id");
        if (user == null || user.isEmpty() || user.equals("null"))
            return Response.json(answer("2", "Falta el usuario", ""));
        JSONObject row = s.store.first("users", "user_id", user);
        if (row == null) {
            row = new JSONObject().put("user_id", user).put("permissions", new JSONArray().put("aplication"));
            s.store.insert("users", row);
        }
        for (Map.Entry<String, String> e : form.entrySet())
            row.put(e.getKey(), e.getValue());
        return Response.json(answer("1", "Usuario registrado", user));
    }

    // {user_id, reg_id, uid}: the device's token replaces the one stored for that user.
    static Response registerDevice(BackendStandIn s, Request req) throws JSONException {
        String user = req.param("user_id", "");
        String token = req.param("reg_id", "");
        if (token.isEmpty())
            return Response.json(answer("2", "Falta el token", user));
        s.store.remove("devices", "user_id", user);
        s.store.insert("devices", new JSONObject().put("user_id", user).put("reg_id", token).put("uid", req.param("uid", "")));
        return Response.json(answer("1", "Dispositivo registrado", user));
    }

    static Response findUser(BackendStandIn s, Request req) throws JSONException {
        String user = req.param("user_id", "");
        if (s.store.first("users", "user_id", user) == null)
            return Response.json(answer("2", "Usuario no encontrado", user));
        return Response.json(answer("1", "Usuario encontrado", user));
    }
}
