/*
 * Calls the sentence, conjugator and similar-word API classes against services started by
 * LocalServices before each test, and checks what their listeners receive. Each listener passes
 * its single answer to record(), which asserts that it runs on the main thread. awaitResult() then
 * pumps the main looper until an answer arrives or 15 seconds pass, and demands exactly one.
 * Failure cases are driven through system properties that point the tagger URL or the data
 * directory elsewhere.
 */
package com.obvavan.admin.misheeldicandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obvavan.admin.misheeldicandroid.misheelConjugator.ConjugatorResultListener;
import com.obvavan.admin.misheeldicandroid.misheelConjugator.MisheelConjugatorAPI;
import com.obvavan.admin.misheeldicandroid.misheelSentence.MisheelSentenceAPI;
import com.obvavan.admin.misheeldicandroid.misheelSentence.SentenceResultListener;
import com.obvavan.admin.misheeldicandroid.misheelSimilar.MisheelSimilareAPI;
import com.obvavan.admin.misheeldicandroid.misheelSimilar.SimilarResultListener;
import com.obvavan.admin.misheeldicandroid.model.VerbConjugation;
import com.obvavan.admin.misheeldicandroid.model.sentenceAPI.APIMorpheme;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import misheel.services.LocalServices;

/** The sentence, conjugator and similar-words API classes against the local services. */
@RunWith(RobolectricTestRunner.class)
public class ServiceApiTest {
    /** What a listener got: "failed", or the data; set on the main thread only. */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void startServices() {
        // Runs before every test, so each API call finds the local services already up.
        LocalServices.start();
    }

    @Test
    public void sentenceComesBackAsMorphemesWithMergesAndEndings() {
        MisheelSentenceAPI.callSentenceAPI("저는 학교에서 한국어를 공부했어요. 방이 깨끗하고 예뻐요.", sentenceListener());
        List<APIMorpheme> data = awaitResult();
        StringBuilder morphs = new StringBuilder();
        // Builds "morph/type " tokens, printing an empty type as "-". The expected string shows
        // merged stems such as 공부하 with no type, and endings starting with "-".
        for (APIMorpheme m : data) morphs.append(m.morph).append('/').append(m.type.isEmpty() ? "-" : m.type).append(' ');
        assertEquals("저/NP 는/JX 학교/NNG 에서/JKB 한국어/NNG 를/JKO 공부하/- -았/EP -어요/EF ./SF "
                + "방/NNG 이/JKS 깨끗하/- -고/EC 예쁘다/VA -어요/EF ./SF ", morphs.toString());
        // Morphemes arrive unselected.
        assertFalse(data.get(0).getSelected());
    }

    @Test
    public void unreachableTaggerEndsInOnFailed() throws Exception {
        // closedPort returns a port that was bound and then released, so nothing listens there and
        // the tagger call ends in onFailed.
        System.setProperty("misheel.pos.url", "http://127.0.0.1:" + closedPort() + "/pos?text=");
        MisheelSentenceAPI.callSentenceAPI("학교에 가요", sentenceListener());
        assertEquals("failed", awaitResult());
    }

    @Test
    public void conjugatorGivesRegularForms() {
        Map<String, String> gada = conjugate("가다");
        assertEquals("regular verb", gada.get("verb_type"));
        assertEquals("가요", gada.get("declarative present informal high"));
        assertEquals("갔어요", gada.get("declarative past informal high"));
        assertEquals("갑니다", gada.get("declarative present formal high"));
        assertEquals("갈 거예요", gada.get("declarative future informal high"));
        Map<String, String> meokda = conjugate("먹다");
        assertEquals("먹어요", meokda.get("declarative present informal high"));
        assertEquals("먹었어요", meokda.get("declarative past informal high"));
        assertEquals("먹습니다", meokda.get("declarative present formal high"));
        assertEquals("먹으면", meokda.get("connective if"));
        assertEquals("먹는다", meokda.get("declarative present formal low"));
    }

