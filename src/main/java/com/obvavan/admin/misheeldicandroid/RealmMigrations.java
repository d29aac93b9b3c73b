/*
 * Upgrades an older dictionary file to the schema the app opens it with. It adds one field and one
 * class, each only when missing.
 */
package com.obvavan.admin.misheeldicandroid;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Date;

/**
 * Schema 0 (the bundled dictionary) to 1: definitions get the required mainId, which SplashScreen
 * then fills from each definition's main word, and translation history gets its class.
 */
public class RealmMigrations implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
        // Only version 0 has a step; a file already at version 1 passes through unchanged.
        if (oldVersion == 0) {
            RealmObjectSchema definition = schema.get("Definition");
            // These checks skip a file without a Definition class, and one that already has
            // mainId, so the field is never added twice.
            if (definition != null && !definition.hasField("mainId")) {
                definition.addField("mainId", String.class, FieldAttribute.REQUIRED);
            }
            // A file that already has this class keeps its own definition of it.
            if (!schema.contains("TranslationHistory")) {
                schema.create("TranslationHistory")
                        .addField("word", String.class, FieldAttribute.REQUIRED)
                        .addField("translationString", String.class, FieldAttribute.REQUIRED)
                        .addField("date", Date.class, FieldAttribute.REQUIRED);
            }
        }
    }
}
