/*
 * Holds the steps shared by the search tests. dictionary() copies the bundled Realm asset into the
 * app's files directory and opens it with the app's default config. idle() drains the main looper,
 * row() lays a list out so its view holders exist, and rows() queries WordHistory by word id and
 * kind.
 */
package com.obvavan.admin.misheeldicandroid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvavan.admin.misheeldicandroid.model.WordHistory;

import io.realm.Realm;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** Shared steps of the search-area tests: the bundled dictionary in place, rows, history rows. */
final class SearchTestSupport {
    private SearchTestSupport() {}

    /** Puts the bundled dictionary where the app's Realm opens it, as SplashScreen's copy does. */
    static Realm dictionary() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        try (InputStream in = app.getAssets().open("realm/default.realm")) {
            // REPLACE_EXISTING overwrites the file left by an earlier test, so each test starts
            // from the bundled data.
            Files.copy(in, new File(app.getFilesDir(), "default.realm").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Realm.init must run before any getInstance call.
        Realm.init(app);
        return Realm.getInstance(RealmUtility.getDefaultConfig());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Row i of a list, after a layout pass. */
    static View row(RecyclerView list, int i) {
        // Without a measure and layout pass, no holders are bound and
        // findViewHolderForAdapterPosition returns null. The width is exactly 480 and the height
        // at most 4000, so a position that does not fit on screen still yields null here.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static List<WordHistory> rows(Realm realm, String wordId, boolean history) {
        // "wordId" and "isHistory" must match the WordHistory model's field names.
        return realm.where(WordHistory.class).equalTo("wordId", wordId).equalTo("isHistory", history).findAll();
    }
}
