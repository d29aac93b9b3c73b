/*
 * Stand-in for the Realtime Database's DatabaseReference: a path in the stand-in's JSON tree.
 * setValue/updateChildren write it (null removes); single-value listeners get DataSnapshots on the
 * main looper.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StandInData;

import java.util.Map;

public class DatabaseReference {
    final String path;

    DatabaseReference(String path) {
        this.path = String.join("/", DatabaseStore.split(path));
    }

    /**
     * Keys go unchecked; Firebase throws DatabaseException for a path holding '.', '#', '$', '['
     * or ']'.
     */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(path + "/" + pathString);
    }

    public Task<Void> setValue(Object value) {
        return StandInData.task(() -> {
            DatabaseStore.write(path, value);
            return null;
        });
    }

    /** Writes each entry; keys may be paths relative to this reference. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        return StandInData.task(() -> {
            synchronized (DatabaseStore.class) {
                for (Map.Entry<String, Object> en : update.entrySet()) {
                    DatabaseStore.write(path + "/" + en.getKey(), en.getValue());
                }
            }
            return null;
        });
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(this, DatabaseStore.read(path));
        StandInData.post(() -> listener.onDataChange(snapshot));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DatabaseReference && ((DatabaseReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        // Firebase returns the location's full URL instead.
        return "stand-in-database:/" + path;
    }
}
