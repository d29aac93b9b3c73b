/*
 * Robolectric tests of the web reader. MisheelWebListActivity lists two sites, and a tap starts
 * MisheelWebActivity on the bundled sample page with ALLOW_LINK false. The reader's JavaScript
 * bridge turns a tapped word into a bottom sheet with its morphemes and its dictionary words. Its
 * WebViewClient blocks a link tap unless ALLOW_LINK is true. SentenceTest.dictionary() runs before
 * each test, and SentenceTest's waitFor and row helpers wait for list rows and find them.
 */
package com.obvavan.admin.misheeldicandroid.misheelWeb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvavan.admin.misheeldicandroid.R;
import com.obvavan.admin.misheeldicandroid.misheelSentence.SentenceTest;

import misheel.services.LocalServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebTest {
    @Before
    public void bundledDictionary() throws Exception {
        SentenceTest.dictionary();
    }

    /**
     * The page the reader loads, which is also the target of the list's second site, as the first
     * test asserts.
     */
    private static final String PAGE = "file:///android_asset/misheel_web/sample.html";

    /**
     * allowLink travels as the ALLOW_LINK extra. The last test shows that it decides whether the
     * WebViewClient blocks a link tap.
     */
    private static MisheelWebActivity reader(boolean allowLink) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MisheelWebActivity.class)
                .putExtra("WEB_URL", PAGE).putExtra("ALLOW_LINK", allowLink);
        return Robolectric.buildActivity(MisheelWebActivity.class, intent).setup().get();
    }

    @Test
    public void webListShowsTheSitesInOrderAndATapOpensTheReader() {
        MisheelWebListActivity list = Robolectric.buildActivity(MisheelWebListActivity.class).setup().get();
        // Idling runs the posted work, so the RecyclerView has children before getChildAt reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView sites = list.findViewById(R.id.webListRecyclerView);
        assertEquals(2, sites.getAdapter().getItemCount());
        assertEquals("Мишээл хөтөч", ((TextView) sites.getChildAt(0).findViewById(R.id.titleTextView)).getText().toString());

        sites.getChildAt(1).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(MisheelWebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(PAGE, opened.getStringExtra("WEB_URL"));
        // The default of true makes this assert fail when ALLOW_LINK is missing, not only when it
        // is true.
        assertFalse(opened.getBooleanExtra("ALLOW_LINK", true));
    }

    @Test
    public void aTappedWordInTheReaderShowsItsMorphemesAndDictionaryWords() throws Exception {
        LocalServices.start();
        MisheelWebActivity activity = reader(false);
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());

        // What the page script reports for a tapped word: "text,x,y,width,height" in CSS px.
        MisheelWebActivity.WordTapBridge bridge = (MisheelWebActivity.WordTapBridge) shadowOf(webView).getJavascriptInterface("MisheelWeb");
        // Called on the bridge directly, as the page script would call it. The looper is then
        // idled so that anything the bridge posted runs before the sheet is checked.
        bridge.onWordTap("예쁘다,40,100,48,20");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sentence_bottom_sheet).getVisibility());
        assertEquals("예쁘다", ((TextView) activity.findViewById(R.id.sentence_sheet_text)).getText().toString());

        RecyclerView morphemes = activity.findViewById(R.id.misheel_sentence_view2);
        // Waits until morpheme analysis has set an adapter that has rows. The 예쁘다 row in the word
        // list must then open DICTIONARY_ID 4 of the bundled dictionary.
        SentenceTest.waitFor(() -> morphemes.getAdapter() != null && morphemes.getChildCount() > 0);
        assertEquals("예쁘다", ((TextView) activity.findViewById(R.id.sentence_clicked_text)).getText().toString());
        RecyclerView words = activity.findViewById(R.id.sentence_word_list);
        SentenceTest.row(words, "예쁘다").performClick();
        assertEquals("4", shadowOf(activity).getNextStartedActivity().getStringExtra("DICTIONARY_ID"));
    }

    @Test
    public void linksAreFollowedOnlyWhenAllowed() {
        assertTrue(followBlocked(reader(false)));
        assertFalse(followBlocked(reader(true)));
    }

    /**
     * Returns the WebViewClient's answer to a link tap on another asset page. True means it keeps
     * the WebView from loading that page.
     */
    private static boolean followBlocked(MisheelWebActivity activity) {
        WebView webView = activity.findViewById(R.id.webView);
        // Built to look like a user's tap on a link: main frame, with a gesture, no redirect, GET
        // and no headers.
        WebResourceRequest linkTap = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("file:///android_asset/misheel_web/index.html"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, linkTap);
    }
}
