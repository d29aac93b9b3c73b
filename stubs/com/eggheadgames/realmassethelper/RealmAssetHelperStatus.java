// Stand-in for realm-asset-helper: what loadDatabaseToStorage did.
package com.eggheadgames.realmassethelper;

public enum RealmAssetHelperStatus {
    IGNORED,
    INSTALLED,
    UPDATED
}
