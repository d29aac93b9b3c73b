/*
 * Covers the book screens: the series list with covers and a search that expands matching groups,
 * the chapter list of one series, and a chapter page with its web view and track player. Book data
 * comes from stub files under the stubs.data system property. Expandable list rows are clicked by
 * flat position, computed by flat after the needed groups are expanded. The page tests install a
 * ShadowMediaPlayer info provider first, giving duration and preparation delay, then watch the
 * player the activity exposes, which a play tap can replace with a new instance.
 */
package com.obvavan.admin.misheeldicandroid.LessonItems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.obvavan.admin.misheeldicandroid.LessonItems.Textbook.ChapterList;
import com.obvavan.admin.misheeldicandroid.LessonItems.Textbook.Textbook;
import com.obvavan.admin.misheeldicandroid.LessonItems.Textbook.TextbookChapterListActivity;
import com.obvavan.admin.misheeldicandroid.LessonItems.Textbook.TextbookListActivity;
import com.obvavan.admin.misheeldicandroid.LessonItems.Textbook.TextbookWebActivity;
import com.obvavan.admin.misheeldicandroid.LessonItems.Textbook.Track;
import com.obvavan.admin.misheeldicandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import im.delight.android.webview.AdvancedWebView;

/** Books: the list with covers, a series' chapters, a chapter page with its tracks. */
@RunWith(RobolectricTestRunner.class)
public class TextbookTest {

    /**
     * Converts a group and child index into the flat position that performItemClick expects. The
     * result depends on which groups are expanded, so it is computed after expanding.
     */
    private static int flat(ExpandableListView list, int group, int child) {
        return list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
    }

    @Test
    public void bookListShowsCoversAndOpensASeriesChaptersOrAnOutsideBook() throws Exception {
        LessonsTestSupport.versions("Textbook", "", "5");
        TextbookListActivity a = Robolectric.buildActivity(TextbookListActivity.class).setup().get();
        ExpandableListView list = a.findViewById(R.id.expandableListView);
        LessonsTestSupport.idleUntil(() -> list.getExpandableListAdapter() != null);
        // Two groups appear once the load triggered by server version 5 has completed.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        LessonsTestSupport.layout(a);
        // The cover arrives asynchronously, so the test waits for a drawable.
        ImageView cover = list.getChildAt(0).findViewById(R.id.groupImageView);
        LessonsTestSupport.idleUntil(() -> cover.getDrawable() != null);

        ((EditText) a.findViewById(R.id.textbook_searchbar)).setText("topik");
        assertTrue(list.isGroupExpanded(1));
        assertFalse(list.isGroupExpanded(0));
        list.performItemClick(null, flat(list, 1, 0), 0);
        assertEquals("https://book.example/topik/reading", shadowOf(a).getNextStartedActivity().getDataString());

        ((EditText) a.findViewById(R.id.textbook_searchbar)).setText("");
        list.expandGroup(0);
        list.performItemClick(null, flat(list, 0, 1), 0);
        Intent chapters = shadowOf(a).getNextStartedActivity();
        assertEquals(TextbookChapterListActivity.class.getName(), chapters.getComponent().getClassName());
        assertEquals(1, chapters.getIntExtra("SERIES_INDEX", -1));
        assertNotNull(chapters.getSerializableExtra("CHAPTER_LIST"));
    }

