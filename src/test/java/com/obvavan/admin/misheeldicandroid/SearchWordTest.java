/*
 * Drives the search screen by typing into its edit text, then checks which result lists fill, what
 * a tapped result starts, and how many history rows a tap leaves. setUp copies the dictionary and
 * builds a fresh activity for each test. type() sets the query, runs the main looper so the
 * search's posted work completes, and returns the list asked for. tap() clicks a row and returns
 * the next started intent. The expected ids come from the bundled dictionary data.
 */
package com.obvavan.admin.misheeldicandroid;

import static com.obvavan.admin.misheeldicandroid.SearchTestSupport.idle;
import static com.obvavan.admin.misheeldicandroid.SearchTestSupport.row;
import static com.obvavan.admin.misheeldicandroid.SearchTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvavan.admin.misheeldicandroid.newSource.SearchWordActivity;
import com.obvavan.admin.misheeldicandroid.old.DictionaryActivity;
import com.obvavan.admin.misheeldicandroid.old.ProverbDetailActivity;
import com.obvavan.admin.misheeldicandroid.old.WordHistoryActivity;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchWordTest {
    private Realm realm;
    private SearchWordActivity activity;

    @Before
    public void setUp() throws Exception {
        realm = SearchTestSupport.dictionary();
        activity = Robolectric.buildActivity(SearchWordActivity.class).setup().get();
    }

    /**
     * setText triggers the screen's search, and listId lets a test pick the word, idiom,
     * definition or proverb list.
     */
    private RecyclerView type(String query, int listId) {
        ((EditText) activity.findViewById(R.id.searchWordEditText)).setText(query);
        idle();
        return activity.findViewById(listId);
    }

    private Intent tap(View row) {
        row.performClick();
        idle();
        // getNextStartedActivity takes the intent off the queue, so each tap's call returns only
        // that tap's intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void typingListsWordsAndIdiomsAndAWordTapWritesOneHistoryRow() {
        // This query matches both an idiom starting with it and the headword itself, so both lists
        // are filled.
        RecyclerView idioms = type("크다", R.id.searchIdiomList);
        assertTrue(((TextView) row(idioms, 0).findViewById(R.id.title)).getText().toString().startsWith("손이 크다"));
        RecyclerView words = activity.findViewById(R.id.searchWordList);
        assertTrue(((TextView) row(words, 0).findViewById(R.id.title)).getText().toString().startsWith("크다 - Том"));
        // While results show, the history panel is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.searchHistoryPanel).getVisibility());

        Intent word = tap(row(words, 0));
        assertEquals(DictionaryActivity.class.getName(), word.getComponent().getClassName());
        assertEquals("30", word.getStringExtra("DICTIONARY_ID"));
        // A second tap on the same word must not add another row, so id "30" still has exactly one
        // history row.
        tap(row(words, 0));
        assertEquals(1, rows(realm, "30", true).size());
    }

    @Test
    public void aDefinitionTapTwiceKeepsOneHistoryRowAndOpensThatDefinition() {
        // This query is matched against definition text, so the hit lands in the definition list
        // rather than the word list.
        RecyclerView defs = type("(ЭМ", R.id.searchDefList);
        assertTrue(((TextView) row(defs, 0).findViewById(R.id.title)).getText().toString().endsWith("먹다"));
        Intent first = tap(row(defs, 0));
        tap(row(defs, 0));
        // DEFINITION_INDEX tells which definition of word "2" matched; the default of -1 makes a
        // missing extra fail.
        assertEquals(1, first.getIntExtra("DEFINITION_INDEX", -1));
        assertEquals(1, rows(realm, "2", true).size());
    }

    @Test
    public void aProverbTapOpensTheProverbScreen() {
        Intent intent = tap(row(type("가는 말", R.id.searchProverbList), 0));
        assertEquals(ProverbDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("DICTIONARY_ID"));
        // A proverb opens ProverbDetailActivity, not DictionaryActivity, and sets ISPROVERB; the
        // default false makes a missing extra fail.
        assertTrue(intent.getBooleanExtra("ISPROVERB", false));
    }

    @Test
    public void anUnknownQueryShowsNoResult() {
        type("zzzz", R.id.searchWordList);
        // With no match, the no-result view replaces the word list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchNoResult).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.searchWordList).getVisibility());
    }

    @Test
    public void theGrammarExtraIsTheFirstQuery() {
        // The defaultGrammar extra is used as the first query, so the word list fills without any
        // typing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchWordActivity.class).putExtra("defaultGrammar", "-아요");
        SearchWordActivity fromGrammar = Robolectric.buildActivity(SearchWordActivity.class, intent).setup().get();
        idle();
        RecyclerView words = fromGrammar.findViewById(R.id.searchWordList);
        assertTrue(((TextView) row(words, 0).findViewById(R.id.title)).getText().toString().startsWith("-아요"));
    }

    @Test
    public void showAllOpensTheFullListOfTheShownTab() {
        // Show-all opens WordHistoryActivity for whichever tab is shown. The saved tab gives
        // IS_HISTORY false, and the default true makes a missing extra fail.
        activity.findViewById(R.id.searchSavedTab).performClick();
        Intent intent = tap(activity.findViewById(R.id.showAllButton));
        assertEquals(WordHistoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(false, intent.getBooleanExtra("IS_HISTORY", true));
    }
}
