/*
 * Covers the launch path and main screen under Robolectric: the hand-off from splash to
 * MainActivity, the tab bar and pager staying in step, the drawer links and the double-back exit.
 * It also covers the sign-up flow with its account and coupon effects, the profile-picture
 * download, a failed sign-in and the update check. launchMain copies the bundled Realm first, then
 * builds MainActivity. Helpers chain the drawer's login button to SignupActivity and wait for it
 * to finish. Several tests point the "stubs.data" property at temporary folders, so code reading
 * that property finds files the test wrote, and then put it back. Toasts are captured through
 * TextToastShadow.
 */
package com.obvavan.admin.misheeldicandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.*;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.eggheadgames.realmassethelper.RealmAssetHelper;
import com.facebook.AccessToken;
import com.facebook.LocalProfile;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.obvavan.admin.misheeldicandroid.misheelTube.TubeItemsFragment;
import com.obvavan.admin.misheeldicandroid.old.SignupActivity;
import com.obvavan.admin.misheeldicandroid.old.SplashScreen;
import com.sun.net.httpserver.HttpServer;
import com.yalantis.colormatchtabs.colormatchtabs.colortabs.ColorMatchTabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Issue 6: the launch path, the main screen's tabs and drawer, the account and the update check. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextToastShadow.class)
public class ShellTest {
    /**
     * Gives each test fresh folders, deleted after it ends.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MainActivity as SplashScreen leaves it: the bundled dictionary copied to storage first. */
    static ActivityController<MainActivity> launchMain() {
        // Copies the "default" Realm from the "realm" asset folder into storage before
        // MainActivity opens it.
        RealmAssetHelper.getInstance(RuntimeEnvironment.getApplication()).loadDatabaseToStorage("realm", "default", null);
        // setup() drives the activity through create, start and resume, so its views exist when
        // the test reads them.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    static MainActivity startMain() {
        return launchMain().get();
    }

    private static Menu drawerMenu(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    /**
     * Returns the class name for an explicit intent, the data string for a link intent, and null
     * when nothing was started; each call takes the intent off the queue.
     */
    private static String started(MainActivity main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
    }

    @Test
    public void splashOpensMainWithThreeTabsThatFollowThePager() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The splash screen finishes on its own; this waits at most 200 × 25 ms = 5 s for that.
        for (int i = 0; i < 200 && !splash.isFinishing(); i++) Thread.sleep(25);
        idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        ColorMatchTabLayout tabs = main.findViewById(R.id.colorMatchTabLayout);
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(3, tabs.count());
        assertEquals(3, pager.getAdapter().getCount());

        // Tapping the third tab moves the pager to page 2, turns the toolbar title red and makes
        // TubeItemsFragment the user-visible page.
        tabs.getChildAt(2).performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(Color.parseColor("#E53935"), ((TextView) main.findViewById(R.id.toolbarTitle)).getCurrentTextColor());
        boolean tubeShown = false;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            tubeShown |= f instanceof TubeItemsFragment && f.getUserVisibleHint();
        }
        assertTrue(tubeShown);