    @Test
    public void seriesShowsFifteenChaptersWithPosterAndOpensAChapterBook() throws Exception {
        // Takes the first series from the stub book list and passes the ChapterList of its first
        // book, which gives 15 groups.
        File bookList = new File(System.getProperty("stubs.data"), "storage/Lesson/Books/newBookList.txt");
        Textbook komo = new Gson().fromJson(new String(Files.readAllBytes(bookList.toPath()), "UTF-8"), Textbook[].class)[0];
        Intent intent = new Intent().putExtra("CHAPTER_LIST", komo.getBooks().get(0).getChapterList()).putExtra("SERIES_INDEX", 0);
        TextbookChapterListActivity a = Robolectric.buildActivity(TextbookChapterListActivity.class, intent).setup().get();
        ExpandableListView list = a.findViewById(R.id.expandableChapterListView);
        assertEquals(15, list.getExpandableListAdapter().getGroupCount());
        LessonsTestSupport.layout(a);
        View first = list.getChildAt(0);
        // The first row shows the poster frame, and its image loads asynchronously.
        assertEquals(View.VISIBLE, first.findViewById(R.id.bookImageConstraintView).getVisibility());
        ImageView poster = first.findViewById(R.id.textbookIconImage);
        LessonsTestSupport.idleUntil(() -> poster.getDrawable() != null);
        // Group 2 is expanded before the flat position is computed, so child 1 lies just after
        // that group's header.
        list.expandGroup(2);
        list.performItemClick(null, flat(list, 2, 1), 0);
        assertEquals("https://book.example/komo/workbook/3", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void aShortSeriesListsOnlyItsChaptersAndAChapterWithoutContentHasNoRows() {
        // A two-entry ChapterList with only title and subtitle gives two groups. Expanding group 1
        // adds no child rows, so 2 views are laid out.
        ChapterList two = new Gson().fromJson("{\"1\":{\"title\":\"a\",\"subtitle\":\"b\"},\"2\":{\"title\":\"c\",\"subtitle\":\"d\"}}", ChapterList.class);
        TextbookChapterListActivity a = Robolectric.buildActivity(TextbookChapterListActivity.class, new Intent().putExtra("CHAPTER_LIST", two)).setup().get();
        ExpandableListView list = a.findViewById(R.id.expandableChapterListView);
        list.expandGroup(1);
        LessonsTestSupport.layout(a);
        assertEquals(2, list.getChildCount());
    }

    /**
     * Opens a chapter page with a book URL and two tracks. The first Track argument limits the
     * accepted track numbers: on cd2, 2 plays and 3 is refused.
     */
    private static TextbookWebActivity page() {
        ArrayList<Track> tracks = new ArrayList<>();
        tracks.add(new Track(3, "komo1/cd1"));
        tracks.add(new Track(2, "komo1/cd2"));
        Bundle data = new Bundle();
        data.putString("bookUrl", "https://book.example/komo/textbook/1");
        data.putSerializable("tracks", tracks);
        return Robolectric.buildActivity(TextbookWebActivity.class, new Intent().putExtra("Data", data)).setup().get();
    }

    @Test
    public void chapterPageShowsTheBookAndPlaysTheChosenTrack() throws Exception {
        // A preparation delay of 0 makes the player ready as soon as the looper runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
        TextbookWebActivity a = page();
        AdvancedWebView web = a.findViewById(R.id.textbook_webView);
        assertEquals("https://book.example/komo/textbook/1", shadowOf(web).getLastLoadedUrl());

        // After choosing cd2 and pressing increase twice the field reads 2, and play sets
        // komo1/cd2/track_2.mp3 from the stub storage.
        a.findViewById(R.id.cd2Button).performClick();
        a.findViewById(R.id.increaseButton).performClick();
        a.findViewById(R.id.increaseButton).performClick();
        assertEquals("2", ((EditText) a.findViewById(R.id.trackNumberEditText)).getText().toString());
        a.findViewById(R.id.playButtonView).performClick();
        LessonsTestSupport.idleUntil(() -> a.getMediaPlayer().isPlaying());
        File track = new File(System.getProperty("stubs.data"), "storage/Lesson/Books/komo1/cd2/track_2.mp3");
        // DataSource.toDataSource builds the same key that the shadow records for a file URI, so
        // equality shows which file was set.
        assertEquals(DataSource.toDataSource(a, Uri.fromFile(track.getAbsoluteFile())), shadowOf(a.getMediaPlayer()).getDataSource());
    }

    @Test
    public void theTrackPreparesWhileTheScreenRunsOnPlaysAgainAfterItsEndAndStopsWhenLeft() throws Exception {
        // An 800 ms duration and a 500 ms preparation delay let the test step through preparing,
        // playing and the track's end by advancing the clock.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 500));
        TextbookWebActivity a = page();
        // Keeps the player from before the first tap. The play click installs a new player, which
        // is awaited by identity.
        MediaPlayer idle = a.getMediaPlayer();
        a.findViewById(R.id.playButtonView).performClick();
        LessonsTestSupport.idleUntil(() -> a.getMediaPlayer() != idle);
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(a.getMediaPlayer()).getState());
        // After 500 ms the track is prepared and playing, and 800 ms more run it to its end.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(a.getMediaPlayer().isPlaying());
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        // A play tap after the end installs another new player instead of reusing the finished
        // one.
        MediaPlayer ended = a.getMediaPlayer();
        a.findViewById(R.id.playButtonView).performClick();
        LessonsTestSupport.idleUntil(() -> a.getMediaPlayer() != ended);

        // The back button leaves the current player in state END and finishes the activity.
        a.findViewById(R.id.backButtonView).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(a.getMediaPlayer()).getState());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aRefusedNumberOrAnUnreadableTrackLeavesPlayReadyForTheNextTap() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
        TextbookWebActivity a = page();
        a.findViewById(R.id.cd2Button).performClick();
        EditText number = a.findViewById(R.id.trackNumberEditText);
        // Track 3 is more than cd2's 2 tracks, so play shows the check-number toast and nothing
        // plays.
        number.setText("3");
        a.findViewById(R.id.playButtonView).performClick();
        assertTrue(ShadowToast.showedToast("Та сонсох дасгалынхаа дугаарыг шалгаад дахин оролдно уу!"));
        assertFalse(a.getMediaPlayer().isPlaying());

        File track1 = new File(System.getProperty("stubs.data"), "storage/Lesson/Books/komo1/cd2/track_1.mp3");
        // Makes setting track_1 as the data source throw an IOException. The server-error toast
        // appears, and the next tap on track 2 still plays.
        ShadowMediaPlayer.addException(DataSource.toDataSource(a, Uri.fromFile(track1.getAbsoluteFile())), new IOException("reset"));
        number.setText("1");
        a.findViewById(R.id.playButtonView).performClick();
        LessonsTestSupport.idleUntil(() -> ShadowToast.showedToast("Серверийн алдаа, та дараа дахин оролдно уу!"));
        number.setText("2");
        a.findViewById(R.id.playButtonView).performClick();
        LessonsTestSupport.idleUntil(() -> a.getMediaPlayer().isPlaying());
    }
}
