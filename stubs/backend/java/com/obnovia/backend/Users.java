// Backend stand-in (replacement for servers that can't be had): the stand-in's own users and what
// each may do (table "user_permissions": one row {user, permission} per permission granted). A
// new user has none; only a test's own call may grant one, except "aplication" (use of the app),
// which registering from the app (insert_usuario, table "users") grants. The messaging token of
// a user's device goes to table "fcm_tokens", where the push server looks it up.
package com.obnovia.backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

class Users {

    static void register(BackendStandIn s) {
        s.route("backend-service.example/retrieve-user-permissions", req -> permissions(s, req));
        s.route("backend-service.example/retrieve-user-permissions-volley", req -> permissions(s, req));
        s.route("backend.roadpal.example/insert_usuario", req -> insertUser(s, req));
        s.route("backend.roadpal.example/registro_servidor", req -> registerDevice(s, req));
        s.route("backend.roadpal.example/find_usuario", req -> findUser(s, req));
    }

    // {"estado":"1", "permissions":"1"|"0"} for a user and a permission; "2" without a user.
    static Response permissions(BackendStandIn s, Request req) throws JSONException {
        String user = req.param("user", "");
        String permission = req.param("permission", "");
        if (user.isEmpty() || "null".equals(user))
            return Response.json(Car.answer("2", "Usuario desconocido", "0"));
        boolean granted = false;
        for (JSONObject row : s.store.where("user_permissions", "user", user))
            granted |= permission.equals(row.optString("permission"));
        return Response.json(Car.answer("1", "Permisos de " + user, "0").put("permissions", granted ? "1" : "0"));
    }

    // The form of MainActivity.add_updateUsertoServer: a new user is registered and may use the
    // app; a known one gets the new data.
    static Response insertUser(BackendStandIn s, Request req) throws JSONException {
        Map<String, String> form = req.form();
        String user = form.get("user_id");
        if (user == null || user.isEmpty() || user.equals("null"))
            return Response.json(Car.answer("2", "Falta el usuario", "0"));
        JSONObject row = s.store.first("users", "user_id", user);
        if (row == null) {
            row = s.store.insert("users", new JSONObject().put("user_id", user));
            s.store.insert("user_permissions", new JSONObject().put("user", user).put("permission", "aplication"));
        }
        for (Map.Entry<String, String> e : form.entrySet())
            row.put(e.getKey(), e.getValue());
        return Response.json(Car.answer("1", "Usuario registrado", user));
    }

    // {user_id, reg_id, uid}: the device's token replaces the one kept for that user.
    static Response registerDevice(BackendStandIn s, Request req) throws JSONException {
        String user = req.param("user_id", "");
        String token = req.param("reg_id", "");
        if (token.isEmpty())
            return Response.json(Car.answer("2", "Falta el token", user));
        s.store.remove("fcm_tokens", "user", user);
        s.store.insert("fcm_tokens", new JSONObject().put("user", user).put("token", token).put("uid", req.param("uid", "")));
        return Response.json(Car.answer("1", "Dispositivo registrado", user));
    }

    static Response findUser(BackendStandIn s, Request req) throws JSONException {
        String user = req.param("user_id", "");
        if (s.store.first("users", "user_id", user) == null)
            return Response.json(Car.answer("2", "Usuario no encontrado", user));
        return Response.json(Car.answer("1", "Usuario encontrado", user));
    }
}
