/*
 * Stand-in for the Realtime Database's DataSnapshot: a copy of the value at one path. Children
 * come in key order (integer keys first, numerically, then the others), as the database orders
 * them; a node whose keys are 0..n-1 reads back as a List.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    @SuppressWarnings("unchecked")
    public DataSnapshot child(String path) {
        Object v = value;
        for (String p : DatabaseStore.split(path)) {
            v = v instanceof Map ? ((Map<String, Object>) v).get(p) : null;
        }
        return new DataSnapshot(ref.child(path), v);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (String key : sortedKeys()) children.add(child(key));
        return children;
    }

    private List<String> sortedKeys() {
        if (!(value instanceof Map)) return Collections.emptyList();
        List<String> keys = new ArrayList<>();
        for (Object k : ((Map<?, ?>) value).keySet()) keys.add((String) k);
        keys.sort((a, b) -> {
            Integer ia = asInt(a), ib = asInt(b);
            if (ia != null && ib != null) return Integer.compare(ia, ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        });
        return keys;
    }

    private static Integer asInt(String key) {
        try {
            return Integer.parseInt(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Object getValue() {
        return plain(value);
    }

    @SuppressWarnings("unchecked")
    private static Object plain(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> map = (Map<String, Object>) v;
        // Only keys exactly 0..size-1 give a List; Firebase also gives one, with nulls in the
        // gaps, when more than half the keys up to the largest are present.
        boolean array = true;
        for (int i = 0; i < map.size(); i++) if (!map.containsKey(String.valueOf(i))) array = false;
        if (array) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < map.size(); i++) list.add(plain(map.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> out = new java.util.LinkedHashMap<>();
        for (Map.Entry<String, Object> en : map.entrySet()) out.put(en.getKey(), plain(en.getValue()));
        return out;
    }

    @Override
    public String toString() {
        return "DataSnapshot { ref = " + ref + ", value = " + value + " }";
    }
}
