/*
 * Checks the search screen's history and saved lists, and the full-list screen, against
 * WordHistory rows that setUp writes into the copied dictionary Realm. Two history rows and one
 * saved row get increasing dates. The tests can then check that history shows newest first, that a
 * tap opens the dictionary entry by word id, and that a delete removes only the saved row. Rows
 * are fetched through SearchTestSupport.row, which forces a layout pass, and idle() runs posted
 * main-looper work before each check.
 */
package com.obvavan.admin.misheeldicandroid;

import static com.obvavan.admin.misheeldicandroid.SearchTestSupport.idle;
import static com.obvavan.admin.misheeldicandroid.SearchTestSupport.row;
import static com.obvavan.admin.misheeldicandroid.SearchTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvavan.admin.misheeldicandroid.model.WordHistory;
import com.obvavan.admin.misheeldicandroid.newSource.SearchWordActivity;
import com.obvavan.admin.misheeldicandroid.old.DictionaryActivity;
import com.obvavan.admin.misheeldicandroid.old.WordHistoryActivity;

import io.realm.Realm;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {
    /**
     * The Realm opened on the copied dictionary; the tests write rows through it and read it back
     * to see what a delete removed.
     */
    private Realm realm;

    @Before
    public void setUp() throws Exception {
        realm = SearchTestSupport.dictionary();
        // All three rows are created in one transaction, because Realm's createObject only works
        // inside a write transaction.
        realm.beginTransaction();
        // Rows "1" and "3" are history (true) at times 1000 and 2000, and row "4" is saved (false)
        // at 3000. The history list therefore holds two items, "3" first and then "1".
        add("1", "가다", "Явах, очих", true, 1000);
        add("3", "학교", "Сургууль", true, 2000);
        add("4", "예쁘다", "Хөөрхөн, үзэсгэлэнтэй", false, 3000);
        realm.commitTransaction();
    }

    /**
     * Must be called inside an open transaction; every row gets index "0", and time is
     * milliseconds since the epoch.
     */
    private void add(String id, String word, String definition, boolean history, long time) {
        WordHistory h = realm.createObject(WordHistory.class);
        h.setWordId(id);
        h.setIndex("0");
        h.setWord(word);
        h.setDefinition(definition);
        h.setHistory(history);
        h.setDate(new Date(time));
    }

    /**
     * List rows render their title as "word - definition", which is the form the assertions
     * compare against.
     */
    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void searchShowsHistoryNewestFirstAndSavedWordsWhichDeleteRemoves() {
        SearchWordActivity activity = Robolectric.buildActivity(SearchWordActivity.class).setup().get();
        idle();
        RecyclerView history = activity.findViewById(R.id.searchHistoryContainer).findViewById(R.id.recycler_thanks);
        // Only the two history rows count here; saved row "4" belongs to the other tab.
        assertEquals(2, history.getAdapter().getItemCount());
        // Position 0 is word "3" because its date, 2000, is later than row "1"'s 1000.
        assertEquals("학교 - Сургууль", title(row(history, 0)));

        // Position 1 is word "1", so the started DictionaryActivity intent carries "1" as
        // DICTIONARY_ID.
        row(history, 1).performClick();
        idle();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(DictionaryActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("DICTIONARY_ID"));

        activity.findViewById(R.id.searchSavedTab).performClick();
        // Both tabs use the id recycler_thanks for their list, so each list is looked up inside
        // its own container.
        RecyclerView saved = activity.findViewById(R.id.searchSavedContainer).findViewById(R.id.recycler_thanks);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchSavedContainer).getVisibility());
        View savedRow = row(saved, 0);
        assertEquals("예쁘다 - Хөөрхөн, үзэсгэлэнтэй", title(savedRow));
        savedRow.findViewById(R.id.deleteButton).performClick();
        idle();
        // The delete removes saved row "4" from Realm and from the adapter, while history row "3"
        // stays.
        assertEquals(0, rows(realm, "4", false).size());
        assertEquals(1, rows(realm, "3", true).size());
        assertEquals(0, saved.getAdapter().getItemCount());
    }

    @Test
    public void wordHistoryActivityListsTheSavedWordsAndDeletesOne() {
        // IS_HISTORY false asks the screen for the saved list rather than the history.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WordHistoryActivity.class).putExtra("IS_HISTORY", false);
        WordHistoryActivity activity = Robolectric.buildActivity(WordHistoryActivity.class, intent).setup().get();
        idle();
        // wordHistoryListView may be the RecyclerView itself or contain one, so it is searched.
        RecyclerView list = findRecycler(activity.findViewById(R.id.wordHistoryListView));
        assertEquals("예쁘다 - Хөөрхөн, үзэсгэлэнтэй", title(row(list, 0)));
        row(list, 0).findViewById(R.id.delete_button).performClick();
        idle();
        assertEquals(0, rows(realm, "4", false).size());
        // Only the two history rows remain.
        assertEquals(2, realm.where(WordHistory.class).findAll().size());
    }

    /**
     * Depth-first search that returns the first RecyclerView at or under view, or null if there is
     * none.
     */
    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecycler(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
