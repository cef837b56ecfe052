// Backend stand-in (replacement for servers that can't be had): what an endpoint answers.
package com.obnovia.backend;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Status, content type, body bytes and any extra headers (e.g. Location for a redirect).
 */
public class Response {

    public final int status;
    public final String contentType;
    public final byte[] body;
    public final Map<String, String> headers = new LinkedHashMap<>();

    public Response(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body == null ? new byte[0] : body;
    }

    /** 200 with a JSONObject, JSONArray or JSON text. */
    public static Response json(Object json) {
        return json(200, json);
    }

    public static Response json(int status, Object json) {
        return new Response(status, "application/json; charset=utf-8",
                String.valueOf(json).getBytes(StandardCharsets.UTF_8));
    }

    public static Response text(int status, String text) {
        return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Response html(int status, String html) {
        return new Response(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public static Response notFound(String what) {
        return text(404, "Not found: " + what);
    }

    /** Adds a header and returns this response. */
    public Response header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
