// Stand-in for Realm's runtime: base class of the model classes. A managed object is the stored
// instance itself, so setting its fields inside a write transaction changes the Realm.
package io.realm;

public abstract class RealmObject implements RealmModel {
    transient RealmStore store;
}
