/*
 * Robolectric tests of GameFragment hosted in a bare AppCompatActivity. Its RealmSearchView
 * searches the bundled dictionary, and a result row starts DictionaryActivity. When there is no
 * result, a button opens an online dictionary page in GoogleTranslateActivity. Further tests check
 * that one definition result tapped twice stores a single WordHistory row. They also check the
 * speaker: online it plays a MediaPlayer stream without blocking the tap, and offline it uses
 * TextToSpeech, shutting the earlier engine down. find locates the search bar and the result list
 * inside the search view by their type.
 */
package com.obvavan.admin.misheeldicandroid.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obvavan.admin.misheeldicandroid.R;
import com.obvavan.admin.misheeldicandroid.RealmUtility;
import com.obvavan.admin.misheeldicandroid.googleTranslate.GoogleTranslateActivity;
import com.obvavan.admin.misheeldicandroid.misheelSentence.SentenceTest;
import com.obvavan.admin.misheeldicandroid.model.WordHistory;

import co.moonmonkeylabs.realmsearchview.RealmSearchView;
import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameFragmentTest {
    @Before
    public void bundledDictionary() throws Exception {
        SentenceTest.dictionary();
    }

    /**
     * Searches depth-first, the root first and then the children in order, and returns the first
     * view of the type or null. The tests take the first EditText as the search bar and the first
     * RecyclerView as the result list.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static AppCompatActivity host(GameFragment fragment) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views exist when it returns.
        // Idling then runs whatever the fragment posted while starting.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    @Test
    public void hostedFragmentSearchesTheDictionaryAndOpensAWordOrAnOnlineDictionary() {
        AppCompatActivity host = host(new GameFragment());
        View searchView = host.findViewById(R.id.search_view);
        EditText searchBar = find(searchView, EditText.class);

        searchBar.setText("학교");
        // Each setText fires the search text watcher. Idling lays out the results before row()
        // looks for the matching row.
        shadowOf(Looper.getMainLooper()).idle();
        SentenceTest.row(find(searchView, RecyclerView.class), "학교").performClick();
        Intent word = shadowOf(host).getNextStartedActivity();
        assertEquals(DictionaryActivity.class.getName(), word.getComponent().getClassName());
        // The bundled dictionary gives 학교 the id 3. The history test below expects the same id
        // from its Mongolian definition search.
        assertEquals("3", word.getStringExtra("DICTIONARY_ID"));

        searchBar.setText("없는말");
        shadowOf(Looper.getMainLooper()).idle();
        // A word absent from the dictionary shows noResultView. krmnButton then builds the online
        // dictionary URL from the search text.
        assertEquals(View.VISIBLE, host.findViewById(R.id.noResultView).getVisibility());
        host.findViewById(R.id.krmnButton).performClick();
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(GoogleTranslateActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://mndic.naver.com/#/search?query=없는말", page.getStringExtra("URL_STRING"));

        // The captured intent is replayed into GoogleTranslateActivity. This checks its toolbar
        // title and that its WebView loads URL_STRING unchanged.
        GoogleTranslateActivity translate = Robolectric.buildActivity(GoogleTranslateActivity.class, page).setup().get();
        assertEquals("Naver Солонгос-Монгол Толь", ((TextView) translate.findViewById(R.id.googleTranslateToolbarTitle)).getText().toString());
        assertEquals(page.getStringExtra("URL_STRING"), shadowOf((WebView) translate.findViewById(R.id.googleTranslateWebView)).getLastLoadedUrl());
    }

    @Test
    public void definitionResultTappedTwiceKeepsOneHistoryRow() {
        GameFragment fragment = new GameFragment();
        AppCompatActivity host = host(fragment);
        RealmSearchView searchView = host.findViewById(R.id.search_view);
        Realm realm = Realm.getInstance(RealmUtility.getDefaultConfig());
        // fragment.new is needed because BlogRecyclerDefViewAdapter is an inner class. The filter
        // key definition names the field that the search text is matched against.
        searchView.setAdapter(fragment.new BlogRecyclerDefViewAdapter(host, realm, "definition"));
        find(searchView, EditText.class).setText("Сургууль");
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView results = find(searchView, RecyclerView.class);
        SentenceTest.row(results, "Сургууль").performClick();
        SentenceTest.row(results, "Сургууль").performClick();
        // Both taps on the same row must leave exactly one WordHistory row for word 3.
        assertEquals(1, realm.where(WordHistory.class).equalTo("wordId", "3").findAll().size());
    }

    @Test
    public void speakerPlaysWithoutWaitingOnlineAndKeepsOneSpeechEngineOffline() {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Each MediaPlayer created is recorded, and every source reports a length of 800 ms and a
        // preparation delay of 500 ms. A player is therefore prepared only after the looper clock
        // moves 500 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 500));
        AppCompatActivity host = host(new GameFragment());
        View speaker = host.findViewById(R.id.tts);

        // Robolectric's clock stands still unless it is advanced. An unchanged uptimeMillis
        // therefore shows that the click handler neither slept nor blocked.
        long tapped = SystemClock.uptimeMillis();
        speaker.performClick();
        assertEquals(tapped, SystemClock.uptimeMillis()); // the tap did not wait for the stream
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(players.get(0).isPlaying());

        // A null active network puts the fragment offline, so taps go to TextToSpeech. The second
        // tap must shut the first engine down, leaving only one engine alive.
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        speaker.performClick();
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        speaker.performClick();
        assertTrue(shadowOf(first).isShutdown());
    }
}
