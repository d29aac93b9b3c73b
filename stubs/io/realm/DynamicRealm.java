// Stand-in for Realm's runtime: the Realm that a migration receives, giving access to the schema
// held by the file being migrated.
package io.realm;

public class DynamicRealm {
    private final RealmStore store;

    DynamicRealm(RealmStore store) {
        this.store = store;
    }

    public RealmSchema getSchema() {
        return new RealmSchema(store);
    }
}
