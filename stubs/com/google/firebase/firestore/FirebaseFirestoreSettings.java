/*
 * Stand-in for Firestore's settings: only the builder members the app calls; the value changes
 * nothing in the in-memory stand-in.
 */
package com.google.firebase.firestore;

public final class FirebaseFirestoreSettings {
    private FirebaseFirestoreSettings() {
    }

    public static final class Builder {
        /**
         * Ignored; in Firestore it chooses Timestamp over Date in snapshots.
         */
        public Builder setTimestampsInSnapshotsEnabled(boolean value) {
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings();
        }
    }
}
