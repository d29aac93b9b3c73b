package com.obvavan.admin.misheeldicandroid.old;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obvavan.admin.misheeldicandroid.R;
import com.obvavan.admin.misheeldicandroid.googleTranslate.GoogleTranslateActivity;
import com.obvavan.admin.misheeldicandroid.misheelSentence.SentenceTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameFragmentTest {
    @Before
    public void bundledDictionary() throws Exception {
        SentenceTest.dictionary();
    }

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

    @Test
    public void hostedFragmentSearchesTheDictionaryAndOpensAWordOrAnOnlineDictionary() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new GameFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        View searchView = host.findViewById(R.id.search_view);
        EditText searchBar = find(searchView, EditText.class);

        searchBar.setText("학교");
        shadowOf(Looper.getMainLooper()).idle();
        SentenceTest.row(find(searchView, RecyclerView.class), "학교").performClick();
        Intent word = shadowOf(host).getNextStartedActivity();
        assertEquals(DictionaryActivity.class.getName(), word.getComponent().getClassName());
        assertEquals("3", word.getStringExtra("DICTIONARY_ID"));

        searchBar.setText("없는말");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, host.findViewById(R.id.noResultView).getVisibility());
        host.findViewById(R.id.krmnButton).performClick();
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(GoogleTranslateActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://mndic.naver.com/#/search?query=없는말", page.getStringExtra("URL_STRING"));

        GoogleTranslateActivity translate = Robolectric.buildActivity(GoogleTranslateActivity.class, page).setup().get();
        assertEquals("Naver Солонгос-Монгол Толь", ((TextView) translate.findViewById(R.id.googleTranslateToolbarTitle)).getText().toString());
        assertEquals(page.getStringExtra("URL_STRING"), shadowOf((WebView) translate.findViewById(R.id.googleTranslateWebView)).getLastLoadedUrl());
    }
}
