/*
 * A single JUnit test serves as a launcher that walks a chain of activities. firstIntent builds
 * the first Intent from system properties. Each round of the loop builds the activity from the
 * current intent, calls settle to let its work run and to catch the next activity it starts, draws
 * the window's decor view into a bitmap, and writes that bitmap as a numbered PNG. The chain stops
 * when an activity starts nothing that names a component, or after the screen limit. Local
 * services are started before anything else, so the first screen can already reach them.
 */
package com.obvavan.admin.misheeldicandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (see README): Robolectric is this app's host here. It starts the manifest's launcher activity, or
 * the one named by -Dstart.activity with -Dstart.extras (key=value,...; true/false become booleans),
 * -Dstart.action, -Dstart.type and -Dstart.data (a shared file's path as android.intent.extra.STREAM), follows the activities that each one starts, and saves a PNG of each
 * screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        misheel.services.LocalServices.start();
        File dir = new File("target/screens");
        dir.mkdirs();
        Intent intent = firstIntent();
        // Integer.getInteger reads the property again on every round; a missing or non-numeric
        // value gives 6.
        for (int screen = 1; intent != null && screen <= Integer.getInteger("start.screens", 6); screen++) {
            // Only intents that name a component reach this point: the launch intent names the
            // launcher activity, and settle drops intents with no component.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // settle runs before drawing, so posted work and background loads have had time to
            // finish when the screen is captured.
            intent = settle();
            View root = activity.getWindow().getDecorView();
            // A view that was never laid out has a width or height of zero, and createBitmap
            // rejects a zero size, so each side is at least 1 pixel.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Screen 1 showing SplashScreen becomes 01-SplashScreen.png; the two-digit prefix
            // keeps the files sorted in the order they were visited.
            File file = new File(dir, String.format("%02d-%s.png", screen, type.getSimpleName()));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen " + screen + ": " + type.getName() + " -> " + file);
        }
    }

    /** Runs the main looper and background work for a while; returns the next activity started, if any. */
    private static Intent settle() throws InterruptedException {
        Intent next = null;
        // Up to 40 rounds, each advancing the looper clock by 250 ms and sleeping 50 ms of real
        // time: at most 10 s of looper time and about 2 s of wall time.
        for (int i = 0; i < 40 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // An intent with no component, such as an implicit share or view intent, cannot be built
        // as an activity, so it ends the chain.
        return next != null && next.getComponent() != null ? next : null;
    }

    private static Intent firstIntent() {
        String name = System.getProperty("start.activity", "");
        Intent intent;
        if (name.isEmpty()) {
            PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
            intent = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else {
            // A leading dot means a class relative to the app package: ".MainActivity" becomes
            // com.obvavan.admin.misheeldicandroid.MainActivity.
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name.startsWith(".") ? "com.obvavan.admin.misheeldicandroid" + name : name);
        }
        // Without start.action the intent keeps its current action, which is the launch intent's
        // action or null for an explicit class name.
        intent.setAction(System.getProperty("start.action", intent.getAction()));
        String type = System.getProperty("start.type", ""), data = System.getProperty("start.data", "");
        // setDataAndType replaces both values, so it is called only when at least one is given; a
        // value that is not given becomes null.
        if (!type.isEmpty() || !data.isEmpty()) {
            intent.setDataAndType(data.isEmpty() ? null : Uri.parse(data), type.isEmpty() ? null : type);
        }
        // "WORD_ID=2,IS_TODAY_WORD=true" gives the String extra WORD_ID "2" and the boolean extra
        // IS_TODAY_WORD true; the empty default splits into one empty item, which is skipped.
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            // Skips an item with no '=' (index -1) or with an empty key (index 0).
            if (eq <= 0) continue;
            String key = pair.substring(0, eq), value = pair.substring(eq + 1);
            // For the stream key, a value containing a colon is parsed as a URI as it stands, and
            // a plain path becomes an absolute file URI.
            if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
            else if (key.equals(Intent.EXTRA_STREAM)) intent.putExtra(key, value.contains(":") ? Uri.parse(value) : Uri.fromFile(new File(value).getAbsoluteFile()));
            else intent.putExtra(key, value);
        }
        return intent;
    }
}
