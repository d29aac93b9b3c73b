// Stand-in for realm-asset-helper: what loadDatabaseToStorage did.
package com.eggheadgames.realmassethelper;

public enum RealmAssetHelperStatus {
    /** The database was already in storage. */
    IGNORED,
    /** The bundled database was copied to storage for the first time. */
    INSTALLED,
    /** A newer bundled database replaced the one in storage. */
    UPDATED
}
