// Backend stand-in (replacement for servers that can't be had): its in-memory store.
package com.obnovia.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Tables of JSON rows, shared by every endpoint of the stand-in. A table is created on first use; if
 * stubs/backend/seed/NAME.json exists (a JSON array of objects) the table starts with its rows.
 * {@link #reset()} empties everything, so the next use of a table starts from its seed again.
 */
public class Store {

    private final Map<String, List<JSONObject>> tables = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1);

    /** The live rows of a table (a synchronized list: hold its lock while iterating). */
    public List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, n -> Collections.synchronizedList(seedRows(n)));
    }

    /** A copy of the rows of a table, safe to iterate. */
    public List<JSONObject> all(String name) {
        List<JSONObject> t = table(name);
        synchronized (t) {
            return new ArrayList<>(t);
        }
    }

    /** Adds a row; a row without "id" gets a new one (a number as text). Returns the row. */
    public JSONObject insert(String name, JSONObject row) {
        try {
            if (!row.has("id"))
                row.put("id", String.valueOf(ids.getAndIncrement()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        table(name).add(row);
        return row;
    }

    /** A new id, unique in this store. */
    public String nextId() {
        return String.valueOf(ids.getAndIncrement());
    }

    /** The rows whose field, read as text, equals value's text. */
    public List<JSONObject> where(String name, String field, Object value) {
        List<JSONObject> out = new ArrayList<>();
        String v = String.valueOf(value);
        for (JSONObject row : all(name))
            if (row.has(field) && v.equals(row.optString(field)))
                out.add(row);
        return out;
    }

    /** The first row whose field equals value, or null. */
    public JSONObject first(String name, String field, Object value) {
        List<JSONObject> rows = where(name, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Removes the rows whose field equals value; returns how many went. */
    public int remove(String name, String field, Object value) {
        List<JSONObject> t = table(name);
        String v = String.valueOf(value);
        int n = 0;
        synchronized (t) {
            for (int i = t.size() - 1; i >= 0; i--) {
                if (t.get(i).has(field) && v.equals(t.get(i).optString(field))) {
                    t.remove(i);
                    n++;
                }
            }
        }
        return n;
    }

    /** Forgets every table; seeded tables come back with their seed on next use. */
    public void reset() {
        tables.clear();
    }

    private static List<JSONObject> seedRows(String name) {
        List<JSONObject> rows = new ArrayList<>();
        File f = BackendStandIn.seedFile(name + ".json");
        if (!f.isFile())
            return rows;
        try {
            JSONArray a = new JSONArray(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < a.length(); i++)
                rows.add(a.getJSONObject(i));
        } catch (IOException | org.json.JSONException e) {
            throw new IllegalStateException("bad seed file " + f, e);
        }
        return rows;
    }
}
