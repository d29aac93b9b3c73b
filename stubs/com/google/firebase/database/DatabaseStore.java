/*
 * Part of the Realtime Database stand-in (not a Firebase class): the JSON tree, seeded from
 * <data>/database/ (each <key>.json is the subtree at <key>; folders nest keys), and its writes.
 */
package com.google.firebase.database;

import com.google.firebase.StandInData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DatabaseStore {
    private static Map<String, Object> root = new LinkedHashMap<>();
    private static int loadedGeneration = -1;

    private DatabaseStore() {}

    private static Map<String, Object> root() {
        int gen = StandInData.generation();
        if (gen != loadedGeneration) {
            loadedGeneration = gen;
            root = new LinkedHashMap<>();
            load(new File(StandInData.dataDir(), "database"), root);
        }
        return root;
    }

    @SuppressWarnings("unchecked")
    private static void load(File dir, Map<String, Object> into) {
        File[] files = dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File f : files) {
            String name = f.getName();
            if (f.isDirectory()) {
                Object sub = into.get(name);
                if (!(sub instanceof Map)) {
                    sub = new LinkedHashMap<String, Object>();
                    into.put(name, sub);
                }
                load(f, (Map<String, Object>) sub);
            } else if (name.endsWith(".json")) {
                Object value = normalize(StandInData.readJson(f));
                if (value != null) into.put(name.substring(0, name.length() - 5), value);
            }
        }
    }

    /** Lists become index-keyed maps, as the Realtime Database stores arrays. */
    static Object normalize(Object v) {
        Object n = StandInData.normalize(v);
        if (n instanceof List) {
            Map<String, Object> map = new LinkedHashMap<>();
            List<?> list = (List<?>) n;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) map.put(String.valueOf(i), normalize(list.get(i)));
            }
            return map.isEmpty() ? null : map;
        }
        if (n instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> en : ((Map<?, ?>) n).entrySet()) {
                Object child = normalize(en.getValue());
                if (child != null) map.put(String.valueOf(en.getKey()), child);
            }
            return map.isEmpty() ? null : map;
        }
        return n;
    }

    static String[] split(String path) {
        List<String> parts = new ArrayList<>();
        for (String p : path.split("/")) if (!p.isEmpty()) parts.add(p);
        return parts.toArray(new String[0]);
    }

    /** A copy of the value at path, or null. */
    @SuppressWarnings("unchecked")
    static synchronized Object read(String path) {
        Object v = root();
        for (String p : split(path)) {
            if (!(v instanceof Map)) return null;
            v = ((Map<String, Object>) v).get(p);
        }
        return StandInData.copy(v);
    }

    @SuppressWarnings("unchecked")
    static synchronized void write(String path, Object value) {
        root();
        String[] parts = split(path);
        Object normalized = normalize(value);
        if (parts.length == 0) {
            // A value that is not a map empties the whole tree; the Realtime Database would keep a
            // plain value at the root.
            root = normalized instanceof Map ? (Map<String, Object>) normalized : new LinkedHashMap<>();
        } else {
            List<Map<String, Object>> chain = new ArrayList<>();
            Map<String, Object> node = root();
            for (int i = 0; i < parts.length - 1; i++) {
                chain.add(node);
                Object next = node.get(parts[i]);
                if (!(next instanceof Map)) {
                    next = new LinkedHashMap<String, Object>();
                    node.put(parts[i], next);
                }
                node = (Map<String, Object>) next;
            }
            if (normalized == null) node.remove(parts[parts.length - 1]);
            else node.put(parts[parts.length - 1], normalized);
            // Empty nodes do not exist in the Realtime Database.
            for (int i = chain.size() - 1; i >= 0 && node.isEmpty(); i--) {
                chain.get(i).remove(parts[i]);
                node = chain.get(i);
            }
        }
    }
}
