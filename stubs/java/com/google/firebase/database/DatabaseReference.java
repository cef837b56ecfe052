// Replacement for the Firebase Realtime Database's DatabaseReference (firebase-database is not
// served): a path in the replacement's tree; push keys sort in the order they were made.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

public class DatabaseReference {

    private static final AtomicLong pushes = new AtomicLong();

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/"))
            if (!key.isEmpty())
                keys.add(key);
        return keys;
    }

    public DatabaseReference child(String pathString) {
        List<String> keys = new ArrayList<>(path);
        keys.addAll(split(pathString));
        return new DatabaseReference(database, keys);
    }

    // A new child whose key sorts after every key pushed before it.
    public DatabaseReference push() {
        // Keys here are a dash, 13 millisecond digits and a 6-digit counter, not the real
        // 20-character push ids.
        return child(String.format("-%013d%06d", System.currentTimeMillis(), pushes.incrementAndGet() % 1000000));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    // Writes a value (text, number, boolean, map or an object's public fields); null removes it.
    public Task<Void> setValue(Object value) {
        // Writing the root throws here; the real database allows it.
        if (path.isEmpty())
            throw new IllegalArgumentException("cannot write the root");
        database.write(path, toTree(value));
        // Completes at once; the real task completes when the server confirms the write.
        return Tasks.forResult(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener);
        return listener;
    }

    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean)
            return value;
        Map<String, Object> map = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
                if (e.getValue() != null)
                    map.put(String.valueOf(e.getKey()), toTree(e.getValue()));
            return map;
        }
        if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++)
                if (list.get(i) != null)
                    map.put(String.valueOf(i), toTree(list.get(i)));
            return map;
        }
        // Only public non-static fields are written; the real class also reads getters.
        try {
            for (Field f : value.getClass().getFields())
                if (!Modifier.isStatic(f.getModifiers()) && f.get(value) != null)
                    map.put(f.getName(), toTree(f.get(value)));
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
        return map;
    }

    @Override
    public String toString() {
        return "obnovia-db:/" + String.join("/", path.toArray(new String[0]));
    }
}
