/*
 * Builds the one Realm configuration that every screen passes to Realm.getInstance.
 */
package com.obvavan.admin.misheeldicandroid;

import io.realm.RealmConfiguration;

/**
 * The configuration of the app's Realm file, the same one SplashScreen sets as default: the
 * dictionary copied from assets as "default.realm", schema version 1, with RealmMigrations.
 */
public class RealmUtility {
    public static RealmConfiguration getDefaultConfig() {
        return new RealmConfiguration.Builder()
                .name("default.realm")
                .schemaVersion(1L)
                .migration(new RealmMigrations())
                .build();
    }
}
