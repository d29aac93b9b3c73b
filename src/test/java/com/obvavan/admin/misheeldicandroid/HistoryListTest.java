/*
 * Drives the word-history list and the translation-history list against the app's Realm database.
 * seed copies the bundled database into storage and then adds three WordHistory rows with rising
 * dates, two of them flagged as history. The helpers find the first RecyclerView in the window by
 * depth-first search and force a layout, because rows only exist as children once the list has
 * been laid out. The tests check newest-first order, filtering through the search field, turning
 * selected rows into a flashcard deck, and reopening a saved translation in MainActivity.
 */
package com.obvavan.admin.misheeldicandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eggheadgames.realmassethelper.RealmAssetHelper;
import com.obvavan.admin.misheeldicandroid.LessonItems.Flashcard.Flashcard;
import com.obvavan.admin.misheeldicandroid.LessonItems.Flashcard.FlashcardsActivity;
import com.obvavan.admin.misheeldicandroid.model.TranslationHistory;
import com.obvavan.admin.misheeldicandroid.model.WordHistory;
import com.obvavan.admin.misheeldicandroid.old.TranslationHistoryActivity;
import com.obvavan.admin.misheeldicandroid.old.WordHistoryActivity;
import com.obvavan.admin.misheeldicandroid.old.WordItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.realm.Realm;

/** WordHistoryActivity (history: order, search, flashcards) and TranslationHistoryActivity over the Realm file. */
@RunWith(RobolectricTestRunner.class)
public class HistoryListTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Realm realm;

    @Before
    public void seed() {
        // Copies the database from the "realm" asset folder into storage under the name "default"
        // before Realm opens it, so dictionary entries such as the second meaning of 가다 can be
        // read; the copy must come before getInstance.
        RealmAssetHelper.getInstance(context).loadDatabaseToStorage("realm", "default", null);
        Realm.init(context);
        realm = Realm.getInstance(RealmUtility.getDefaultConfig());
        realm.beginTransaction();
        // Each row holds wordId, word, definition and history flag; 예쁘다 is flagged false, so it
        // stays out of the history list.
        String[][] rows = {{"1", "가다", "Явах, очих", "true"}, {"3", "학교", "Сургууль", "true"}, {"4", "예쁘다", "Хөөрхөн", "false"}};
        for (int i = 0; i < rows.length; i++) {
            WordHistory h = realm.createObject(WordHistory.class);
            h.setWordId(rows[i][0]);
            h.setWord(rows[i][1]);
            h.setDefinition(rows[i][2]);
            h.setHistory(Boolean.valueOf(rows[i][3]));
            // Dates are 0, 1000 and 2000 ms by index, which makes 학교 (index 1) newer than 가다
            // (index 0).
            h.setDate(new Date(1000L * i));
        }
        realm.commitTransaction();
    }

    private static RecyclerView list(Activity a) {
        return find(a.getWindow().getDecorView(), RecyclerView.class);
    }

    /**
     * Returns the view itself when it matches, otherwise the first match among its children
     * searched depth-first in order, or null when there is none; the loop condition doubles as the
     * ViewGroup check, so a leaf view skips the loop.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The titles of the rows shown, in order (the footer has none). */
    private static List<String> titles(Activity activity) {
        // Idling first lets pending adapter updates, such as a refilter after a text change, land
        // before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = list(activity);
        // Rows are only bound during layout, so the list is measured and laid out at 480 by 4000
        // pixels, tall enough for every seeded row; only WordItemView children count, which skips
        // the footer.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 4000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (rv.getChildAt(i) instanceof WordItemView) {
                titles.add(((TextView) rv.getChildAt(i).findViewById(R.id.title)).getText().toString());
            }
        }
        return titles;
    }

    private WordHistoryActivity startWordHistory(boolean isHistory) {
        Intent intent = new Intent(context, WordHistoryActivity.class).putExtra("IS_HISTORY", isHistory);
        return Robolectric.buildActivity(WordHistoryActivity.class, intent).setup().get();
    }

    @Test
    public void listsHistoryNewestFirstAndSearchesIt() {
        WordHistoryActivity history = startWordHistory(true);
        // 학교 comes before 가다 because the list is newest first.
        assertEquals(List.of("학교 - Сургууль", "가다 - Явах, очих"), titles(history));

        // Typing "가" keeps 가다 and drops 학교.
        find(history.getWindow().getDecorView(), EditText.class).setText("가");
        assertEquals(List.of("가다 - Явах, очих"), titles(history));
    }

    @Test
    public void selectedRowsBecomeFlashcards() {
        WordHistoryActivity history = startWordHistory(true);
        // titles is called for its side effect alone, idling and laying out the list so that rows
        // exist as children before selection mode starts and again before the clicks.
        titles(history);
        shadowOf(history).clickMenuItem(R.id.action_selection);
        titles(history);
        // In display order, children 0 and 1 are 학교 and 가다, so both get selected.
        list(history).getChildAt(0).performClick();
        list(history).getChildAt(1).performClick();
        shadowOf(history).clickMenuItem(R.id.action_study_basic);

        Intent deck = shadowOf(history).getNextStartedActivity();
        assertEquals(FlashcardsActivity.class.getName(), deck.getComponent().getClassName());
        Bundle data = deck.getBundleExtra("Data");
        @SuppressWarnings("unchecked")
        ArrayList<Flashcard> cards = (ArrayList<Flashcard>) data.getSerializable("objects");
        // The cards keep the list order, and 가다's back text joins every dictionary definition with
        // ", " rather than using the single definition stored in its history row.
        assertEquals(2, cards.size());
        assertEquals("학교", cards.get(0).getFrontText());
        assertEquals("Сургууль", cards.get(0).getBackText());
        // 가다 has two definitions in the dictionary: "Явах, очих" and "Өнгөрөх (цаг)".
        assertEquals("Явах, очих, Өнгөрөх (цаг)", cards.get(1).getBackText());
        // The deck title counts the selected words.
        assertEquals("Сонгосон 2 үгс", data.getString("title"));
    }

    @Test
    public void translationHistoryListsNewestFirstAndReopensText() {
        realm.beginTransaction();
        // Dates are 1000 and 2000 ms, so translation 2 is the newer and is listed first; the rows
        // show the translation strings.
        for (int i = 1; i <= 2; i++) {
            TranslationHistory t = realm.createObject(TranslationHistory.class);
            t.setWord("문장 " + i);
            t.setTranslationString("Өгүүлбэр " + i);
            t.setDate(new Date(i * 1000L));
        }
        realm.commitTransaction();

        TranslationHistoryActivity activity = Robolectric.buildActivity(TranslationHistoryActivity.class).setup().get();
        assertEquals(List.of("Өгүүлбэр 2", "Өгүүлбэр 1"), titles(activity));

        // Child 1 is the older translation, and tapping it sends its text to MainActivity as the
        // translationHistory extra.
        list(activity).getChildAt(1).performClick();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Өгүүлбэр 1", main.getStringExtra("translationHistory"));
    }
}
