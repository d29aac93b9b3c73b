/*
 * Stand-in for Firestore (com.google.firebase:firebase-firestore, not served here): the members the
 * app calls, over documents kept in memory. Reads and writes complete real gms Tasks on the main
 * looper. Seed data is reloaded (and earlier writes dropped) when the Application changes, i.e.
 * per Robolectric test.
 *
 * Data folder (system property "stubs.data", default "stubs/data"), shared by all stand-ins:
 *   firestore/<path>.json  a Firestore document when <path> has an even number of segments
 *                          (firestore/Dictionary/quotes.json = document Dictionary/quotes: an object
 *                          of fields); a whole collection when odd (firestore/Tube.json or
 *                          firestore/Tube/cat1/Videos.json: an object {docId: {fields}}).
 *                          Integers load as Long, decimals as Double, strings such as
 *                          "2020-05-01T10:00:00Z" as timestamps (java.util.Date).
 *   storage/<path>         Firebase Storage files (FirebaseStorage.getReference().child(<path>)).
 *   database/<key>.json    Realtime Database: the subtree at <key> (folders nest keys), e.g.
 *                          database/topSearch.json, database/user-info.json.
 *   remoteconfig.json      Remote Config: {"key": "string value"}.
 *   facebook/profile.json  the Facebook login stand-in's profile {id, name, email};
 *   facebook/picture.png   its profile picture.
 */
package com.google.firebase.firestore;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public FirebaseFirestoreSettings getFirestoreSettings() {
        return settings;
    }

    /**
     * Accepted at any time; Firestore throws IllegalStateException once the instance has been
     * used.
     */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        this.settings = settings;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, Paths.trim(collectionPath));
    }

}
