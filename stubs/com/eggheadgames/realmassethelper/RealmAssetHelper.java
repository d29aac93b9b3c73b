// Stand-in for realm-asset-helper: copies a bundled Realm file ("<folder>/<name>.realm" in the assets)
// to the app's files folder, where Realm opens "<name>.realm". It copies once (remembered in shared
// preferences, and again if the file is gone) and tells the listener whether it installed the file or
// left it.
package com.eggheadgames.realmassethelper;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RealmAssetHelper {
    private final Context context;

    private RealmAssetHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static RealmAssetHelper getInstance(Context context) {
        return new RealmAssetHelper(context);
    }

    public void loadDatabaseToStorage(String databaseFolder, String databaseName, IRealmAssetHelperStorageListener listener) {
        String realmName = databaseName + ".realm";
        String asset = databaseFolder + "/" + realmName;
        SharedPreferences prefs = context.getSharedPreferences("com.eggheadgames.realmassethelper", Context.MODE_PRIVATE);
        File target = new File(context.getFilesDir(), realmName);
        RealmAssetHelperStatus status = RealmAssetHelperStatus.IGNORED;
        if (!prefs.getBoolean(databaseName, false) || !target.exists()) {
            copy(asset, target);
            prefs.edit().putBoolean(databaseName, true).commit();
            status = RealmAssetHelperStatus.INSTALLED;
        }
        if (listener != null) {
            listener.onLoadedToStorage(realmName, status);
        }
    }

    private void copy(String asset, File target) {
        File tmp = new File(target.getPath() + ".copy");
        target.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(asset); OutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new RuntimeException("An asset for requested database doesn't exist: " + asset, e);
        }
        if (!tmp.renameTo(target)) {
            throw new RuntimeException("Could not copy " + asset + " to " + target);
        }
    }
}
