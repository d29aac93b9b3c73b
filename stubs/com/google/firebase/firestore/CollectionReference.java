/*
 * Stand-in for Firestore's CollectionReference: a Query over the collection's documents, plus
 * document(), add(), getId(), getPath() and getParent().
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StandInData;

import java.util.UUID;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
        if (Paths.segments(path) % 2 == 0) {
            throw new IllegalArgumentException("Invalid collection reference. Collection references must have an odd number of segments, but " + path + " has " + Paths.segments(path));
        }
    }

    public String getId() {
        return Paths.last(collectionPath);
    }

    public String getPath() {
        return collectionPath;
    }

    /** The document that holds this sub-collection, or null for a root collection. */
    public DocumentReference getParent() {
        String parent = Paths.parent(collectionPath);
        return parent == null ? null : new DocumentReference(firestore, parent);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, collectionPath + "/" + Paths.trim(documentPath));
    }

    /** A reference with a new random id. */
    public DocumentReference document() {
        return document(UUID.randomUUID().toString().replace("-", "").substring(0, 20));
    }

    public Task<DocumentReference> add(Object data) {
        DocumentReference ref = document();
        return StandInData.task(() -> {
            ref.store(data);
            return ref;
        });
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CollectionReference && ((CollectionReference) o).collectionPath.equals(collectionPath);
    }

    @Override
    public int hashCode() {
        return collectionPath.hashCode();
    }
}
