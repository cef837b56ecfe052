// Backend stand-in (replacement for servers that can't be had): the Firebase Storage server
// (firebasestorage.googleapis.com). The app's Storage replacement uploads each object here (body in
// base64) and hands out its address; a GET of that address answers the object (table "storage").
package com.obnovia.backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Base64;

class Storage {

    static void register(BackendStandIn s) {
        s.route("firebasestorage.googleapis.com/v0/b/*", req -> object(s, req));
    }

    // /v0/b/<bucket>/o/<object path>: POST stores the object, GET answers it.
    static Response object(BackendStandIn s, Request req) throws JSONException {
        int o = req.path.indexOf("/o/");
        if (o < 0)
            return Response.notFound(req.path);
        String name = req.path.substring(o + 3);
        if (req.method.equals("POST")) {
            s.store.remove("storage", "name", name);
            // Expects base64 text; Firebase Storage takes raw upload bytes.
            s.store.insert("storage", new JSONObject().put("name", name).put("data", req.body.trim()));
            return Response.json(new JSONObject().put("name", name));
        }
        JSONObject stored = s.store.first("storage", "name", name);
        if (stored == null)
            return Response.notFound(name);
        // Any GET of a stored object gives its bytes here; Firebase Storage gives metadata unless
        // alt=media.
        return new Response(200, "application/octet-stream", Base64.getDecoder().decode(stored.getString("data")));
    }
}
