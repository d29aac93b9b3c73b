/*
 * Base activity that locks portrait orientation, styles the status bar and action bar, strips font
 * padding from text views, and adds shared helpers for toasts, logging, dp conversion and external
 * page intents. onCreate restyles the toolbar, keeps its title TextView for setActionbarTitle, and
 * then stores initScreenName in a static field shared by all instances. A subclass that calls
 * setIsTopActivity turns back presses into a two-press exit within FINISH_INTERVAL_TIME. onStart
 * and onStop record how long the activity was visible in duration.
 */
package com.obvavan.admin.misheeldicandroid.newSource.commons;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obvavan.admin.misheeldicandroid.R;
import com.obvavan.admin.misheeldicandroid.newSource.widget.OnuiiToast;

import java.util.ArrayList;

public class OnueAppCompatActivity extends AppCompatActivity {
    /**
     * Static, so one list is shared by every instance for the life of the process. This class
     * never adds or removes entries.
     */
    public static ArrayList<AppCompatActivity> actList = new ArrayList<AppCompatActivity>();
    public static final boolean IS_LOG = true;
    public static final String ONUEI_DEBUG = "Onuei_Debug";
    private static final String FACEBOOK_PAGE_ID_ONUII = "1000000000000000";
    public static final String URL_FACEBOOK_PAGE = "https://www.facebook.com/examplepage";
    private static final String URL_NAVER_BLOG = "http://blog.naver.com/exampleblog?Redirect=Log&logNo=220400654027";
    private String seqNum;
    private TextView tvActionbarTitle;
    protected long startTime;
    protected long endTime;
    private boolean isSendScreenNameByAction = false;
    /**
     * Milliseconds allowed between two back presses for the top activity to exit.
     */
    protected final long FINISH_INTERVAL_TIME = 2000;
    /**
     * Starts at zero, so the first press always falls outside the interval and only shows the
     * toast.
     */
    protected long backPressedTime = 0;
    protected boolean isTopActivity = false;
    protected long duration;
    /**
     * Static, so each onCreate overwrites it for all instances and the most recently created
     * activity's name wins.
     */
    private static String SCREEN_NAME = "";
    /**
     * Resolves per instance to the runtime subclass name, so debug logs name the concrete
     * activity.
     */
    public final String TAG = getClass().getSimpleName();

    protected void debug(String message) {
        Log.d(TAG, message);
    }

    String uuid = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        isTopActivity = false;

