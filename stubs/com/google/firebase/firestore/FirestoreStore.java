/*
 * Part of the Firestore stand-in (not a Firestore class): the in-memory documents, keyed by full
 * path, seeded from <data>/firestore/ (layout in FirebaseFirestore's top comment) and reseeded
 * when StandInData says so.
 */
package com.google.firebase.firestore;

import com.google.firebase.StandInData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class FirestoreStore {
    private static final TreeMap<String, Map<String, Object>> docs = new TreeMap<>();
    private static int loadedGeneration = -1;

    private FirestoreStore() {}

    static synchronized TreeMap<String, Map<String, Object>> docs() {
        int gen = StandInData.generation();
        if (gen != loadedGeneration) {
            loadedGeneration = gen;
            docs.clear();
            File root = new File(StandInData.dataDir(), "firestore");
            load(root, "");
        }
        return docs;
    }

    @SuppressWarnings("unchecked")
    private static void load(File dir, String prefix) {
        File[] files = dir.listFiles();
        if (files == null) return;
        java.util.Arrays.sort(files);
        for (File f : files) {
            String name = f.getName();
            if (f.isDirectory()) {
                load(f, prefix + name + "/");
            } else if (name.endsWith(".json")) {
                String path = prefix + name.substring(0, name.length() - 5);
                Object json = StandInData.readJson(f);
                if (!(json instanceof Map)) continue;
                if (path.split("/").length % 2 == 0) {
                    docs.put(path, (Map<String, Object>) json);
                } else {
                    for (Map.Entry<String, Object> en : ((Map<String, Object>) json).entrySet()) {
                        if (en.getValue() instanceof Map) {
                            docs.put(path + "/" + en.getKey(), (Map<String, Object>) en.getValue());
                        }
                    }
                }
            }
        }
    }

    /** Copy of the document's fields, or null when it does not exist. */
    @SuppressWarnings("unchecked")
    static synchronized Map<String, Object> read(String path) {
        Map<String, Object> d = docs().get(path);
        return d == null ? null : (Map<String, Object>) StandInData.copy(d);
    }

    static synchronized void write(String path, Map<String, Object> data) {
        docs().put(path, data);
    }

    /** Paths of the documents directly in a collection, in id order. */
    static synchronized List<String> children(String collectionPath) {
        List<String> out = new ArrayList<>();
        String prefix = collectionPath + "/";
        for (String p : docs().tailMap(prefix).keySet()) {
            if (!p.startsWith(prefix)) break;
            if (p.indexOf('/', prefix.length()) < 0) out.add(p);
        }
        return out;
    }
}
