/*
 * Tests the common-words lesson screens: the topic list with its search, a category's word list
 * with its level filter, similar-words mode, and the fallbacks to cached files. Each test first
 * installs the dictionary through LessonsTestSupport. versions sets the stored and available topic
 * versions, idleUntil waits for the screens' asynchronous loads, and file names the cache files
 * that are read when a download fails or the device is offline.
 */
package com.obvavan.admin.misheeldicandroid.LessonItems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvavan.admin.misheeldicandroid.LessonItems.CommonWords.CategoryTopicListActivity;
import com.obvavan.admin.misheeldicandroid.LessonItems.CommonWords.CategoryWordListActivity;
import com.obvavan.admin.misheeldicandroid.R;
import com.obvavan.admin.misheeldicandroid.old.DictionaryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

import misheel.services.LocalServices;

/** Common words: topics, a category's words, similar words. */
@RunWith(RobolectricTestRunner.class)
public class CommonWordsTest {

    @Before
    public void dictionary() throws Exception {
        LessonsTestSupport.installDictionary();
    }

    /**
     * Carries the category code and a title, the extras CategoryWordListActivity reads.
     */
    private static Intent category(String code) {
        return new Intent().putExtra("category", code).putExtra("title", "өдөр тутмын үйл");
    }

    /**
     * Counts adapter items rather than laid-out views, so it can be used before any layout.
     */
    private static int rows(CategoryWordListActivity a) {
        return ((RecyclerView) a.findViewById(R.id.categoryWord_recycler_view)).getAdapter().getItemCount();
    }

    @Test
    public void topicsListCategoriesAndACategoryOpensItsWords() throws Exception {
        // Starting from version 1 with version 2 available, loading the topics must leave three
        // groups and record version 2 as current.
        LessonsTestSupport.versions("Topic", "1", "2");
        CategoryTopicListActivity a = Robolectric.buildActivity(CategoryTopicListActivity.class).setup().get();
        ExpandableListView list = a.findViewById(R.id.expandableTopicListView);
        LessonsTestSupport.idleUntil(() -> list.getExpandableListAdapter() != null);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertEquals("2", LessonsTestSupport.currentVersion("Topic"));

        ((EditText) a.findViewById(R.id.topic_searchbar)).setText("амт");
        // Searching expands the group that has a match and leaves one child in group 1.
        assertTrue(list.isGroupExpanded(1));
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));
        // Clicks the first child of group 1 through its flat position; the started intent carries
        // that category's code and title.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        Intent words = shadowOf(a).getNextStartedActivity();
        assertEquals(CategoryWordListActivity.class.getName(), words.getComponent().getClassName());
        assertEquals("1004", words.getStringExtra("category"));
        assertEquals("Амт чанар", words.getStringExtra("title"));
    }

    @Test
    public void categoryShowsItsWordsFiltersByLevelAndOpensAWord() throws Exception {
        CategoryWordListActivity a = Robolectric.buildActivity(CategoryWordListActivity.class, category("1001")).setup().get();
        // Category 1001 lists three words, and the subAction_anhan menu item narrows them to two.
        LessonsTestSupport.idleUntil(() -> rows(a) > 0);
        assertEquals(3, rows(a));
        assertEquals("Бүх шат - 3 үгс", ((TextView) a.findViewById(R.id.subtitleView)).getText().toString());
        shadowOf(a).clickMenuItem(R.id.subAction_anhan);
        assertEquals(2, rows(a));

        // Forcing a layout creates the view holder at position 1, which is 먹다 in the filtered
        // list.
        LessonsTestSupport.layout(a);
        ((RecyclerView) a.findViewById(R.id.categoryWord_recycler_view)).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent word = shadowOf(a).getNextStartedActivity();
        assertEquals(DictionaryActivity.class.getName(), word.getComponent().getClassName());
        assertEquals("먹다", word.getStringExtra("DICTIONARY_WORD"));
    }

    @Test
    public void similarWordsModeListsTheWordsThatShareACategory() throws Exception {
        LocalServices.start();
        // In similar-words mode, with selectedWordId "1", the list shows two words and the study
        // button counts them.
        Intent i = category("1001").putExtra("isSimilarWord", true).putExtra("selectedWordId", "1");
        CategoryWordListActivity a = Robolectric.buildActivity(CategoryWordListActivity.class, i).setup().get();
        LessonsTestSupport.idleUntil(() -> rows(a) > 0);
        assertEquals(2, rows(a));
        assertEquals("Үг сурах (2 үгс)", ((TextView) a.findViewById(R.id.studyButton)).getText().toString());
    }

    @Test
    public void cachedTopicsEndingInASeparatorListTheirGroups() throws Exception {
        // The stored and available versions are equal, so the cached categoryNames.txt is used;
        // groups are separated by "%" lines of "name@code" entries, and the trailing separator
        // must not add an empty third group.
        LessonsTestSupport.versions("Topic", "2", "2");
        Files.write(LessonsTestSupport.file("categoryNames.txt").toPath(),
                "Өдөр тутам@1001\nСургууль@3\n%\nХоол хүнс@1003\nХоол@4\n%\n".getBytes("UTF-8"));
        CategoryTopicListActivity a = Robolectric.buildActivity(CategoryTopicListActivity.class).setup().get();
        ExpandableListView list = a.findViewById(R.id.expandableTopicListView);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void cachedCategoryListShowsWhenTheDownloadFailsAndOffline() throws Exception {
        // The cached line holds category 1001, a tab and the entries "2,!3,6", which must show as
        // two rows.
        Files.write(LessonsTestSupport.file("categoryDataset.txt").toPath(), "1001\t2,!3,6\n".getBytes("UTF-8"));
        String data = System.getProperty("stubs.data");
        // Pointing stubs.data at an empty temporary directory makes the download fail; the finally
        // block restores the old value, or clears it if it was unset, so later tests are
        // unaffected.
        System.setProperty("stubs.data", Files.createTempDirectory("no-storage").toString());
        try {
            CategoryWordListActivity failed = Robolectric.buildActivity(CategoryWordListActivity.class, category("1001")).setup().get();
            LessonsTestSupport.idleUntil(() -> rows(failed) > 0);
            assertEquals(2, rows(failed));
        } finally {
            if (data == null) System.clearProperty("stubs.data"); else System.setProperty("stubs.data", data);
        }
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, the cached list is shown straight from setup with no waiting, and the subtitle
        // counts two words.
        shadowOf(cm).setActiveNetworkInfo(null);
        CategoryWordListActivity a = Robolectric.buildActivity(CategoryWordListActivity.class, category("1001")).setup().get();
        assertEquals(2, rows(a));
        assertEquals("Бүх шат - 2 үгс", ((TextView) a.findViewById(R.id.subtitleView)).getText().toString());
    }
}
