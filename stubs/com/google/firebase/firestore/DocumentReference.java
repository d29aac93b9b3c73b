/*
 * Stand-in for Firestore's DocumentReference: get, update (dotted field paths; fails for a missing
 * document, as Firestore does), collection and getId, over the stand-in's in-memory documents.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StandInData;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        if (Paths.segments(path) % 2 != 0) {
            throw new IllegalArgumentException("Invalid document reference. Document references must have an even number of segments, but " + path + " has " + Paths.segments(path));
        }
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return Paths.last(path);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + Paths.trim(collectionPath));
    }

    public Task<DocumentSnapshot> get() {
        return StandInData.task(() -> new DocumentSnapshot(this, FirestoreStore.read(path)));
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put(field, value);
        // A trailing name without a value is dropped here; Firestore throws
        // IllegalArgumentException when names and values don't pair up.
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
            fields.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return update(fields);
    }

    @SuppressWarnings("unchecked")
    public Task<Void> update(Map<String, Object> fields) {
        return StandInData.task(() -> {
            synchronized (FirestoreStore.class) {
                Map<String, Object> data = FirestoreStore.read(path);
                // Firestore reports this as a FirebaseFirestoreException with code NOT_FOUND; here
                // it is an IllegalStateException.
                if (data == null) throw new IllegalStateException("NOT_FOUND: No document to update: " + path);
                for (Map.Entry<String, Object> en : fields.entrySet()) {
                    String[] parts = en.getKey().split("\\.");
                    Map<String, Object> target = data;
                    for (int i = 0; i < parts.length - 1; i++) {
                        Object next = target.get(parts[i]);
                        if (!(next instanceof Map)) {
                            next = new LinkedHashMap<String, Object>();
                            target.put(parts[i], next);
                        }
                        target = (Map<String, Object>) next;
                    }
                    target.put(parts[parts.length - 1], StandInData.normalize(en.getValue()));
                }
                FirestoreStore.write(path, data);
            }
            return null;
        });
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentReference && ((DocumentReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "DocumentReference{" + path + "}";
    }
}
