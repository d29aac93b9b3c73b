/*
 * Robolectric tests start SplashScreen from a fresh app state and check what it leaves behind: the
 * default.realm file, two flags in the "GlobalPreference" preferences, and definitions that carry
 * their word's mainId. startSplash builds the activity, then alternates idling the main looper
 * with short real sleeps until SplashScreen has started another activity, because its pass
 * finishes off the main thread. firstDefinition opens the default Realm configuration and reads
 * the first definition of a word by wordId. The third test installs the dictionary itself and sets
 * only the first flag, so SplashScreen sees a start that stopped between its two steps.
 */
package com.obvavan.admin.misheeldicandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.eggheadgames.realmassethelper.RealmAssetHelper;
import com.obvavan.admin.misheeldicandroid.model.Definition;
import com.obvavan.admin.misheeldicandroid.model.Word;
import com.obvavan.admin.misheeldicandroid.old.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import io.realm.Realm;

/** SplashScreen's first start installs the dictionary and runs its one-time pass; later starts skip it. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    /**
     * Robolectric gives each test a fresh application, so files and preferences start empty; the
     * first test relies on this when it asserts that default.realm is absent.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts the splash screen and waits for its background pass to open the next screen. */
    static Intent startSplash(Intent intent) throws InterruptedException {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
        Intent next = null;
        // Polls at most 1000 times with 10 ms sleeps, about 10 seconds, before the assertion below
        // fails the test; idling comes first, so a start made from a posted callback is seen in
        // the same round.
        for (int i = 0; i < 1000 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
            if (next == null) Thread.sleep(10);
        }
        assertNotNull("SplashScreen opened nothing", next);
        return next;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("GlobalPreference", Context.MODE_PRIVATE);
    }

    private static Definition firstDefinition(String wordId) {
        Realm.init(RuntimeEnvironment.getApplication());
        Realm realm = Realm.getInstance(RealmUtility.getDefaultConfig());
        // findFirst gives null for an unknown wordId, and then getDefinitions throws, so callers
        // pass only ids that the bundled dictionary holds.
        return realm.where(Word.class).equalTo("wordId", wordId).findFirst().getDefinitions().first();
    }

    @Test
    public void firstStartInstallsDictionaryAndRunsOneTimePass() throws Exception {
        assertFalse(new File(context.getFilesDir(), "default.realm").exists());

        Intent next = startSplash(new Intent(context, SplashScreen.class));

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(prefs().getBoolean("isUpdatedRealmFile", false));
        assertTrue(prefs().getBoolean("isAddedIdToDefitions", false));
        Definition def = firstDefinition("1");
        assertEquals("явах, очих", def.getDefinition());
        assertEquals("1", def.getMainId());
        Realm realm = Realm.getInstance(RealmUtility.getDefaultConfig());
        // No definition may keep an empty mainId after the pass: every word's definitions were
        // given their id, not just the first word's.
        assertEquals(0, realm.where(Definition.class).equalTo("mainId", "").findAll().size());
        assertEquals("2", firstDefinition("2").getMainId());
    }

    @Test
    public void secondStartSkipsThePassAndKeepsTheFile() throws Exception {
        startSplash(new Intent(context, SplashScreen.class));
        Realm realm = Realm.getInstance(RealmUtility.getDefaultConfig());
        // The edit is committed before SplashScreen runs again, so the stored file holds a value
        // the bundled copy does not.
        realm.beginTransaction();
        firstDefinition("3").setDefinition("Сургууль, Школ");
        realm.commitTransaction();

        // If the second start copied the bundled file again, definition 3 would lose the edit and
        // the last assertion would fail.
        Intent next = startSplash(new Intent(context, SplashScreen.class));

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Сургууль, Школ", firstDefinition("3").getDefinition());
    }

    @Test
    public void interruptedSecondPassOnlyAddsMainIds() throws Exception {
        // The bundled dictionary is copied into storage directly and only the first step is marked
        // done, so the next start finds the file installed but the mainIds still missing.
        RealmAssetHelper.getInstance(context).loadDatabaseToStorage("realm", "default", null);
        prefs().edit().putBoolean("isUpdatedRealmFile", true).commit();

        Intent next = startSplash(new Intent(context, SplashScreen.class));

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Even a pass that resumes opens MainActivity with no WORD_ID extra.
        assertFalse(next.hasExtra("WORD_ID"));
        assertTrue(prefs().getBoolean("isAddedIdToDefitions", false));
        Definition def = firstDefinition("4");
        assertEquals("Хөөрхөн, үзэсгэлэнтэй", def.getDefinition());
        assertEquals("4", def.getMainId());
    }
}
