/*
 * Stand-in for Firestore's CollectionReference: a Query over the collection's documents, plus
 * document(path).
 */
package com.google.firebase.firestore;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
        if (Paths.segments(path) % 2 == 0) {
            throw new IllegalArgumentException("Invalid collection reference. Collection references must have an odd number of segments, but " + path + " has " + Paths.segments(path));
        }
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, collectionPath + "/" + Paths.trim(documentPath));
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
