// Stand-in for Realm's runtime (Realm's native core runs on Android only): a working replacement that
// keeps the objects of the model classes per Realm file, answers queries by field name (RealmQuery),
// keeps writes made in a write transaction and saves them to the file at commit, so that a later
// instance and a later start read them. See RealmStore for the file format. Managed objects are the
// stored instances themselves; as in Realm, creating or deleting objects needs a write transaction.
package io.realm;

import android.content.Context;

import java.io.File;

public class Realm {
    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    private final RealmStore store;
    private boolean closed;

    private Realm(RealmStore store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /** Opens the configuration's file in the files folder of the context given to init. */
    public static Realm getInstance(RealmConfiguration configuration) {
        Context c;
        synchronized (Realm.class) {
            c = applicationContext;
        }
        if (c == null) throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        // Each call makes a new Realm object here, unlike Realm, which hands back its cached,
        // reference-counted instance for the same thread and configuration.
        return new Realm(RealmStore.open(configuration, c.getFilesDir()));
    }

    /**
     * Only the closed flag is checked here, unlike Realm, which also throws when an instance is
     * used from a thread other than the one that opened it.
     */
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
        return new RealmQuery<>(store, clazz);
    }

    /** Waits while another thread writes to the same file, as Realm does. */
    public void beginTransaction() {
        checkOpen();
        if (store.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + store.file);
        }
        store.reloadIfChanged();
        store.lockForWrite();
    }

    /** Keeps the transaction's writes: objects newly linked from stored ones join the store, and the file is saved. */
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

    /** A new object stored in this Realm, holding its constructor's values ("" / 0 / false for required ones). */
    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkOpen();
        checkInTransaction(store);
        if (RealmStore.hasPrimaryKey(clazz)) {
            throw new IllegalArgumentException("'" + clazz.getSimpleName() + "' has a primary key, use"
                    + " 'createObject(Class<E>, Object)' instead.");
        }
        E o = RealmStore.instantiate(clazz);
        RealmStore.fillRequired(o);
        store.add(o);
        return o;
    }

    /** The schema version of the file. */
    public long getVersion() {
        checkOpen();
        return store.schemaVersion;
    }

    /**
     * Only this object is marked closed, unlike Realm, which counts the opened instances and
     * closes the file when the last one on the thread is closed.
     */
    public void close() {
        closed = true;
    }
}