        set_status_bar_theme();
        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        // Any failure here, such as a missing support action bar or no view with the action_bar
        // id, is swallowed and the activity starts without toolbar styling.
        try {

            getSupportActionBar().setElevation(0);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            Toolbar toolbar = findViewById(R.id.action_bar);
            toolbar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

            int childCount = toolbar.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View v = toolbar.getChildAt(i);

                // The last TextView child found becomes the title view. If there is none,
                // setActionbarTitle does nothing.
                if (v instanceof TextView) {
                    ((TextView) v).setIncludeFontPadding(false);
                    tvActionbarTitle = ((TextView) v);
                    TypedValue tv = new TypedValue();
                    this.getTheme().resolveAttribute(android.R.attr.homeAsUpIndicator, tv, true);
                }
            }
        } catch (Exception e) {
        }
        // Runs after the try block, so the screen name is set even when toolbar styling fails.
        SCREEN_NAME = initScreenName();
    }

    /**
     * Makes the status bar opaque white. On API 23 and later the light-status-bar flag turns its
     * icons dark so they stay visible. That call replaces any other system UI flags on the decor
     * view.
     */
    public void set_status_bar_theme() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor("#FFFFFFFF"));
        }

        View decor = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && decor != null) {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.parseColor("#FFFFFFFF"));
        }
    }

    /**
     * Adds the draw-system-bar-backgrounds flag so setStatusBarColor takes effect. Unlike the
     * light variant, it leaves system UI visibility untouched.
     */
    public void set_dark_status_bar_theme() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor("#FF363F4C"));
        }

        View decor = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && decor != null) {
            getWindow().setStatusBarColor(Color.parseColor("#FF363F4C"));
        }
    }

    /**
     * Hook for subclasses; unless it is overridden, onCreate stores this empty name.
     */
    protected String initScreenName() {
        return "";
    }

    protected void setActionbarTitle(String title) {
        if (tvActionbarTitle != null)
            tvActionbarTitle.setText(title);
    }

    /**
     * Call this after super.onCreate, because onCreate resets the flag to false.
     */
    protected void setIsTopActivity() {
        this.isTopActivity = true;
    }

    @Override
    public void onBackPressed() {

        if (isTopActivity) {

            long tempTime = System.currentTimeMillis();
            long intervalTime = tempTime - backPressedTime;

            // The 0 <= check rejects a clock that moved backwards. Example: presses at 10000 and
            // 11500 ms give 1500, within 2000, so the task's activities finish. Presses at 10000
            // and 12500 give 2500, which only restarts the window.
            if (0 <= intervalTime && FINISH_INTERVAL_TIME >= intervalTime) {
                // finishAffinity exists natively from API 16; older devices use the compat helper.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    finishAffinity();
                else
                    ActivityCompat.finishAffinity(this);

                super.onBackPressed();
            } else {
                // Remembering this press opens the two-second window for the next one.
                backPressedTime = tempTime;
                OnuiiToast.makeOnuiiText(this, R.string.toast_application_finish, Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        endTime = System.currentTimeMillis();
        // Until the first onStop, duration stays 0.
        duration = endTime - startTime;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isSendScreenNameByAction)
            isSendScreenNameByAction = false;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves exactly like back, including the two-press exit on a top activity.
        onBackPressed();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isSendScreenNameByAction = false;
    }

    protected void toast(String message) {
        OnuiiToast.makeOnuiiText(this, message, Toast.LENGTH_SHORT).show();
    }

    protected void toast(String message, int duration) {
        OnuiiToast.makeOnuiiText(this, message, duration).show();
    }

    protected void toast(int message) {
        OnuiiToast.makeOnuiiText(this, message, Toast.LENGTH_SHORT).show();
    }

    protected void toast(int message, int duration) {
        OnuiiToast.makeOnuiiText(this, message, duration).show();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Only views present right after inflation are changed; views added later keep their font
        // padding.
        setGlobalIncludePadding(getWindow().getDecorView());
    }

    /**
     * Depth-first walk. EditText and Button are TextView subclasses, so they also lose font
     * padding, and recursion ends at any non-ViewGroup.
     */
    private void setGlobalIncludePadding(View v) {
        if (v != null && v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = vg.getChildAt(i);
                if (child instanceof TextView) {
                    ((TextView) child).setIncludeFontPadding(false);
                }
                setGlobalIncludePadding(child);
            }
        }
    }


    public void printLog(String logMessage, Class clazz) {
        Log.d(ONUEI_DEBUG, clazz.getName() + " : " + logMessage);
    }

    public void showNetworkFailToast() {
        OnuiiToast.makeOnuiiText(
                getApplicationContext(),
                getResources().getString(R.string.toast_network_fail),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Example: at density 2.0, 48 px gives 24 dp, and pxFromDp turns 24 dp back into 48 px.
     */
    public static float dpFromPx(final Context context, final float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static float pxFromDp(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public Intent getFacebookPageIntent(Context context) {
        Intent intent = null;
        try {
            context.getPackageManager()
                    .getPackageInfo("com.facebook.katana", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + FACEBOOK_PAGE_ID_ONUII));
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_FACEBOOK_PAGE));
        }
        return intent;
    }

    /**
     * The context is unused; whichever app handles VIEW for the fixed blog URL opens it.
     */
    public Intent getNaverBlogIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(URL_NAVER_BLOG));
    }

}
