// Stand-in for Realm's runtime: the classes a Realm file holds, by Realm's class names (the simple
// names of the model classes).
package io.realm;

import java.util.LinkedHashSet;

public class RealmSchema {
    private final RealmStore store;

    RealmSchema(RealmStore store) {
        this.store = store;
    }

    /** The schema of a class, or null when the file does not hold it. */
    public RealmObjectSchema get(String className) {
        synchronized (store) {
            return store.fileSchema.containsKey(className) ? new RealmObjectSchema(store, className) : null;
        }
    }

    public boolean contains(String className) {
        synchronized (store) {
            return store.fileSchema.containsKey(className);
        }
    }

    public RealmObjectSchema create(String className) {
        synchronized (store) {
            if (store.fileSchema.containsKey(className)) {
                throw new IllegalArgumentException("Class already exists: " + className);
            }
            store.fileSchema.put(className, new LinkedHashSet<String>());
            return new RealmObjectSchema(store, className);
        }
    }
}
