/*
 * Calls FirestoreHelper.loadExample directly and records each callback's reference and success
 * flag in calls. Each load idles the main looper so the answer is delivered, then checks that
 * exactly one callback came back. The tests cover a document that exists, one that does not, and
 * how conversation lines are joined.
 */
package com.obvavan.admin.misheeldicandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obvavan.admin.misheeldicandroid.model.Example;
import com.obvavan.admin.misheeldicandroid.model.Reference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Examples of a word's definition, read through FirestoreHelper from the seeded Firestore. */
@RunWith(RobolectricTestRunner.class)
public class FirestoreExampleTest {
    /**
     * Each entry is {ref, success} from one callback; JUnit builds a new instance for each test,
     * so the list starts empty every time.
     */
    private final List<Object[]> calls = new ArrayList<>();

    private void load(String wordId, String index) {
        new FirestoreHelper().loadExample(wordId, index, (ref, success) -> calls.add(new Object[]{ref, success}));
        // Idling the main looper delivers the callbacks that were posted to it before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the callback fires once", 1, calls.size());
    }

    @Test
    public void loadsTheSeededReference() {
        load("1", "0");
        Reference ref = (Reference) calls.get(0)[0];
        assertTrue((Boolean) calls.get(0)[1]);
        assertNotNull(ref);
        assertEquals("1", ref.getWordId());
        // The index goes in as the string "0" and comes back as the int 0.
        assertEquals(0, ref.getIndex());
        assertEquals(2, ref.getPhrases().size());
        assertEquals("학교에 가다", ref.getPhrases().get(0).getContext());
        assertEquals("сургууль руу явах", ref.getPhrases().get(0).getTranslation());
        assertEquals(1, ref.getSentences().size());
        assertEquals(2, ref.getConversations().size());
        assertEquals(2, ref.getDefDetails().size());
        assertEquals("3", ref.getDefDetails().get(1).getInfoDetail());
    }

    @Test
    public void missingDocumentGivesNullButSuccess() {
        // There is no document for index 99, so ref is null but success is still true; this is the
        // case that DictionaryActivity's callback skips.
        load("1", "99");
        assertNull(calls.get(0)[0]);
        assertTrue((Boolean) calls.get(0)[1]);
    }

    @Test
    public void conversationLinesJoinInOrder() {
        load("2", "0");
        List<Example> parsed = ((Reference) calls.get(0)[0]).parseConversations();
        assertEquals(1, parsed.size());
        // Lines are joined with <br>, a blank <br><br> separates one speaker pair from the next,
        // and the stored order is kept.
        assertEquals("가: 밥 먹었어요?<br>А: Хоолоо идсэн үү?<br><br>나: 네, 먹었어요.<br>Б: Тийм, идсэн.",
                parsed.get(0).getContext());
    }
}
