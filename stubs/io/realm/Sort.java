// Stand-in for Realm's runtime: sort direction of queries.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
