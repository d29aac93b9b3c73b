/*
 * Robolectric tests of DictionaryActivity, run against the Realm prepared by
 * SearchTestSupport.dictionary(). Each test opens the screen through open(), which sets the extras
 * that the header rules look at. The tests then check the header, the definition groups and their
 * Firestore children, the save star, and navigation from a detail row. rows() is read with false
 * to find the entries the star saves.
 */
package com.obvavan.admin.misheeldicandroid;

import static com.obvavan.admin.misheeldicandroid.SearchTestSupport.idle;
import static com.obvavan.admin.misheeldicandroid.SearchTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvavan.admin.misheeldicandroid.old.DictionaryActivity;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {
    private Realm realm;

    @Before
    public void setUp() throws Exception {
        realm = SearchTestSupport.dictionary();
    }

    /**
     * The extras PRON "null", TYPE "#Үйл үг" and LEVEL score_3 exercise every header rule: the
     * pron is hidden, the '#' is dropped and the level gets a name.
     */
    private DictionaryActivity open(String id, String word, int definitionIndex) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DictionaryActivity.class)
                .putExtra("DICTIONARY_ID", id).putExtra("DICTIONARY_WORD", word)
                .putExtra("DICTIONARY_PRON", "null").putExtra("DICTIONARY_TYPE", "#Үйл үг")
                .putExtra("DICTIONARY_LEVEL", "score_3").putExtra("DEFINITION_INDEX", definitionIndex);
        // setup() takes the activity through create, start and resume, so onCreate has bound the
        // groups and started loadReferences; idle() then runs before any check.
        DictionaryActivity activity = Robolectric.buildActivity(DictionaryActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheWordAndItsDefinitionsWithTheirFirestoreExamples() {
        // DEFINITION_INDEX 1 is within range for the three groups, so group 1 opens expanded.
        DictionaryActivity activity = open("1", "가다", 1);
        assertEquals("가다", text(activity.getWindow().getDecorView(), R.id.dictionaryWord));
        assertEquals("Үйл үг", text(activity.getWindow().getDecorView(), R.id.dictionaryType));
        assertEquals("Анхан шат", text(activity.getWindow().getDecorView(), R.id.dictionaryLevel));
        // The "null" pron becomes "", and showText hides the empty field.
        assertEquals(View.GONE, activity.findViewById(R.id.dictionaryPron).getVisibility());

        ExpandableListView list = activity.findViewById(R.id.dictionaryDefinitionList);
        DefListAdapter adapter = (DefListAdapter) list.getExpandableListAdapter();
        assertEquals(3, adapter.getGroupCount());
        assertTrue(list.isGroupExpanded(1));
        // a tap on the banner, the last group, opens no children
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(2)), 2);
        // The last group has no children, even after the click.
        assertEquals(0, adapter.getChildrenCount(2));
        FrameLayout parent = new FrameLayout(activity);
        // A throwaway parent lets the adapter inflate group and child views outside the list.
        assertEquals("Явах, очих", text(adapter.getGroupView(0, false, null, parent), R.id.def_view));
        // two phrases, a sentence, a conversation, two details; each kind titled once
        assertEquals(6, adapter.getChildrenCount(0));
        View phrase = adapter.getChildView(0, 0, false, null, parent);
        // The first phrase row carries the section header, and its text joins the Korean and
        // Mongolian lines with a newline.
        assertEquals("Жишээ хэлц ", text(phrase, R.id.ref_section_header_textview));
        assertEquals("학교에 가다\nсургууль руу явах", text(phrase, R.id.reference_text_view));
        View secondPhrase = adapter.getChildView(0, 1, false, null, parent);
        // The second phrase has its header hidden because that kind already has a title.
        assertEquals(View.GONE, secondPhrase.findViewById(R.id.ref_section_header).getVisibility());
        // Child 5 is the second detail, which follows two phrases, a sentence, a conversation and
        // one detail.
        assertEquals("Холбоотой үг - 학교", text(adapter.getChildView(0, 5, false, null, parent), R.id.reference_text_view));
    }

    @Test
    public void theStarSavesAndUnsavesTheWord() {
        // Word 2 starts unsaved, so the first click creates a saved row and the second click
        // deletes it.
        DictionaryActivity activity = open("2", "먹다", 0);
        activity.findViewById(R.id.dictionarySaveButton).performClick();
        assertEquals("Идэх", rows(realm, "2", false).get(0).getDefinition());
        // Saving writes no history row.
        assertEquals(0, rows(realm, "2", true).size());
        assertTrue(ShadowToast.showedToast("Хадгалсан үгсэд нэмлээ"));
        activity.findViewById(R.id.dictionarySaveButton).performClick();
        assertEquals(0, rows(realm, "2", false).size());
    }

    @Test
    public void aDetailNamingAnotherWordOpensThatWord() {
        DictionaryActivity activity = open("3", "학교", 0);
        ExpandableListView list = activity.findViewById(R.id.dictionaryDefinitionList);
        // group 0, then its phrase, sentence and detail rows
        list.performItemClick(null, 3, 0);
        // Flat position 3 is the detail row, and its linked word is word 1.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DictionaryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("DICTIONARY_ID"));
        assertEquals("가다", next.getStringExtra("DICTIONARY_WORD"));
    }
}
