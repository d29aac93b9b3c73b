/*
 * Drives the grammar list, verb list and verb conjugation screens under Robolectric against the
 * bundled dictionary and stub server data. The tests check row counts after filtering, the extras
 * handed to the next screen, and Realm cleanup. Each grammar test first stores a current and a
 * server "Grammar" version, and that pair decides whether the list fetches, reads
 * files/grammarList.txt or shows the no-internet view. Lists filled off the main thread are
 * awaited with idleUntil before any count is read. RecyclerView rows are clicked only after
 * LessonsTestSupport.layout, because view holders exist only once the screen is laid out.
 */
package com.obvavan.admin.misheeldicandroid.LessonItems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obvavan.admin.misheeldicandroid.LessonItems.Flashcard.Flashcard;
import com.obvavan.admin.misheeldicandroid.LessonItems.Grammar.GrammarListActivity;
import com.obvavan.admin.misheeldicandroid.LessonItems.Grammar.VerbListActivity;
import com.obvavan.admin.misheeldicandroid.LessonItems.Grammar.VerbListDetailActivity;
import com.obvavan.admin.misheeldicandroid.LessonItems.Textbook.TextbookWebActivity;
import com.obvavan.admin.misheeldicandroid.R;
import com.obvavan.admin.misheeldicandroid.model.VerbConjugation;
import com.obvavan.admin.misheeldicandroid.old.DictionaryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.util.ArrayList;

import im.delight.android.webview.AdvancedWebView;
import misheel.services.LocalServices;

/** The grammar list and the verb conjugation screens. */
@RunWith(RobolectricTestRunner.class)
public class GrammarTest {

    /**
     * Runs before every test so that each screen finds default.realm in the files directory; the
     * copy replaces any file already there.
     */
    @Before
    public void dictionary() throws Exception {
        LessonsTestSupport.installDictionary();
    }

    /**
     * Reads the adapter count of the grammar RecyclerView, which follows the current level and
     * text filter. It assumes an adapter is attached, so it is only called after setup.
     */
    private static int rows(GrammarListActivity a) {
        return ((RecyclerView) a.findViewById(R.id.grammar_recycler_view)).getAdapter().getItemCount();
    }

    /**
     * Version 1 against server 2 makes the screen load all 9 rows and raise the stored current
     * version to 2, so a second screen then sees equal versions.
     */
    @Test
    public void grammarListDownloadsOnANewVersionAndReadsTheLocalCopyOtherwise() throws Exception {
        LessonsTestSupport.versions("Grammar", "1", "2");
        GrammarListActivity a = Robolectric.buildActivity(GrammarListActivity.class).setup().get();
        // Rows arrive from a worker thread, so the test polls instead of asserting straight after
        // setup.
        LessonsTestSupport.idleUntil(() -> rows(a) > 0);
        assertEquals(9, rows(a));
        assertEquals("2", LessonsTestSupport.currentVersion("Grammar"));

        // Same version: the screen reads files/grammarList.txt, not Storage.
        Files.write(LessonsTestSupport.file("grammarList.txt").toPath(),
                "[{\"order\":1,\"name\":\"-지만\",\"description\":\"боловч\",\"level\":\"anhan\"}]".getBytes("UTF-8"));
        // There is no idleUntil here: with matching versions the one-entry file written above is
        // read during setup, and 1 row instead of 9 shows the list was not fetched again.
        GrammarListActivity again = Robolectric.buildActivity(GrammarListActivity.class).setup().get();
        assertEquals(1, rows(again));
    }

