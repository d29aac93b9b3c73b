/*
 * Shared steps for the lesson tests. They put the bundled Realm dictionary in the app's files
 * directory, store the lesson versions the screens compare, and poll the main looper until worker
 * threads have delivered. They also host the lessons fragment and force a fixed-size layout so
 * list rows exist. Every helper works on the Robolectric application and its shared preferences.
 */
package com.obvavan.admin.misheeldicandroid.LessonItems;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import io.realm.Realm;

/** Shared steps of the lesson tests: the bundled dictionary in place, versions, waiting, layout. */
final class LessonsTestSupport {
    /**
     * Holds static helpers only, so no instances are made.
     */
    private LessonsTestSupport() {}

    /** The bundled dictionary where SplashScreen puts it. */
    static void installDictionary() throws Exception {
        // Opens the file from assets and copies it over any existing default.realm, so each test
        // starts from the bundled data.
        Context c = RuntimeEnvironment.getApplication();
        try (InputStream in = c.getAssets().open("realm/default.realm")) {
            Files.copy(in, new File(c.getFilesDir(), "default.realm").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Current and server version of "Grammar", "Topic" or "Textbook". */
    static void versions(String part, String current, String server) {
        // Keys are built as current<part>Version and server<part>Version, for example
        // currentGrammarVersion. Using commit writes them synchronously, before the next screen is
        // created.
        RuntimeEnvironment.getApplication().getSharedPreferences("GlobalPreference", Context.MODE_PRIVATE).edit()
                .putString("current" + part + "Version", current).putString("server" + part + "Version", server).commit();
    }

    /**
     * Returns null when no current version was ever stored.
     */
    static String currentVersion(String part) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("GlobalPreference", Context.MODE_PRIVATE)
                .getString("current" + part + "Version", null);
    }

    /**
     * Gives a file in the app's files directory, where the grammar screen keeps its local list.
     */
    static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    /** Runs the main looper, letting worker threads answer, until the condition holds. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Polling gives up after 15 seconds with the message timed out. The condition is checked
        // after each idle, so one that already holds returns without sleeping; otherwise the 20 ms
        // sleep lets background threads post their results.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The lessons tab in a host activity, laid out. */
    static FragmentActivity lessonsTab() {
        // A bare FragmentActivity hosts the fragment, and commitNow attaches it synchronously so
        // its views exist before layout.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, LessonItemsFragment.Companion.newInstance()).commitNow();
        layout(host);
        return host;
    }

    /** Fails unless the screen's Realm instance (its field "realm") is closed. */
    static void assertRealmClosed(Activity activity) {
        // Reads the private field by reflection. A closed Realm throws IllegalStateException from
        // getVersion, so an open one fails the assertion.
        Realm realm = ReflectionHelpers.getField(activity, "realm");
        assertThrows(IllegalStateException.class, realm::getVersion);
    }

    /** Measures and lays out the screen so that list rows exist. */
    static void layout(Activity activity) {
        // Measures exactly 480 by 2400 pixels, tall enough that the rows the tests click are laid
        // out. Idling the looper afterwards runs work posted during layout.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 2400);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