        // The reverse direction also holds: moving the pager moves the tab selection.
        pager.setCurrentItem(1);
        idle();
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(2).isSelected());
    }

    @Test
    public void drawerLinksAboutAndDoubleBackExit() throws Exception {
        MainActivity main = startMain();
        DrawerLayout drawer = main.findViewById(R.id.activity_main);
        // A one-element array lets the anonymous listener write the latest drawer state.
        int[] state = {DrawerLayout.STATE_IDLE};
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                state[0] = newState;
            }
        });
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The toolbar's navigation button is its ImageButton child, and clicking it starts the
        // drawer opening.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        // The tap starts the drawer's slide (it never settles without drawing); finish it at once.
        assertEquals(DrawerLayout.STATE_SETTLING, state[0]);
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("v2.3.6", ((TextView) main.findViewById(R.id.version_view)).getText().toString());

        Menu menu = drawerMenu(main);
        menu.performIdentifierAction(R.id.aboutus, 0);
        Intent about = shadowOf(main).getNextStartedActivity();
        AboutUsActivity aboutScreen = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        // The about screen's text ends with the installed package's versionName.
        assertTrue(((TextView) aboutScreen.findViewById(R.id.aboutVersionText)).getText().toString()
                .endsWith(RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName));

        // Registers a package with this name in the shadow package manager before the contact item
        // runs.
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.facebook.orca";
        shadowOf(main.getPackageManager()).installPackage(messenger);
        menu.performIdentifierAction(R.id.contact, 0);
        assertEquals("https://m.me/examplepage/", started(main));
        menu.performIdentifierAction(R.id.chat, 0);
        assertEquals("https://discord.gg/example", started(main));
        menu.performIdentifierAction(R.id.rateApp, 0);
        // Rate-app links to the store listing of the app's own package.
        assertEquals("market://details?id=" + main.getPackageName(), started(main));

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so the chat item starts nothing and shows a
        // toast instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        menu.performIdentifierAction(R.id.chat, 0);
        assertNull(started(main));
        assertEquals("Интернэт холболтоо шалгана уу!", ShadowToast.getTextOfLatestToast());

        // The first back press only shows a toast; the second finishes the activity.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals("Буцах товчийг дахин нэг дарвал апп-аас гарна.", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** The sign-up screen that the drawer's login button started. */
    private static SignupActivity signUpScreen(MainActivity main) {
        // While signed out, the login button starts SignupActivity.
        main.findViewById(R.id.loginButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SignupActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SignupActivity.class, intent).setup().get();
    }

    private static SignupActivity pressFacebook(MainActivity main) {
        SignupActivity signup = signUpScreen(main);
        View facebook = signup.findViewById(R.id.btn_signup);
        if (AccessToken.getCurrentAccessToken() != null) facebook.performClick(); // logs Facebook out first
        // This click always signs in, whether or not the one before it had to log out first.
        facebook.performClick();
        return signup;
    }

    /** Idles until the sign-up screen finishes (its profile picture downloads on a thread). */
    private static void awaitFinish(SignupActivity signup) throws InterruptedException {
        // Idles each round, so main-thread callbacks posted by the download thread run; the wait
        // is at most 200 × 25 ms = 5 s.
        for (int i = 0; i < 200 && !signup.isFinishing(); i++) {
            idle();
            Thread.sleep(25);
        }
        assertTrue(signup.isFinishing());
    }

    private static void signUp(MainActivity main) throws InterruptedException {
        awaitFinish(pressFacebook(main));
    }

    @Test
    public void loginFillsDrawerCouponHidesBannerLogoutClearsBoth() throws Exception {
        ActivityController<MainActivity> controller = launchMain();
        MainActivity main = controller.get();
        Button login = main.findViewById(R.id.loginButton);
        View banner = main.findViewById(R.id.adView);
        assertEquals("Нэвтрэх", login.getText().toString());
        assertEquals(View.VISIBLE, banner.getVisibility());

        signUp(main);
        // Pause then resume runs MainActivity's onPause and onResume, after which the drawer shows
        // the signed-in name and the logout item.
        controller.pause().resume();
        assertEquals("Туршилтын Хэрэглэгч", login.getText().toString());
        assertTrue(drawerMenu(main).findItem(R.id.logout).isVisible());
        // The banner is still shown because no coupon is recorded yet.
        assertEquals(View.VISIBLE, banner.getVisibility());
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // While signed in, the login button copies the user's uid to the clipboard.
        login.performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(uid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The test's own grant: this uid appears in user-info.
        FirebaseDatabase.getInstance().getReference("user-info").child(uid).child("couponPurchased").setValue(true);
        idle();
        drawerMenu(main).performIdentifierAction(R.id.logout, 0);
        assertEquals("Нэвтрэх", login.getText().toString());
        // Signing in again after the grant hides the banner on resume and shows the activation
        // toast.
        signUp(main);
        controller.pause().resume();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals("Таны толь амжилттай идэвхжлээ!", ShadowToast.getTextOfLatestToast());

        drawerMenu(main).performIdentifierAction(R.id.logout, 0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertFalse(drawerMenu(main).findItem(R.id.logout).isVisible());
        // The default true means only an explicitly stored false passes, so logout must have
        // written couponPurchased as false.
        assertFalse(main.getSharedPreferences("GlobalPreference", Context.MODE_PRIVATE).getBoolean("couponPurchased", true));
    }

    @Test
    public void profilePictureDownloadsWhileTheSignUpScreenStaysFree() throws Exception {
        // The latch holds the server's reply until the test releases it.
        CountDownLatch answer = new CountDownLatch(1);
        // Port 0 picks any free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                answer.await(5, TimeUnit.SECONDS); // a slow network
            } catch (InterruptedException ignored) {
            }
            // The reply is picture.png from the folder named by stubs.data.
            byte[] png = Files.readAllBytes(new File(System.getProperty("stubs.data"), "facebook/picture.png").toPath());
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        System.setProperty("stubs.facebook.pictureUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/picture");
        try {
            MainActivity main = startMain();
            SignupActivity signup = pressFacebook(main);
            idle();
            // With the picture still pending after idle(), the screen has not finished, so the
            // wait does not block the main thread.
            assertFalse(signup.isFinishing());
            answer.countDown();
            awaitFinish(signup);
            assertEquals("Туршилтын Хэрэглэгч", main.getSharedPreferences("GlobalPreference", Context.MODE_PRIVATE).getString("profileName", null));
        } finally {
            // The property and server are cleaned up, so later tests do not download from this
            // server.
            System.clearProperty("stubs.facebook.pictureUrl");
            server.stop(0);
        }
    }

    /** Facebook's sign-in fails while the anonymous user (one provider entry) is still signed in. */
    @Test
    public void failedSignInStoresNothingOfTheUserStillSignedIn() throws Exception {
        MainActivity main = startMain();
        // The uid of the user signed in at startup, which the failed sign-in leaves in place.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        File other = tmp.newFolder();
        new File(other, "facebook").mkdir();
        // A profile with id "2": the token issued while stubs.data points here belongs to that
        // account.
        Files.write(new File(other, "facebook/profile.json").toPath(), "{\"id\": \"2\"}".getBytes(StandardCharsets.UTF_8));
        String data = System.getProperty("stubs.data");
        System.setProperty("stubs.data", other.getPath());
        // The token expires one minute from now, so it is still valid when it is handled.
        AccessToken unknownAccount = LocalProfile.load().issueToken(new Date(System.currentTimeMillis() + 60000));
        System.setProperty("stubs.data", data);

        SignupActivity signup = signUpScreen(main);
        // Reflection calls the private handleFacebookAccessToken directly with that token,
        // bypassing the button.
        Method handle = SignupActivity.class.getDeclaredMethod("handleFacebookAccessToken", AccessToken.class);
        handle.setAccessible(true);
        handle.invoke(signup, unknownAccount);
        idle();
        // The failed sign-in leaves the screen open and stores no profile name.
        assertFalse(signup.isFinishing());
        assertNull(main.getSharedPreferences("GlobalPreference", Context.MODE_PRIVATE).getString("profileName", null));

        // addLoginHistory writes under the still-signed-in uid, and with no account data its
        // fbName is "unknown".
        signup.addLoginHistory();
        idle();
        Object[] fbName = new Object[1];
        // A single-value read whose callback runs during the idle() below.
        FirebaseDatabase.getInstance().getReference("login-info").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                fbName[0] = snapshot.child("fbName").getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        assertEquals("unknown", fbName[0]);
    }

    /** Points the Remote Config stand-in at a file holding this version code while the app fetches. */
    private void fetchVersion(MainActivity main, String versionCode) throws Exception {
        File dir = tmp.newFolder();
        // Writes remoteconfig.json holding the given version code and an update message.
        Files.write(new File(dir, "remoteconfig.json").toPath(), ("{\"android_latest_version_code_new\": \""
                + versionCode + "\", \"android_update_message\": \"Шинэ үгс нэмэгдлээ\"}").getBytes(StandardCharsets.UTF_8));
        String data = System.getProperty("stubs.data");
        // The property points at this folder only while initializeFirebase runs, and finally
        // restores it.
        System.setProperty("stubs.data", dir.getPath());
        try {
            main.initializeFirebase();
        } finally {
            if (data == null) System.clearProperty("stubs.data"); else System.setProperty("stubs.data", data);
        }
        // Runs the pending main-looper work before the caller looks for a dialog.
        idle();
    }

    @Test
    public void newerVersionCodeShowsTheUpdateDialogOnly() throws Exception {
        MainActivity main = startMain();
        assertNull(ShadowDialog.getLatestDialog());
        // Startup has already stored serverGrammarVersion "1".
        assertEquals("1", main.getSharedPreferences("GlobalPreference", Context.MODE_PRIVATE).getString("serverGrammarVersion", null));
        // An empty code and a non-numeric code both leave no dialog.
        fetchVersion(main, "");
        fetchVersion(main, "abc");
        assertNull(ShadowDialog.getLatestDialog());

        // The trailing space does not stop this code from showing the update dialog.
        fetchVersion(main, "48 ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Шинэ үгс нэмэгдлээ", ((TextView) dialog.findViewById(R.id.text_update_log)).getText().toString());
        // The update button opens the store page for this app's package.
        dialog.findViewById(R.id.btn_update).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.obvavan.admin.misheeldicandroid", started(main));
    }
}
