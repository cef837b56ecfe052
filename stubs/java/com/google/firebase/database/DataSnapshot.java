// Replacement for the Firebase Realtime Database's DataSnapshot (firebase-database is not served):
// a copy of the value at a path when it was read.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    static Object copy(Object node) {
        if (!(node instanceof Map))
            return node;
        Map<String, Object> map = new TreeMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet())
            map.put(e.getKey(), copy(e.getValue()));
        return map;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    // The children in key order (push keys: the order they were pushed).
    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map)
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet())
                children.add(new DataSnapshot(e.getKey(), e.getValue()));
        return children;
    }

    // The value as an object of the class, its public fields filled from the children of the same
    // name; null when there is no value or it is not an object.
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        if (value == null)
            return null;
        if (valueType.isInstance(value))
            return (T) value;
        if (!(value instanceof Map))
            return null;
        // Only public fields are filled, and non-String values are set as stored. A failed mapping
        // gives null; the real class also uses getters and setters and throws DatabaseException
        // instead.
        try {
            T object = valueType.getDeclaredConstructor().newInstance();
            for (Field f : valueType.getFields()) {
                Object v = ((Map<String, Object>) value).get(f.getName());
                if (v != null)
                    f.set(object, f.getType() == String.class ? String.valueOf(v) : v);
            }
            return object;
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            return null;
        }
    }
}
