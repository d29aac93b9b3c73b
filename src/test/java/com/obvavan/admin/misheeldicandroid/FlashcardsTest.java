/*
 * Exercises the flashcard deck screen under Robolectric: each test builds a FlashcardsActivity
 * from a serialized card list through deck, then drives it with button clicks, synthetic touch
 * events and menu clicks, and reads back the views of the card on top. topCard relies on the swipe
 * stack holding the current card as its last child. The two sound tests check that a voice tap
 * returns at once, either by streaming a card's recording through the activity's media player or
 * by having a voice file written into the app's files directory.
 */
package com.obvavan.admin.misheeldicandroid;

import static com.obvavan.admin.misheeldicandroid.SearchTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvavan.admin.misheeldicandroid.LessonItems.Flashcard.Flashcard;
import com.obvavan.admin.misheeldicandroid.LessonItems.Flashcard.FlashcardsActivity;
import com.obvavan.admin.misheeldicandroid.LessonItems.Flashcard.KolodaSampleAdapter;
import com.yalantis.library.Koloda;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FlashcardsTest {

    /**
     * Builds one card per front text, with its index as id, "<front> back" as back text, an empty
     * sound link and false as the last argument; for example deck("A", "B") gives card 0 A/"A
     * back" and card 1 B/"B back".
     */
    private static FlashcardsActivity deck(String... fronts) {
        ArrayList<Flashcard> cards = new ArrayList<>();
        for (int i = 0; i < fronts.length; i++) {
            cards.add(new Flashcard(i, fronts[i], fronts[i] + " back", "", false));
        }
        return deck(cards);
    }

    /**
     * Packs the cards the way the activity reads them, as "objects" and "title" inside a Bundle
     * under the "Data" extra; setup runs the activity through create, start and resume, and idle
     * drains queued work so the cards are drawn before the caller inspects them.
     */
    private static FlashcardsActivity deck(ArrayList<Flashcard> cards) {
        Bundle data = new Bundle();
        data.putSerializable("objects", cards);
        data.putString("title", "deck");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlashcardsActivity.class).putExtra("Data", data);
        FlashcardsActivity activity = Robolectric.buildActivity(FlashcardsActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * The card on top is the stack's last child; when the stack is empty, getChildAt(-1) returns
     * null.
     */
    private static View topCard(FlashcardsActivity activity) {
        ViewGroup koloda = activity.findViewById(R.id.koloda);
        return koloda.getChildAt(koloda.getChildCount() - 1);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Sends a single-pointer event at (x, 2) whose down time and event time are both the current
     * uptime; the event is recycled after dispatch because obtain takes it from a shared pool.
     */
    private static void touch(View view, int action, float x) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void rightCountsLearnedLeftComesBackNextRoundAndTapFlips() throws Exception {
        FlashcardsActivity activity = deck("A", "B", "C");
        View koloda = activity.findViewById(R.id.koloda);
        assertEquals("A", text(topCard(activity), R.id.wordTextView));

        // Liking A counts it as learned, so the subtitle counter reads one out of three.
        activity.findViewById(R.id.like).performClick();
        assertEquals("3 үгээс 1-г сурсан", text(activity.getWindow().getDecorView(), R.id.subtitleView));
        // B is swiped away to the left, C is learned: the next round holds B only
        touch(koloda, MotionEvent.ACTION_DOWN, 2f);
        // Dragging from x = 2 to x = -398 before lifting is what the stack takes as a left swipe
        // of B, which is why C is on top afterwards.
        touch(koloda, MotionEvent.ACTION_MOVE, 2f - 400f);
        touch(koloda, MotionEvent.ACTION_UP, 2f - 400f);
        assertEquals("C", text(topCard(activity), R.id.wordTextView));
        activity.findViewById(R.id.like).performClick();
        // Liking C ends the first round, and only B, the card swiped left, is dealt again, so the
        // stack holds a single view.
        assertEquals(1, ((ViewGroup) koloda).getChildCount());
        assertEquals("B", text(topCard(activity), R.id.wordTextView));

        // A down and an up at the same point with no move in between count as a tap, which flips
        // the card; the sleep and idle let the flip finish before the two faces are checked.
        touch(koloda, MotionEvent.ACTION_DOWN, 2f);
        touch(koloda, MotionEvent.ACTION_UP, 2f);
        Thread.sleep(500);
        idle();
        assertEquals(View.VISIBLE, topCard(activity).findViewById(R.id.defTextView).getVisibility());
        assertEquals(View.GONE, topCard(activity).findViewById(R.id.wordTextView).getVisibility());

        // Disliking B in the second round brings it back once more; liking it then empties the
        // deck, which shows the empty layout and raises the counter to three out of three.
        activity.findViewById(R.id.dislike).performClick();
        assertEquals("B", text(topCard(activity), R.id.wordTextView));
        activity.findViewById(R.id.like).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyLayout).getVisibility());
        assertEquals("3 үгээс 3-г сурсан", text(activity.getWindow().getDecorView(), R.id.subtitleView));
    }

    @Test
    public void shuffleRedrawsTheCardsKeepingOneViewEach() {
        FlashcardsActivity activity = deck("A", "B", "C");
        // Shuffling must rebuild the adapter's view list with exactly one view per card (three
        // here) and not append to the views it already had.
        shadowOf(activity).clickMenuItem(R.id.action_shuffle);
        ViewGroup koloda = activity.findViewById(R.id.koloda);
        assertEquals(3, ((KolodaSampleAdapter) ((Koloda) koloda).getAdapter()).getDataView().size());
    }

    @Test
    public void aCardsSoundStreamsWithoutHoldingTheScreen() {
        String url = "https://sound.example/gada.mp3";
        // The shadow player only prepares a source that has media info registered; here the
        // duration is 800 ms and the preparation delay is 3000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(800, 3000));
        ArrayList<Flashcard> cards = new ArrayList<>();
        cards.add(new Flashcard(0, "가다", "явах", url, true));
        FlashcardsActivity activity = deck(cards);
        long before = SystemClock.uptimeMillis();
        topCard(activity).findViewById(R.id.voiceButton).performClick();
        // The virtual clock has not moved, which shows the click started preparation without
        // waiting for it to finish.
        assertEquals(before, SystemClock.uptimeMillis());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Once the 3 s preparation delay has passed on the main looper, the activity's private
        // mediaPlayer field, read by reflection, must be playing.
        assertTrue(ReflectionHelpers.<MediaPlayer>getField(activity, "mediaPlayer").isPlaying());
    }

    @Test
    public void theVoiceOfACardWithoutSoundIsSpokenThroughTheTextToSpeechService() throws Exception {
        // The card has no sound link, so the tap asks the text-to-speech service started here for
        // audio.
        misheel.services.LocalServices.start();
        FlashcardsActivity activity = deck("가다");
        File voice = new File(activity.getFilesDir(), "voice.mp3");
        topCard(activity).findViewById(R.id.voiceButton).performClick();
        // Polls at most 100 times, 50 ms apart (about five seconds), draining the main looper each
        // time so posted work can run, until voice.mp3 exists with content.
        for (int i = 0; i < 100 && voice.length() == 0; i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(voice.length() > 0);
    }
}