    @Test
    public void conjugatorRefusesANonVerbWithOnFailed() {
        // A noun is not conjugated, so the listener gets onFailed.
        MisheelConjugatorAPI.getVerbConjugator("학교", conjugatorListener());
        assertEquals("failed", awaitResult());
    }

    @Test
    public void similarWordsAreTheCategorysOtherIdsAndUnknownIdFails() throws Exception {
        File data = Files.createTempDirectory("stubs-data").toFile();
        File dataset = new File(data, "storage/Lesson/CommonWords/categoryDataset.txt");
        assertTrue(dataset.getParentFile().mkdirs());
        // Each line holds a category id, a tab and comma-separated word ids. Word "3" sits in
        // category 1002, and the expected answer [5, 6] leaves out "3" itself and the "!7" entry.
        Files.write(dataset.toPath(), "1001\t1,2,4\n1002\t3,5,!7,6\n".getBytes(StandardCharsets.UTF_8));
        // The previous value is restored in finally, so later tests read the usual data directory.
        String before = System.getProperty("stubs.data");
        System.setProperty("stubs.data", data.getPath());
        try {
            MisheelSimilareAPI.getWordRecommend("3", similarListener());
            assertEquals(java.util.Arrays.asList(5, 6), awaitResult());
            // Clearing first makes awaitResult wait for the second call's answer instead of
            // returning the first one.
            results.clear();
            MisheelSimilareAPI.getWordRecommend("999999", similarListener());
            // Id 999999 appears in no category, so the call fails.
            assertEquals("failed", awaitResult());
        } finally {
            if (before == null) System.clearProperty("stubs.data");
            else System.setProperty("stubs.data", before);
        }
    }

    /**
     * Rows of type "verb_type" give the verb's class, and "conjugation" rows map a conjugation
     * name to its form. Other row types are ignored, and a repeated name keeps its last form.
     */
    private Map<String, String> conjugate(String word) {
        results.clear();
        MisheelConjugatorAPI.getVerbConjugator(word, conjugatorListener());
        List<VerbConjugation> rows = awaitResult();
        Map<String, String> forms = new HashMap<>();
        for (VerbConjugation row : rows) {
            if (row.getType().equals("verb_type")) forms.put("verb_type", row.getValue());
            if (row.getType().equals("conjugation")) forms.put(row.getConjugationName(), row.getConjugated());
        }
        // Clearing again leaves results empty for the next call within the same test.
        results.clear();
        return forms;
    }

    private static int closedPort() throws Exception {
        // Port 0 binds any free port; try-with-resources closes the socket, so the returned port
        // has no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Runs the main looper until a listener has answered (the API classes post there). */
    @SuppressWarnings("unchecked")
    private <T> T awaitResult() {
        // Sleeping 5 ms between idles lets the API's background work progress until the 15-second
        // deadline.
        long end = System.currentTimeMillis() + 15000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt turns into a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
        // No answer by the deadline, or two answers from one call, both fail here.
        assertEquals(1, results.size());
        // Unchecked cast: the type the caller expects must match what the listener recorded, or
        // the use site throws ClassCastException.
        return (T) results.get(0);
    }

    private void record(Object result) {
        // Proves the API classes deliver their callbacks on the main thread.
        assertTrue(Looper.myLooper() == Looper.getMainLooper());
        results.add(result);
    }

    private SentenceResultListener sentenceListener() {
        return new SentenceResultListener() {
            @Override public void onSuccess(ArrayList<APIMorpheme> data) { record(data); }
            @Override public void onFailed() { record("failed"); }
        };
    }

    private ConjugatorResultListener conjugatorListener() {
        return new ConjugatorResultListener() {
            @Override public void onSuccess(ArrayList<VerbConjugation> verbResult) { record(verbResult); }
            @Override public void onFailed() { record("failed"); }
        };
    }

    private SimilarResultListener similarListener() {
        return new SimilarResultListener() {
            @Override public void onSuccess(ArrayList<Integer> data) { record(data); }
            @Override public void onFailed() { record("failed"); }
        };
    }
}
