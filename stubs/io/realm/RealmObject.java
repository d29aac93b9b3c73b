// Stand-in for Realm's runtime: base class of the model classes. A managed object is the stored
// instance itself, so setting its fields inside a write transaction changes the Realm.
package io.realm;

public abstract class RealmObject implements RealmModel {
    transient RealmStore store;
    transient boolean deleted;

    public final boolean isManaged() {
        return store != null;
    }

    public final boolean isValid() {
        return !deleted;
    }

    /** Deletes this object from its Realm; needs a write transaction. */
    public final void deleteFromRealm() {
        deleteFromRealm(this);
    }

    public static boolean isManaged(RealmModel object) {
        return object instanceof RealmObject && ((RealmObject) object).store != null;
    }

    public static boolean isValid(RealmModel object) {
        return !(object instanceof RealmObject) || !((RealmObject) object).deleted;
    }

    public static void deleteFromRealm(RealmModel object) {
        if (!(object instanceof RealmObject) || ((RealmObject) object).store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        RealmStore s = ((RealmObject) object).store;
        Realm.checkInTransaction(s);
        s.remove(object);
    }
}
