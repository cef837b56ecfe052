// Backend stand-in (replacement for servers that can't be had): a request as an endpoint sees it.
package com.obnovia.backend;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request: method, host (without port), path, query and body.
 * The app posts JSON text (HTTP_Sync.RequestPOST, even with a form content type), form bodies
 * (Volley's getParams, payService) and plain GETs; {@link #param} looks in all three.
 */
public class Request {

    public final String method;
    public final String host;
    public final String path;
    /** Decoded query parameters; the first value wins when a name repeats. */
    public final Map<String, String> query;
    /** The body as UTF-8 text, "" when there is none. */
    public final String body;

    public Request(String method, String host, String path, String rawQuery, String body) {
        this.method = method;
        this.host = host;
        this.path = path;
        this.query = Collections.unmodifiableMap(parseForm(rawQuery));
        this.body = body == null ? "" : body;
    }

    /** The route key of this request: host + path, e.g. "backend.example/find-user". */
    public String key() {
        return host + path;
    }

    /** The body as a JSON object, or null when it is not one. */
    public JSONObject json() {
        String b = body.trim();
        if (!b.startsWith("{"))
            return null;
        try {
            return new JSONObject(b);
        } catch (Exception e) {
            return null;
        }
    }

    /** The body read as application/x-www-form-urlencoded (empty when the body is JSON). */
    public Map<String, String> form() {
        String b = body.trim();
        if (b.startsWith("{") || b.startsWith("["))
            return new LinkedHashMap<>();
        return parseForm(b);
    }

    /** A parameter from the query, else the JSON body, else the form body; null when absent. */
    public String param(String name) {
        String v = query.get(name);
        if (v != null)
            return v;
        JSONObject j = json();
        if (j != null)
            return j.has(name) && !j.isNull(name) ? String.valueOf(j.opt(name)) : null;
        return form().get(name);
    }

    /** Like {@link #param(String)} with a default. */
    public String param(String name, String def) {
        String v = param(name);
        return v != null ? v : def;
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty())
            return out;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            out.putIfAbsent(k, v);
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    @Override
    public String toString() {
        return method + " " + key() + (query.isEmpty() ? "" : "?" + query);
    }
}
