/*
 * Robolectric tests of MisheelTubeVideoDetailActivity play one fixed lesson video. setUp starts
 * the local services and installs the bundled dictionary before each test; start builds the
 * activity with a YoutubeVideo in SELECTED_VIDEO and waits until the player exists. play advances
 * the main looper's clock, which the player reports as its position, so subtitle lines are checked
 * at chosen times. The tests cover the subtitle line at a position, a word tap that pauses
 * playback and fills the sentence sheet, the error toast when the sentence service can't be
 * reached, and the view count stored in Firestore.
 */
package com.obvavan.admin.misheeldicandroid.misheelTube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eggheadgames.realmassethelper.RealmAssetHelper;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.obvavan.admin.misheeldicandroid.R;
import com.obvavan.admin.misheeldicandroid.RealmUtility;
import com.obvavan.admin.misheeldicandroid.model.WordHistory;
import com.obvavan.admin.misheeldicandroid.old.DictionaryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import misheel.services.LocalServices;

/** The video screen: subtitle line at the player's position, word lookup, the view count. */
@RunWith(RobolectricTestRunner.class)
public class TubeVideoDetailTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        LocalServices.start();
        RealmAssetHelper.getInstance(context).loadDatabaseToStorage("realm", "default", null);
        Realm.init(context);
    }

    private MisheelTubeVideoDetailActivity start() {
        YoutubeVideo video = new YoutubeVideo();
        // The document ids tie the video to Tube/tube_lesson/Videos/lesson42 in Firestore, the
        // document whose view count the last test reads.
        video.setId("lessonVid042");
        video.setTitle("Хичээл 42: 학교에 가요");
        video.setDocumentId("lesson42");
        video.setParentDocumentId("tube_lesson");
        Intent intent = new Intent(context, MisheelTubeVideoDetailActivity.class).putExtra("SELECTED_VIDEO", video);
        MisheelTubeVideoDetailActivity activity = Robolectric.buildActivity(MisheelTubeVideoDetailActivity.class, intent).setup().get();
        TubeTesting.await("player ready", () -> activity.getYouTubePlayer() != null);
        return activity;
    }

    /** Plays on for the given time (the player reports its position on the main looper's clock). */
    private static void play(long millis) {
        // Only the looper's clock moves here, with no real sleep, so work posted for later runs in
        // time order up to the new position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static List<String> words(RecyclerView tags) {
        List<String> words = new ArrayList<>();
        for (int i = 0; i < tags.getChildCount(); i++) {
            // Each tag row holds its word in misheel_sentence_item; only laid-out children are
            // read, so an empty list means no line is shown.
            words.add(((TextView) tags.getChildAt(i).findViewById(R.id.misheel_sentence_item)).getText().toString());
        }
        return words;
    }

    @Test
    public void showsTheSubtitleLineAtThePlayersPosition() {
        MisheelTubeVideoDetailActivity activity = start();
        RecyclerView tags = activity.findViewById(R.id.tube_subtitle_tags);
        TextView translation = activity.findViewById(R.id.tube_subtitle_translation);
        // Positions add up across calls: 2 s, then 5 s, then 8 s, then 63 s.
        play(2000);
        assertEquals(List.of("학교에", "가요"), words(tags));
        assertEquals("Сургууль руугаа явна", translation.getText().toString());
        play(3000);
        assertEquals(List.of("밥을", "먹어요"), words(tags));
        play(3000); // 8 s: between two lines
        assertEquals(List.of(), words(tags));
        play(55000); // 1:03, a line whose start has minutes
        assertEquals(List.of("하나", "주세요"), words(tags));
    }

    @Test
    public void aWordTapPausesAndShowsMorphemesAndDictionaryWordsThatOpenTheWord() {
        MisheelTubeVideoDetailActivity activity = start();
        RecyclerView tags = activity.findViewById(R.id.tube_subtitle_tags);
        play(2000);
        // Taps the first tag of the line shown at 2 s.
        tags.getChildAt(0).performClick();
        View sheet = activity.findViewById(R.id.sentence_bottom_sheet);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        assertEquals("학교에", ((TextView) activity.findViewById(R.id.tube_sheet_text)).getText().toString());

        RecyclerView morphemes = activity.findViewById(R.id.misheel_sentence_view2);
        TubeTesting.await("morphemes", () -> morphemes.getAdapter() != null && morphemes.getChildCount() > 0);
        assertEquals("학교", ((TextView) activity.findViewById(R.id.tube_sheet_clicked_text)).getText().toString());
        RecyclerView words = activity.findViewById(R.id.tube_word_list);
        // More than one word row is required, so the row for the tapped word's morpheme can be
        // searched for below.
        TubeTesting.await("dictionary words", () -> words.getChildCount() > 1);
        // The player stayed paused: the line of 2 s is still shown after more time.
        play(5000);
        assertEquals(List.of("학교에", "가요"), words(tags));

        View school = null;
        for (int i = 0; i < words.getChildCount(); i++) {
            TextView title = words.getChildAt(i).findViewById(R.id.title);
            // The match uses the title format of word then " - "; if nothing matches, school stays
            // null and the click below throws.
            if (title != null && title.getText().toString().startsWith("학교 - ")) school = words.getChildAt(i);
        }
        school.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DictionaryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("DICTIONARY_ID"));
        // A second tap refreshes the history row instead of adding one.
        school.performClick();
        Realm realm = Realm.getInstance(RealmUtility.getDefaultConfig());
        assertEquals(1, realm.where(WordHistory.class).equalTo("wordId", "3").equalTo("isHistory", true).findAll().size());
    }

    @Test
    public void aWordTapWithTheSentenceServiceDownTellsSo() {
        MisheelTubeVideoDetailActivity activity = start();
        // Nothing listens on port 1 of the loopback address, so the sentence lookup made by the
        // tap below fails.
        System.setProperty("misheel.pos.url", "http://127.0.0.1:1/pos?text=");
        try {
            play(2000);
            ((RecyclerView) activity.findViewById(R.id.tube_subtitle_tags)).getChildAt(1).performClick();
            TubeTesting.await("error toast", () -> "Алдаа гарлаа! Дахин оролдоно уу!".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.sentence_bottom_sheet).getVisibility());
            // The sheet still opens after the failure, but the morpheme list stays empty.
            assertEquals(0, ((RecyclerView) activity.findViewById(R.id.misheel_sentence_view2)).getChildCount());
        } finally {
            // Called in finally, so the services are started again even when an assertion above
            // fails.
            LocalServices.start();
        }
    }

    @Test
    public void openingTheScreenCountsOneView() {
        start();
        DocumentSnapshot[] doc = new DocumentSnapshot[1];
        // Each round issues a fresh get and idles so its listener can store the snapshot, and
        // polling goes on until the stored views value reaches the expected count.
        TubeTesting.await("view counted", () -> {
            FirebaseFirestore.getInstance().collection("Tube").document("tube_lesson").collection("Videos")
                    .document("lesson42").get().addOnSuccessListener(d -> doc[0] = d);
            shadowOf(Looper.getMainLooper()).idle();
            return doc[0] != null && doc[0].getLong("views") == 143L;
        });
    }
}
