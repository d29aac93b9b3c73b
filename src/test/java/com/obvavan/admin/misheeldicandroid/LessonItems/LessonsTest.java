/*
 * Checks the lessons tab fragment and the hangul and number study screens by clicking their views
 * and reading the intents they start. The tab is hosted and laid out by
 * LessonsTestSupport.lessonsTab so that its ListView children exist. The started helper takes the
 * next recorded intent and returns its target class, so each click is checked before the next one.
 * The dictionary is copied in before every test, since the study screens open Realm.
 */
package com.obvavan.admin.misheeldicandroid.LessonItems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.obvavan.admin.misheeldicandroid.LessonItems.Basic.HangulStudyActivity;
import com.obvavan.admin.misheeldicandroid.LessonItems.Basic.NumberStudyActivity;
import com.obvavan.admin.misheeldicandroid.LessonItems.CommonWords.CategoryTopicListActivity;
import com.obvavan.admin.misheeldicandroid.LessonItems.Flashcard.Flashcard;
import com.obvavan.admin.misheeldicandroid.LessonItems.Flashcard.FlashcardsActivity;
import com.obvavan.admin.misheeldicandroid.LessonItems.Grammar.GrammarListActivity;
import com.obvavan.admin.misheeldicandroid.LessonItems.Grammar.VerbListActivity;
import com.obvavan.admin.misheeldicandroid.LessonItems.Textbook.TextbookListActivity;
import com.obvavan.admin.misheeldicandroid.R;
import com.obvavan.admin.misheeldicandroid.old.DictionaryActivity;
import com.ramotion.foldingcell.FoldingCell;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;

/** The lessons tab, hangul study and number study. */
@RunWith(RobolectricTestRunner.class)
public class LessonsTest {

    /**
     * Copies the bundled Realm file into place before every test.
     */
    @Before
    public void dictionary() throws Exception {
        LessonsTestSupport.installDictionary();
    }

    /**
     * Takes the next recorded started intent and returns its target class name. If nothing was
     * started it throws, so a click that starts nothing fails the test.
     */
    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Cells 2 and 3 respond to item clicks. Cell 1 holds two inner layouts, one for grammar and
     * one for verbs, that are clicked directly.
     */
    @Test
    public void lessonsTabShowsFourCellsThatOpenTheirScreens() {
        FragmentActivity host = LessonsTestSupport.lessonsTab();
        ListView list = host.findViewById(R.id.lessonsListView);
        assertEquals(4, list.getAdapter().getCount());

        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(CategoryTopicListActivity.class.getName(), started(host));
        list.performItemClick(list.getChildAt(3), 3, 3);
        assertEquals(TextbookListActivity.class.getName(), started(host));
        list.getChildAt(1).findViewById(R.id.layout1).performClick();
        assertEquals(GrammarListActivity.class.getName(), started(host));
        list.getChildAt(1).findViewById(R.id.layout2).performClick();
        assertEquals(VerbListActivity.class.getName(), started(host));

        // Cell 0 is a FoldingCell that an item click unfolds. The looper is advanced 3 seconds so
        // the unfold completes before the inner layouts are tapped.
        FoldingCell hangulCell = (FoldingCell) list.getChildAt(0);
        list.performItemClick(hangulCell, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(hangulCell.isUnfolded());
        hangulCell.findViewById(R.id.layout1).performClick();
        assertEquals(HangulStudyActivity.class.getName(), started(host));
        hangulCell.findViewById(R.id.layout2).performClick();
        assertEquals(NumberStudyActivity.class.getName(), started(host));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void hangulLetterOpensItsWordAndStudyButtonBuildsTheVowelDeck() {
        ActivityController<HangulStudyActivity> screen = Robolectric.buildActivity(HangulStudyActivity.class).setup();
        HangulStudyActivity a = screen.get();
        // Letter views are found by tag, here ㄱ, and the tapped letter goes to DictionaryActivity
        // as DICTIONARY_WORD.
        a.findViewById(android.R.id.content).findViewWithTag("ㄱ").performClick();
        Intent word = shadowOf(a).getNextStartedActivity();
        assertEquals(DictionaryActivity.class.getName(), word.getComponent().getClassName());
        assertEquals("ㄱ", word.getStringExtra("DICTIONARY_WORD"));

        // The vowel button builds a 10-card deck running from ㅏ to ㅣ. It goes to
        // FlashcardsActivity in the Data bundle under objects, with a title ending in the count.
        a.findViewById(R.id.s_vowelButton).performClick();
        Intent deck = shadowOf(a).getNextStartedActivity();
        assertEquals(FlashcardsActivity.class.getName(), deck.getComponent().getClassName());
        Bundle data = deck.getBundleExtra("Data");
        ArrayList<Flashcard> cards = (ArrayList<Flashcard>) data.getSerializable("objects");
        assertEquals(10, cards.size());
        assertEquals("ㅏ", cards.get(0).getFrontText());
        assertEquals("ㅣ", cards.get(9).getFrontText());
        assertEquals("기본 모음 - Үндсэн эгшиг (10)", data.getString("title"));
        // Destroying the screen must close the Realm it opened.
        screen.destroy();
        LessonsTestSupport.assertRealmClosed(a);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void nativeNumberOpensItsWordAndMenuBuildsTheNativeDeck() {
        NumberStudyActivity a = Robolectric.buildActivity(NumberStudyActivity.class).setup().get();
        // Switches to the native numbers before looking one up by tag. Tapping 하나 opens its
        // dictionary entry by DICTIONARY_ID 5.
        a.findViewById(R.id.koreanNumberButton).performClick();
        a.findViewById(R.id.koreanNumberLayout).findViewWithTag("하나").performClick();
        Intent word = shadowOf(a).getNextStartedActivity();
        assertEquals(DictionaryActivity.class.getName(), word.getComponent().getClassName());
        assertEquals("5", word.getStringExtra("DICTIONARY_ID"));

        // The basic study menu sends the native deck. Each card front is a digit, and each back is
        // the word, a blank line and its reading in brackets: 1 and 하나\n\n[хана].
        shadowOf(a).clickMenuItem(R.id.action_study_basic);
        Bundle data = shadowOf(a).getNextStartedActivity().getBundleExtra("Data");
        assertEquals("Солонгос тоо", data.getString("title"));
        Flashcard first = ((ArrayList<Flashcard>) data.getSerializable("objects")).get(0);
        assertEquals("1", first.getFrontText());
        assertEquals("하나\n\n[хана]", first.getBackText());
    }
}
