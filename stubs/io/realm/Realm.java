// Stand-in for Realm's runtime (Realm's native core runs on Android only): a working replacement that
// keeps the objects of the model classes per Realm file, answers queries by field name (RealmQuery),
// keeps writes made in a write transaction and saves them to the file at commit, so that a later
// instance and a later start read them. See RealmStore for the file format. Managed objects are the
// stored instances themselves.
package io.realm;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Realm {
    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    private final RealmStore store;
    private boolean closed;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmStore store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        if (context == null) throw new IllegalArgumentException("Non-null context required.");
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
    }

    private static synchronized Context getApplicationContext() {
        return applicationContext;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        defaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration c = getDefaultConfiguration();
        return getInstance(c != null ? c : new RealmConfiguration.Builder().build());
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        File dir = configuration.getRealmDirectory();
        if (dir == null) {
            Context c = getApplicationContext();
            if (c == null) throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
            dir = c.getFilesDir();
        }
        return new Realm(RealmStore.open(configuration, dir));
    }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    static void checkInTransaction(RealmStore store) {
        if (!store.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        store.reloadIfChanged();
        store.table(clazz);
        return new RealmQuery<>(store, clazz, null);
    }

    // ---- writes -------------------------------------------------------------------------------

    public void beginTransaction() {
        checkOpen();
        if (store.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + store.file);
        }
        store.reloadIfChanged();
        store.lockForWrite();
    }

    public void commitTransaction() {
        checkOpen();
        checkInTransaction(store);
        try {
            store.adoptLinked();
            store.save();
        } finally {
            store.writeLock.unlock();
        }
    }

    /** Drops the changes of the open transaction (the file still holds the last commit). */
    public void cancelTransaction() {
        checkOpen();
        checkInTransaction(store);
        try {
            store.rollback();
        } finally {
            store.writeLock.unlock();
        }
    }

    public boolean isInTransaction() {
        return store.writeLock.isHeldByCurrentThread();
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException e) {
            if (isInTransaction()) cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    /** A new object stored in this Realm, holding its constructor's values ("" / 0 for required ones). */
    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkOpen();
        checkInTransaction(store);
        if (RealmStore.primaryKey(clazz) != null) {
            throw new IllegalArgumentException("'" + clazz.getSimpleName() + "' has a primary key, use"
                    + " 'createObject(Class<E>, Object)' instead.");
        }
        E o = RealmStore.instantiate(clazz);
        RealmStore.fillRequired(o);
        store.add(o);
        return o;
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkOpen();
        checkInTransaction(store);
        java.lang.reflect.Field pk = RealmStore.primaryKey(clazz);
        if (pk == null) throw new IllegalStateException(clazz.getSimpleName() + " has no primary key defined.");
        if (findByPrimaryKey(clazz, pk, primaryKeyValue) != null) {
            throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
        }
        E o = RealmStore.instantiate(clazz);
        RealmStore.set(pk, o, primaryKeyValue);
        RealmStore.fillRequired(o);
        store.add(o);
        return o;
    }

    private Object findByPrimaryKey(Class<?> clazz, java.lang.reflect.Field pk, Object value) {
        for (Object o : store.snapshot(clazz)) {
            Object v = RealmStore.get(pk, o);
            if (v == null ? value == null : v.equals(value)) return o;
        }
        return null;
    }

    /** Stores the object (and the unmanaged objects it links to) and returns it, now managed. */
    public <E extends RealmModel> E copyToRealm(E object) {
        checkOpen();
        checkInTransaction(store);
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        if (store.isManaged(object)) return object;
        java.lang.reflect.Field pk = RealmStore.primaryKey(object.getClass());
        if (pk != null && findByPrimaryKey(object.getClass(), pk, RealmStore.get(pk, object)) != null) {
            throw new IllegalArgumentException("Primary key value already exists: " + RealmStore.get(pk, object));
        }
        RealmStore.fillRequired(object);
        store.add(object);
        return object;
    }

    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects) {
        List<E> out = new ArrayList<>();
        for (E o : objects) out.add(copyToRealm(o));
        return out;
    }

    /** Like copyToRealm, but an object with the same primary key gets the new values instead. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkOpen();
        checkInTransaction(store);
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        java.lang.reflect.Field pk = RealmStore.primaryKey(object.getClass());
        if (pk == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        if (store.isManaged(object)) return object;
        Object existing = findByPrimaryKey(object.getClass(), pk, RealmStore.get(pk, object));
        if (existing == null) return copyToRealm(object);
        for (java.lang.reflect.Field f : RealmStore.fields(object.getClass())) {
            RealmStore.set(f, existing, RealmStore.get(f, object));
        }
        store.adoptLinked();
        return (E) existing;
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> out = new ArrayList<>();
        for (E o : objects) out.add(copyToRealmOrUpdate(o));
        return out;
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkOpen();
        checkInTransaction(store);
        for (Object o : store.snapshot(clazz)) store.remove(o);
    }

    // ---- state --------------------------------------------------------------------------------

    /** The schema version of the file. */
    public long getVersion() {
        checkOpen();
        return store.schemaVersion;
    }

    public void close() {
        if (!closed && store.writeLock.isHeldByCurrentThread()) {
            cancelTransaction();
        }
        closed = true;
    }
}
