/*
 * Robolectric tests of MisheelTubeVideoListActivity, each started with a TubeCategoryItem in the
 * SELECTED_CATEGORY extra. They wait on the adapter's item count to watch paging grow the list
 * from 20 to 40 to 42 rows. They also check the order of titles for both values of showRecent, and
 * that a search filters every video of the category and that the delete button clears it. Titles
 * are read through titleAt, which scrolls a row into view before reading it.
 */
package com.obvavan.admin.misheeldicandroid.misheelTube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvavan.admin.misheeldicandroid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import misheel.services.LocalServices;

/** The video list: pages of 20 from Tube/{id}/Videos by date, the next page on scrolling, search. */
@RunWith(RobolectricTestRunner.class)
public class TubeVideoListTest {

    @Before
    public void thumbnailsFromTheLocalHost() {
        // Runs before every test, so each activity below starts with LocalServices already
        // started.
        LocalServices.start();
    }

    /**
     * setup drives the activity through create, start and resume. showRecent picks the order the
     * tests expect, newest first when true.
     */
    private MisheelTubeVideoListActivity start(String categoryId, boolean showRecent) {
        TubeCategoryItem category = new TubeCategoryItem();
        category.setDocumentId(categoryId);
        category.setShowRecent(showRecent);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MisheelTubeVideoListActivity.class)
                .putExtra("SELECTED_CATEGORY", category);
        return Robolectric.buildActivity(MisheelTubeVideoListActivity.class, intent).setup().get();
    }

    private static String titleAt(RecyclerView list, int position) {
        // A row has a view holder only once the RecyclerView has laid it out, so the list is
        // scrolled there and the test waits for the holder. Binding row 19 or row 39 this way is
        // what makes the next page load.
        list.scrollToPosition(position);
        TubeTesting.await("row " + position + " bound", () -> list.findViewHolderForAdapterPosition(position) != null);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.textView_video_title)).getText().toString();
    }

    @Test
    public void showsTheFirstPageNewestFirstAndTheNextOnScrolling() {
        MisheelTubeVideoListActivity activity = start("tube_lesson", true);
        RecyclerView list = activity.findViewById(R.id.videoListRecyclerView);
        TubeTesting.await("first page", () -> list.getAdapter().getItemCount() == 20);
        assertEquals(View.GONE, activity.findViewById(R.id.videoListProgress).getVisibility());
        assertTrue(titleAt(list, 0).startsWith("Хичээл 42:"));
        // Binding the last row of the page asks for the next one.
        titleAt(list, 19);
        TubeTesting.await("second page", () -> list.getAdapter().getItemCount() == 40);
        // Row 20 is title 22 because the first page held titles 42 down to 23. The third load then
        // adds only the 2 rows left, for 42 in all.
        assertTrue(titleAt(list, 20).startsWith("Хичээл 22:"));
        titleAt(list, 39);
        TubeTesting.await("last two", () -> list.getAdapter().getItemCount() == 42);
    }

    @Test
    public void oldestFirstWhenTheCategoryIsNotRecentFirst() {
        MisheelTubeVideoListActivity activity = start("tube_music", false);
        RecyclerView list = activity.findViewById(R.id.videoListRecyclerView);
        // The three songs come oldest first because showRecent is false.
        TubeTesting.await("list", () -> list.getAdapter().getItemCount() == 3);
        assertEquals("Хаврын дуу", titleAt(list, 0));
        assertEquals("Намрын дуу", titleAt(list, 1));
        assertEquals("Сургуулийн дуу", titleAt(list, 2));
    }

    @Test
    public void searchLoadsTheWholeCategoryAndFiltersTheTitles() {
        MisheelTubeVideoListActivity activity = start("tube_lesson", true);
        RecyclerView list = activity.findViewById(R.id.videoListRecyclerView);
        TubeTesting.await("first page", () -> list.getAdapter().getItemCount() == 20);
        EditText search = activity.findViewById(R.id.tubeList_searchbar);
        search.setText("먹어요");
        // Titles 3, 7, ..., 39 of all 42 videos, not only of the first page.
        TubeTesting.await("filtered", () -> list.getAdapter().getItemCount() == 10);
        // Title 39 is the newest match, so the filtered rows keep newest-first order. Clearing
        // with the delete button hides the button again and brings all 42 rows back.
        assertEquals("Хичээл 39: 밥을 먹어요", titleAt(list, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tubeList_DeleteButton).getVisibility());

        activity.findViewById(R.id.tubeList_DeleteButton).performClick();
        TubeTesting.await("whole list again", () -> list.getAdapter().getItemCount() == 42);
        assertEquals(View.GONE, activity.findViewById(R.id.tubeList_DeleteButton).getVisibility());
    }

    @Test
    public void withoutACategoryTypingInTheSearchBoxListsNothing() {
        // With no SELECTED_CATEGORY extra the list never gets an adapter, and typing must not
        // create one.
        MisheelTubeVideoListActivity activity = Robolectric.buildActivity(MisheelTubeVideoListActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.tubeList_searchbar)).setText("먹어요");
        assertNull(((RecyclerView) activity.findViewById(R.id.videoListRecyclerView)).getAdapter());
    }
}
