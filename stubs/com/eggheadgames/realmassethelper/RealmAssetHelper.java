// Stand-in for realm-asset-helper: copies a bundled Realm file from the assets ("<folder>/<name>.realm",
// or the highest "<folder>/<name>_<N>.realm") to the app's files folder, where Realm opens
// "<name>.realm". It copies once per bundled version (kept in shared preferences) and tells the
// listener whether it installed, updated or left the file.
package com.eggheadgames.realmassethelper;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RealmAssetHelper {
    private static final String PREFS = "com.eggheadgames.realmassethelper";

    private final Context context;

    private RealmAssetHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static RealmAssetHelper getInstance(Context context) {
        return new RealmAssetHelper(context);
    }

    public void loadDatabaseToStorage(String databaseFolder, String databaseName, IRealmAssetHelperStorageListener listener) {
        String realmName = databaseName + ".realm";
        String asset = null;
        int assetVersion = 0;
        try {
            String[] names = context.getAssets().list(databaseFolder);
            for (String n : names == null ? new String[0] : names) {
                if (n.equals(realmName) && asset == null) {
                    asset = n;
                } else if (n.startsWith(databaseName + "_") && n.endsWith(".realm")) {
                    try {
                        int v = Integer.parseInt(n.substring(databaseName.length() + 1, n.length() - 6));
                        if (v >= assetVersion) {
                            assetVersion = v;
                            asset = n;
                        }
                    } catch (NumberFormatException ignored) {
                        // not a versioned copy of this database
                    }
                }
            }
        } catch (IOException e) {
            asset = null;
        }
        if (asset == null) {
            throw new RuntimeException("An asset for requested database doesn't exist");
        }

        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = databaseName + "_version";
        File target = new File(context.getFilesDir(), realmName);
        RealmAssetHelperStatus status;
        if (!prefs.contains(key) || !target.exists()) {
            status = RealmAssetHelperStatus.INSTALLED;
        } else if (prefs.getInt(key, 0) < assetVersion) {
            status = RealmAssetHelperStatus.UPDATED;
        } else {
            status = RealmAssetHelperStatus.IGNORED;
        }
        if (status != RealmAssetHelperStatus.IGNORED) {
            copy(databaseFolder + "/" + asset, target);
            prefs.edit().putInt(key, assetVersion).commit();
        }
        if (listener != null) {
            listener.onLoadedToStorage(realmName, status);
        }
    }

    private void copy(String assetPath, File target) {
        File tmp = new File(target.getPath() + ".copy");
        target.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(assetPath); OutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new RuntimeException("Could not copy " + assetPath, e);
        }
        if (!tmp.renameTo(target)) {
            throw new RuntimeException("Could not copy " + assetPath + " to " + target);
        }
    }
}
