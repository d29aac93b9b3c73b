/*
 * Robolectric tests of MisheelSentenceActivity use local services started once per class and a
 * bundled dictionary copied before each test. The first test follows the edit flow: the activity
 * asks MisheelSentenceEditTextActivity for text, the test types into that editor and hands its
 * result back, then taps a word tag, waits for the morpheme list, and taps a dictionary word that
 * opens the word and writes history. The second test starts with defaultText, selects another
 * morpheme, and checks that the word list and the chip borders follow it. waitFor and row are
 * public static helpers that lay out and poll views by hand.
 */
package com.obvavan.admin.misheeldicandroid.misheelSentence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvavan.admin.misheeldicandroid.R;
import com.obvavan.admin.misheeldicandroid.RealmUtility;
import com.obvavan.admin.misheeldicandroid.model.WordHistory;
import com.obvavan.admin.misheeldicandroid.old.DictionaryActivity;

import io.realm.Realm;
import misheel.services.LocalServices;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SentenceTest {
    @BeforeClass
    public static void services() {
        // Started once for the class, before any activity sends text to the sentence service.
        LocalServices.start();
    }

    @Before
    public void bundledDictionary() throws Exception {
        dictionary();
    }

    /** Puts the bundled dictionary where the app's Realm opens it, as SplashScreen's first start does. */
    public static void dictionary() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // REPLACE_EXISTING lets this copy run before every test even when an earlier file is
        // present; without it Files.copy would throw FileAlreadyExistsException.
        try (InputStream in = app.getAssets().open("realm/default.realm")) {
            Files.copy(in, new File(app.getFilesDir(), "default.realm").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Idles the main looper until the condition holds (the sentence service answers on a thread). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 25 ms, about 5 s in all; the condition is checked first, so a
        // condition that already holds costs no wait.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One last idle runs any work posted while the condition turned true, before the caller
        // makes its assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** The row of a list whose title starts with prefix (for a morpheme chip, its text view). */
    public static View row(RecyclerView list, String prefix) {
        // The list is measured and laid out by hand at 480 px wide and up to 2000 px tall, because
        // RecyclerView creates child views only during layout; rows below that height are never
        // found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // A child that is itself a TextView is used directly; otherwise the title,
            // misheel_sentence_item and sentence_word ids are tried in that order.
            TextView text = child instanceof TextView ? (TextView) child : child.findViewById(R.id.title);
            if (text == null) text = child.findViewById(R.id.misheel_sentence_item);
            if (text == null) text = child.findViewById(R.id.sentence_word);
            // Matching is by prefix after trimming; a sentence_word match returns the text view
            // itself, and any other match returns the whole row that the caller clicks.
            if (text != null && text.getText().toString().trim().startsWith(prefix)) return text.getId() == R.id.sentence_word ? text : child;
        }
        // The row count in the message separates an empty list from a prefix that matched nothing.
        throw new AssertionError("no row " + prefix + " in " + list.getChildCount() + " rows");
    }

    @Test
    public void typedSentenceShowsWordsAndAWordTapShowsMorphemesAndDictionaryWords() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MisheelSentenceActivity.class)
                .putExtra("isEditButton", true);
        // With isEditButton set, the activity opens the editor for a result at once, and the next
        // lines pick that request up.
        MisheelSentenceActivity activity = Robolectric.buildActivity(MisheelSentenceActivity.class, start).setup().get();

        // The editor is started for a result with the current text, and answers FINAL_TEXT.
        ShadowActivity.IntentForResult editRequest = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MisheelSentenceEditTextActivity.class.getName(), editRequest.intent.getComponent().getClassName());
        MisheelSentenceEditTextActivity editor = Robolectric.buildActivity(MisheelSentenceEditTextActivity.class, editRequest.intent).setup().get();
        ((EditText) editor.findViewById(R.id.misheelSentenceEditText)).setText("학교에 밥을 먹다");
        editor.findViewById(R.id.editApplyButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Robolectric runs the two activities separately, so the editor's result code and data are
        // passed to the waiting activity here, and the idle that follows lets it act on them.
        shadowOf(activity).receiveResult(editRequest.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView tags = activity.findViewById(R.id.misheel_sentence_view);
        // Three tags, one for each word of the typed text.
        assertEquals(3, tags.getAdapter().getItemCount());
        row(tags, "먹다").performClick();

        RecyclerView morphemes = activity.findViewById(R.id.misheel_sentence_view2);
        // The morpheme list fills from the sentence service's answer on another thread, so it has
        // to be awaited; a single idle is not enough.
        waitFor(() -> morphemes.getAdapter() != null && morphemes.getChildCount() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sentence_bottom_sheet).getVisibility());
        assertEquals("먹다", ((TextView) activity.findViewById(R.id.sentence_clicked_text)).getText().toString());

        // The dictionary words of the selected morpheme; a tap writes history and opens the word.
        RecyclerView words = activity.findViewById(R.id.sentence_word_list);
        row(words, "먹다").performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DictionaryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getStringExtra("DICTIONARY_ID"));
        Realm realm = Realm.getInstance(RealmUtility.getDefaultConfig());
        // Exactly one history row for word "2" after the single tap.
        assertEquals(1, realm.where(WordHistory.class).equalTo("wordId", "2").equalTo("isHistory", true).findAll().size());
    }

    @Test
    public void selectingAnotherMorphemeFiltersTheWordsByIt() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MisheelSentenceActivity.class)
                .putExtra("defaultText", "가요");
        // defaultText seeds the sentence directly, so no editor round trip is needed.
        MisheelSentenceActivity activity = Robolectric.buildActivity(MisheelSentenceActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        row(activity.findViewById(R.id.misheel_sentence_view), "가요").performClick();

        RecyclerView morphemes = activity.findViewById(R.id.misheel_sentence_view2);
        // At least two chips must exist: the one shown first and the morpheme selected below.
        waitFor(() -> morphemes.getAdapter() != null && morphemes.getChildCount() > 1);
        RecyclerView words = activity.findViewById(R.id.sentence_word_list);
        // Before any chip is tapped, the clicked text already shows a morpheme and the word list
        // already has entries.
        assertEquals("가다", ((TextView) activity.findViewById(R.id.sentence_clicked_text)).getText().toString());
        assertTrue(words.getAdapter().getItemCount() > 0);
        row(morphemes, "-아요").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-아요", ((TextView) activity.findViewById(R.id.sentence_clicked_text)).getText().toString());
        // The lookup is the check: row throws if no word starting with the selected morpheme is
        // listed.
        row(words, "-아요");
        // each chip keeps its own border: the selected one purple, the others black
        assertEquals(0xFF8E24AA, stroke(row(morphemes, "-아요")));
        // Colours are compared as ARGB ints, so a wrong alpha also fails; opaque black is
        // 0xFF000000.
        assertEquals(0xFF000000, stroke(row(morphemes, "가다")));
    }

    /** The border colour a chip's background draws with. */
    private static int stroke(View chip) {
        // Reads the private mStrokeColors field of the background's constant state, which a
        // GradientDrawable background has; getDefaultColor gives the colour of the default state.
        ColorStateList colors = ReflectionHelpers.getField(chip.getBackground().getConstantState(), "mStrokeColors");
        return colors.getDefaultColor();
    }
}
