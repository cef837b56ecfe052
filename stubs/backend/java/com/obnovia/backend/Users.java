// Backend stand-in (replacement for servers that can't be had): the stand-in's own users and what
// each may do (table "user_permissions": one row {user, permission} per permission granted). A
// new user has none; only a test's own call may grant one.
package com.obnovia.backend;

import org.json.JSONException;
import org.json.JSONObject;

class Users {

    static void register(BackendStandIn s) {
        s.route("backend-service.example/retrieve-user-permissions", req -> permissions(s, req));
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
}
