// Stand-in for realm-asset-helper: told the outcome of loadDatabaseToStorage.
package com.eggheadgames.realmassethelper;

public interface IRealmAssetHelperStorageListener {
    void onLoadedToStorage(String realmDbName, RealmAssetHelperStatus status);
}
