/*
 * Tests start MainActivity with the extras a today-word notification carries, then check both the
 * screen it opens and the WordHistory rows it writes. installDictionary copies the bundled Realm
 * into storage before each test and keeps one Realm instance for queries. open builds
 * MainActivity, idles the main looper, and then drains the started-activity queue until it reaches
 * the word screen or the proverb screen. history reads only the rows flagged as history for one
 * word id.
 */
package com.obvavan.admin.misheeldicandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.eggheadgames.realmassethelper.RealmAssetHelper;
import com.obvavan.admin.misheeldicandroid.model.WordHistory;
import com.obvavan.admin.misheeldicandroid.old.DictionaryActivity;
import com.obvavan.admin.misheeldicandroid.old.ProverbDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import io.realm.Realm;
import io.realm.RealmResults;

/** MainActivity.moveToTodayWord, reached through the extras a notification passes on. */
@RunWith(RobolectricTestRunner.class)
public class TodayWordNotificationTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Realm realm;

    @Before
    public void installDictionary() {
        RealmAssetHelper.getInstance(context).loadDatabaseToStorage("realm", "default", null);
        Realm.init(context);
        realm = Realm.getInstance(RealmUtility.getDefaultConfig());
    }

    /** Opens MainActivity as a notification does and returns the screen it opens for the entry, if any. */
    private Intent open(String id, String type) {
        Intent intent = new Intent(context, MainActivity.class)
                .putExtra("WORD_ID", id).putExtra("WORD_TYPE", type).putExtra("IS_TODAY_WORD", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // MainActivity may start other screens first; each getNextStartedActivity call removes one
        // start, so the loop ends with null once the queue is empty.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            // A start with no component maps to an empty name, which never matches.
            String target = next.getComponent() == null ? "" : next.getComponent().getClassName();
            if (target.equals(DictionaryActivity.class.getName()) || target.equals(ProverbDetailActivity.class.getName())) {
                return next;
            }
        }
        return null;
    }

    private RealmResults<WordHistory> history(String wordId) {
        // A new query runs on every call, so a check made after a later open sees the rows written
        // since.
        return realm.where(WordHistory.class).equalTo("wordId", wordId).equalTo("isHistory", true).findAll();
    }

    @Test
    public void wordWritesOneHistoryRowAndOpensWordScreen() {
        Intent word = open("2", "word");

        assertEquals(DictionaryActivity.class.getName(), word.getComponent().getClassName());
        assertEquals("2", word.getStringExtra("DICTIONARY_ID"));
        assertEquals(1, history("2").size());
        assertEquals("Идэх", history("2").first().getDefinition());

        realm.beginTransaction();
        // Setting the date to the epoch makes a refresh visible: the second open must update this
        // row rather than add one, so the size stays 1 and the time moves past zero.
        history("2").first().setDate(new Date(0));
        realm.commitTransaction();
        open("2", "word");

        assertEquals(1, history("2").size());
        assertTrue(history("2").first().getDate().getTime() > 0);
    }

    @Test
    public void proverbAndIdiomOpenProverbScreen() {
        Intent proverb = open("1", "proverb");
        assertEquals(ProverbDetailActivity.class.getName(), proverb.getComponent().getClassName());
        // The proverb and the idiom share id "1" and differ only by type; each default is the
        // opposite of the expected value, so a missing ISPROVERB extra fails either check.
        assertTrue(proverb.getBooleanExtra("ISPROVERB", false));
        assertEquals("가는 말이 고와야 오는 말이 곱다", proverb.getStringExtra("DICTIONARY_WORD"));

        Intent idiom = open("1", "idiom");
        assertEquals(ProverbDetailActivity.class.getName(), idiom.getComponent().getClassName());
        assertFalse(idiom.getBooleanExtra("ISPROVERB", true));
        assertEquals("발이 넓다", idiom.getStringExtra("DICTIONARY_WORD"));
    }

    @Test
    public void unknownIdOpensNothingAndWritesNothing() {
        // An unknown id opens neither the word screen nor the proverb screen, and no history row
        // appears anywhere in the table.
        assertNull(open("99999", "word"));
        assertNull(open("99999", "proverb"));
        assertEquals(0, realm.where(WordHistory.class).findAll().size());
    }
}
