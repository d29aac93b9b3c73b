// Stand-in for Realm's runtime: the marker interface of model classes.
package io.realm;

public interface RealmModel {
}