    /**
     * An empty current version against server 3 also leads to loading all 9 rows.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void grammarFiltersByLevelAndTextAndStudiesTheSelection() throws Exception {
        LessonsTestSupport.versions("Grammar", "", "3");
        GrammarListActivity a = Robolectric.buildActivity(GrammarListActivity.class).setup().get();
        LessonsTestSupport.idleUntil(() -> rows(a) == 9);
        // The deed level keeps 3 of 9 rows and the text 싶 narrows them to 1. Clearing the text
        // gives 9, not 3, so clearing the search also drops the level choice.
        shadowOf(a).clickMenuItem(R.id.subAction_deed);
        assertEquals(3, rows(a));
        ((EditText) a.findViewById(R.id.grammar_searchbar)).setText("싶");
        assertEquals(1, rows(a));
        ((EditText) a.findViewById(R.id.grammar_searchbar)).setText("");
        assertEquals(9, rows(a));
        // Without selection mode, study sends every row, and the title carries the count, 9.
        shadowOf(a).clickMenuItem(R.id.action_study);
        assertEquals("Бүх шат - 9 дүрэм", shadowOf(a).getNextStartedActivity().getBundleExtra("Data").getString("title"));

        // In selection mode a row tap marks the row instead of opening it. Rows 0 and 3 are
        // marked, and the deck holds exactly those two, in that order, with the grammar names as
        // card fronts.
        shadowOf(a).clickMenuItem(R.id.action_selection);
        // Without measure and layout, findViewHolderForAdapterPosition returns null for every
        // position.
        LessonsTestSupport.layout(a);
        RecyclerView list = a.findViewById(R.id.grammar_recycler_view);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        shadowOf(a).clickMenuItem(R.id.action_study);
        Bundle data = shadowOf(a).getNextStartedActivity().getBundleExtra("Data");
        ArrayList<Flashcard> cards = (ArrayList<Flashcard>) data.getSerializable("objects");
        assertEquals("Сонгосон - 2 дүрэм", data.getString("title"));
        assertEquals("-아요/어요", cards.get(0).getFrontText());
        assertEquals("-(으)면", cards.get(1).getFrontText());
    }

    /**
     * The screen is entered through the lessons tab, so it receives the intent that the tab builds
     * rather than an empty one.
     */
    @Test
    public void grammarRowFromTheLessonsTabOpensTheReaderOnItsPage() throws Exception {
        LessonsTestSupport.versions("Grammar", "", "5");
        FragmentActivity host = LessonsTestSupport.lessonsTab();
        ((ListView) host.findViewById(R.id.lessonsListView)).getChildAt(1).findViewById(R.id.layout1).performClick();
        GrammarListActivity a = Robolectric.buildActivity(GrammarListActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        LessonsTestSupport.idleUntil(() -> rows(a) == 9);
        LessonsTestSupport.layout(a);
        RecyclerView list = a.findViewById(R.id.grammar_recycler_view);

        // Tapping row 5 starts no activity, while row 0 opens TextbookWebActivity on the expected
        // page URL with the audio play button hidden.
        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        TextbookWebActivity reader = Robolectric.buildActivity(TextbookWebActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        AdvancedWebView page = reader.findViewById(R.id.textbook_webView);
        assertEquals("https://book.example/grammar/page/12?ff", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, reader.findViewById(R.id.playButtonView).getVisibility());
    }

    /**
     * The versions are equal and no grammarList.txt is written, so nothing is loaded and the empty
     * view shows straight after setup with a message mentioning Интернэт.
     */
    @Test
    public void grammarWithoutUpdateOrLocalCopyAsksForTheInternet() {
        LessonsTestSupport.versions("Grammar", "4", "4");
        GrammarListActivity a = Robolectric.buildActivity(GrammarListActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.noResultGrammarView).getVisibility());
        assertTrue(((TextView) a.findViewById(R.id.noResultInfoGrammar)).getText().toString().contains("Интернэт"));
    }

    /**
     * The verbs come with the app, so no version setup or waiting is needed. The search 먹 keeps 2
     * rows, and a tap on the first row passes 먹다 as DICTIONARY_WORD.
     */
    @Test
    public void verbListSearchesTheBundledVerbsAndOpensOne() {
        VerbListActivity a = Robolectric.buildActivity(VerbListActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.lessonsVerbRecyclerView);
        assertTrue(list.getAdapter().getItemCount() >= 3);
        ((EditText) a.findViewById(R.id.lessonsVerbSearchbar)).setText("먹");
        assertEquals(2, list.getAdapter().getItemCount());
        LessonsTestSupport.layout(a);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(VerbListDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("먹다", detail.getStringExtra("DICTIONARY_WORD"));
    }

    @Test
    public void verbShowsItsConjugationsByTenseAndInfoOpensTheGrammarWord() throws Exception {
        // Started before the screen is built; the conjugation list is filled later and awaited
        // below, while the adapter is still null.
        LocalServices.start();
        // The extras describe the dictionary entry 가다, and the screen takes its id, word, type and
        // level from them.
        Intent i = new Intent().putExtra("DICTIONARY_ID", "1").putExtra("DICTIONARY_WORD", "가다")
                .putExtra("DICTIONARY_TYPE", "Үйл үг").putExtra("DICTIONARY_LEVEL", "score_3");
        ActivityController<VerbListDetailActivity> screen = Robolectric.buildActivity(VerbListDetailActivity.class, i).setup();
        VerbListDetailActivity a = screen.get();
        ExpandableListView list = a.findViewById(R.id.verbDetailListView);
        LessonsTestSupport.idleUntil(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter all = list.getExpandableListAdapter();
        // Group 0 carries the heading Одоо цаг and group 1 the first conjugated form, 가요.
        assertEquals("Одоо цаг", ((VerbConjugation) all.getGroup(0)).getTitle());
        assertEquals("가요", ((VerbConjugation) all.getGroup(1)).getConjugated());
        // The group is found by conjugation name, not by position. A group view built with a null
        // convertView still has a working info button, which starts the dictionary screen.
        for (int g = 0; g < all.getGroupCount(); g++) {
            if (((VerbConjugation) all.getGroup(g)).getConjugationName().equals("imperative present informal low")) {
                all.getGroupView(g, false, null, list).findViewById(R.id.verbInfoButton).performClick();
            }
        }
        assertEquals("28812", shadowOf(a).getNextStartedActivity().getStringExtra("DICTIONARY_ID"));

        // The past-tense menu installs a new adapter with a non-empty strict subset of groups,
        // each name containing past; the variable all still holds the earlier adapter for the
        // comparison.
        shadowOf(a).clickMenuItem(R.id.subAction_past);
        ExpandableListAdapter past = list.getExpandableListAdapter();
        assertTrue(past.getGroupCount() > 0 && past.getGroupCount() < all.getGroupCount());
        for (int g = 0; g < past.getGroupCount(); g++) {
            assertTrue(((VerbConjugation) past.getGroup(g)).getConjugationName().contains("past"));
        }
        // The info button of the first past group opens DictionaryActivity with DICTIONARY_ID
        // 30046.
        past.getGroupView(0, false, null, list).findViewById(R.id.verbInfoButton).performClick();
        Intent grammarWord = shadowOf(a).getNextStartedActivity();
        assertEquals(DictionaryActivity.class.getName(), grammarWord.getComponent().getClassName());
        assertEquals("30046", grammarWord.getStringExtra("DICTIONARY_ID"));
        // Destroying the screen must close its Realm, and assertRealmClosed checks the field named
        // realm.
        screen.destroy();
        LessonsTestSupport.assertRealmClosed(a);
    }
}
