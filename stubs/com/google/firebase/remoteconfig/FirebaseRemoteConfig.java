/*
 * Stand-in for Firebase Remote Config (pre-v19 API, as the app calls it): fetch() reads the values
 * of <data>/remoteconfig.json ({"key": "value"}); activateFetched() makes them the ones getString
 * returns ("" for an unknown key, as Remote Config does). State resets per Application (per test).
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StandInData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private int generation = -1;
    private Map<String, String> fetched;
    private Map<String, String> active = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    private synchronized void checkGeneration() {
        int gen = StandInData.generation();
        if (gen != generation) {
            generation = gen;
            fetched = null;
            active = new HashMap<>();
            settings = new FirebaseRemoteConfigSettings.Builder().build();
        }
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        checkGeneration();
        this.settings = settings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        checkGeneration();
        return new FirebaseRemoteConfigInfo(settings);
    }

    /**
     * cacheExpirationSeconds is ignored, so every call reads the file again, whereas Remote Config
     * serves its cached values until they expire.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        checkGeneration();
        return StandInData.task(() -> {
            Object json = StandInData.readJson(new File(StandInData.dataDir(), "remoteconfig.json"));
            Map<String, String> values = new HashMap<>();
            if (json instanceof Map) {
                for (Map.Entry<?, ?> en : ((Map<?, ?>) json).entrySet()) {
                    Object v = en.getValue();
                    values.put(String.valueOf(en.getKey()), v instanceof java.util.Date
                            ? StandInData.toJson(v).getAsString() : String.valueOf(v));
                }
            }
            synchronized (this) {
                fetched = values;
            }
            return null;
        });
    }

    /** Makes the last fetched values active; false when there was nothing new to activate. */
    public synchronized boolean activateFetched() {
        checkGeneration();
        if (fetched == null) return false;
        active = fetched;
        fetched = null;
        return true;
    }

    public synchronized String getString(String key) {
        checkGeneration();
        // No in-app defaults exist here, so a key that was never fetched is always empty; Remote
        // Config would fall back to the values given to setDefaults.
        String v = active.get(key);
        return v == null ? "" : v;
    }
}
