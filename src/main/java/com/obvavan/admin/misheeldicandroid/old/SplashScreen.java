/*
 * Shows a splash screen while the app starts up, then hands over to MainActivity. It starts
 * Firebase analytics and crash reporting, reads an optional word id, word type and today's-word
 * flag from the launch intent extras, sets the default Realm configuration and asks
 * RealmAssetHelper to copy the bundled database to storage. A background thread then runs a
 * one-time Realm data update, chosen by two SharedPreferences flags, before it starts MainActivity
 * with any word extras and finishes this activity.
 */
package com.obvavan.admin.misheeldicandroid.old;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.eggheadgames.realmassethelper.IRealmAssetHelperStorageListener;
import com.eggheadgames.realmassethelper.RealmAssetHelper;
import com.eggheadgames.realmassethelper.RealmAssetHelperStatus;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obvavan.admin.misheeldicandroid.MainActivity;
import com.obvavan.admin.misheeldicandroid.R;
import com.obvavan.admin.misheeldicandroid.RealmMigrations;
import com.obvavan.admin.misheeldicandroid.RealmUtility;
import com.obvavan.admin.misheeldicandroid.model.Definition;
import com.obvavan.admin.misheeldicandroid.newSource.widget.OnuiiToast;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

public class SplashScreen extends AppCompatActivity {

    /**
     * Empty by default; MainActivity gets the word extras only when both wordId and wordType are
     * non-empty.
     */
    String wordId = "";
    String wordType = "";
    Boolean isTodayWord = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initializing Firebase
        FirebaseApp.initializeApp(this);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        // Getting params from the intent extras
        Bundle bundle = getIntent().getExtras();

        // Keys are matched with contains, so a key such as "gcm.wordId" also fills wordId, and a
        // later matching key overwrites an earlier value.
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                if (key.contains("wordId")) {
                    wordId = getIntent().getExtras().getString(key);
                } else if (key.contains("wordType")) {
                    wordType = getIntent().getExtras().getString(key);
                } else if (key.contains("isTodayWord")) {
                    isTodayWord = getIntent().getExtras().getBoolean("isTodayWord");
                }
            }
        }

        if (bundle != null) {
            Log.d("SplashScreen", bundle.toString());
        }
        /*
        Realm initialization
        */

        Realm.init(this);
        // Sets the default configuration before any Realm instance is opened, with schema version
        // 1 and RealmMigrations for older files.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .name("default.realm")
                .schemaVersion(1L)
                .migration(new RealmMigrations())
                .build());

        // Copies the bundled database in the "realm" asset folder, named "default", into storage;
        // the listener only logs the result status.
        RealmAssetHelper.getInstance(this).
                loadDatabaseToStorage("realm", "default", new IRealmAssetHelperStorageListener() {
                    @Override
                    public void onLoadedToStorage(String s, RealmAssetHelperStatus realmAssetHelperStatus) {
                        Log.d("Realm Name: ", s);
                        Log.d("Realm Status: ", realmAssetHelperStatus.name());
                    }
                });

        setContentView(R.layout.activity_splash_screen);
        TextView ohooxin = findViewById(R.id.misheel_text);
        Typeface ohooxinFont = Typeface.createFromAsset(getAssets(), "fonts/Noteworthy-Light.ttf");
        ohooxin.setTypeface(ohooxinFont);

        // Copies the field into a final local so the anonymous thread can capture it; the other
        // two values are read from the fields.
        final String wordId = this.wordId;
        // Runs the Realm updates off the UI thread, because they touch every Definition and would
        // block the splash screen.
        Thread thread = new Thread() {
            @Override
            public void run() {
                SharedPreferences pref = getSharedPreferences("GlobalPreference", MODE_PRIVATE);

                Boolean isRealmUpdated = pref.getBoolean("isUpdatedRealmFile", false);
                Boolean isIdAdded = pref.getBoolean("isAddedIdToDefitions", false);

                // A fresh install runs the full update, which also fills mainId, so both flags are
                // set and the id-only pass below is skipped.
                if (!isRealmUpdated) {
                    // Toasts must be shown on the UI thread, so each one is posted from this
                    // worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            OnuiiToast.makeOnuiiText(SplashScreen.this, "Хэрэгтэй файлуудыг анх нэг л удаа татах тул та түр хүлээнэ үү!", Toast.LENGTH_LONG).show();
                        }
                    });
                    updateRealmFile();
                    pref.edit().putBoolean("isUpdatedRealmFile", true).apply();
                    pref.edit().putBoolean("isAddedIdToDefitions", true).apply();
                } else if (!isIdAdded) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            OnuiiToast.makeOnuiiText(SplashScreen.this, "Хэрэгтэй файлуудыг хуулж байгаа тул та түр хүлээнэ үү!", Toast.LENGTH_LONG).show();
                        }
                    });
                    addIdToDefinitions();
                    pref.edit().putBoolean("isAddedIdToDefitions", true).apply();
                }

                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                Log.d("wordId && wordType", wordId + " & " + wordType);
                // If either value is empty, no word extras are sent, and IS_TODAY_WORD is added
                // only when both are present.
                if (!wordId.isEmpty() && !wordType.isEmpty()) {                 // Passing wordId and wordType to MainActivity
                    i.putExtra("WORD_ID", wordId);
                    i.putExtra("WORD_TYPE", wordType);
                    if (isTodayWord) {
                        i.putExtra("IS_TODAY_WORD", true);  // A Boolean that shows whether the word is from word of the day or not
                    }
                }
                // finish removes the splash screen from the back stack, so Back from MainActivity
                // does not return here.
                startActivity(i);
                //Remove activity
                finish();
            }
        };
        thread.start();
    }

    /**
     * Opens its own Realm instance on the calling thread and closes it after committing. In one
     * transaction it lowercases each definition's text, for example "Apple" becomes "apple", and
     * copies the linked main word's id into mainId.
     */
    private void updateRealmFile() {
        Realm.init(this);
        Realm realm = Realm.getInstance(RealmUtility.getDefaultConfig());

        RealmResults<Definition> defs = realm.where(Definition.class).findAll();
        Log.d("started", "migration");
        realm.beginTransaction();
        for (Definition def : defs) {
            def.setDefinition(def.getDefinition().toLowerCase());
            def.setMainId(def.getMainWord().getWordid());
        }
        realm.commitTransaction();
        realm.close();

        Log.d("ended", "migration");
    }

    /**
     * Runs the same single transaction as updateRealmFile but only sets mainId from the main
     * word's id, leaving the text unchanged.
     */
    private void addIdToDefinitions() {
        Realm.init(this);
        Realm realm = Realm.getInstance(RealmUtility.getDefaultConfig());

        RealmResults<Definition> defs = realm.where(Definition.class).findAll();
        Log.d("started", "update");
        realm.beginTransaction();
        for (Definition def : defs) {
            def.setMainId(def.getMainWord().getWordid());
        }
        realm.commitTransaction();
        realm.close();

        Log.d("ended", "update");
    }

}
