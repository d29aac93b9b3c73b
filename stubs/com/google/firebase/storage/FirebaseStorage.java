/*
 * Stand-in for Firebase Storage (com.google.firebase:firebase-storage, not served here): the bucket
 * is the folder <data>/storage/ of the stand-in data folder (see the top comment of
 * com.google.firebase.firestore.FirebaseFirestore).
 */
package com.google.firebase.storage;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage();
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    public StorageReference getReference(String location) {
        return getReference().child(location);
    }
}
