/*
 * Tests TodayTopWordsActivity over the bundled dictionary and Firebase Realtime Database data,
 * with SearchTestSupport installing the dictionary, idling the looper and laying out rows. The
 * first test adds a top entry whose id has no local word, reads titles and counts, switches level
 * through the options menu, and then taps a row, which opens the word and records history. The
 * second recreates the activity before checking that the restored list still holds every top word
 * and still responds to the level menu.
 */
package com.obvavan.admin.misheeldicandroid;

import static com.obvavan.admin.misheeldicandroid.SearchTestSupport.idle;
import static com.obvavan.admin.misheeldicandroid.SearchTestSupport.row;
import static com.obvavan.admin.misheeldicandroid.SearchTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.obvavan.admin.misheeldicandroid.newSource.SearchHistoryList.TodayTopWordsActivity;
import com.obvavan.admin.misheeldicandroid.old.DictionaryActivity;

import io.realm.Realm;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopWordsTest {

    /**
     * Works on a single row or on the whole decor view; an id that is not found throws
     * NullPointerException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheDayTopWordsWithCountsByLevelAndATapOpensTheWord() throws Exception {
        Realm realm = SearchTestSupport.dictionary();
        // a top word that the local dictionary lacks is left out
        FirebaseDatabase.getInstance().getReference("topSearch/todayTop10/06").setValue(Map.of("count", 3L, "id", "99999", "word", "없는말"));
        TodayTopWordsActivity activity = Robolectric.buildActivity(TodayTopWordsActivity.class).setup().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.recycler_thanks);
        assertEquals(5, list.getAdapter().getItemCount());
        // A title joins the dictionary word and its definition with " - ", and the count column
        // shows the search count as text.
        assertEquals("먹다 - Идэх", text(row(list, 0), R.id.title));
        assertEquals("42", text(row(list, 0), R.id.searchCount));

        // Picking the middle level filters the list down to that level's words and changes the
        // header text; one row remains.
        shadowOf(activity).clickMenuItem(R.id.subAction_dund);
        idle();
        assertEquals("Дунд шат", text(activity.getWindow().getDecorView(), R.id.top_words_header_level));
        assertEquals(1, list.getAdapter().getItemCount());
        View row = row(list, 0);
        assertTrue(text(row, R.id.title).startsWith("예쁘다"));
        assertEquals("27", text(row, R.id.searchCount));

        row.performClick();
        idle();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(DictionaryActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("4", open.getStringExtra("DICTIONARY_ID"));
        // TOP_LIST marks the start as coming from this list, and the tap also writes exactly one
        // history row for id "4".
        assertTrue(open.getBooleanExtra("TOP_LIST", false));
        assertEquals(1, rows(realm, "4", true).size());
    }

    @Test
    public void afterRecreationTheRestoredListShowsTopWordsAndTakesTheLevelMenu() throws Exception {
        SearchTestSupport.dictionary();
        // recreate() destroys the activity and builds a new instance, so this checks the restored
        // state: the full list and a level menu that still filters.
        TodayTopWordsActivity activity = Robolectric.buildActivity(TodayTopWordsActivity.class).setup().recreate().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.recycler_thanks);
        assertEquals(5, list.getAdapter().getItemCount());
        shadowOf(activity).clickMenuItem(R.id.subAction_deed);
        idle();
        assertEquals("Гүнзгий шат", text(activity.getWindow().getDecorView(), R.id.top_words_header_level));
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(text(row(list, 0), R.id.title).startsWith("아주"));
    }
}
