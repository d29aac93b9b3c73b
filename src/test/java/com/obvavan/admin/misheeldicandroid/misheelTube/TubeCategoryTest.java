/*
 * Robolectric tests of the video tab inside MainActivity. host installs the bundled dictionary,
 * builds MainActivity, moves the ViewPager to page 2 and waits until the tab's list view exists.
 * The first test waits for three category rows, reads their names from the adapter, waits for a
 * row's image to load, then taps that row and checks the category sent to the video list. The
 * second test removes the active network before building the host and checks that the empty layout
 * shows in place of a list.
 */
package com.obvavan.admin.misheeldicandroid.misheelTube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.eggheadgames.realmassethelper.RealmAssetHelper;
import com.obvavan.admin.misheeldicandroid.MainActivity;

import com.obvavan.admin.misheeldicandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The video tab: categories from Firestore "Tube", their images, and a tap to the video list. */
@RunWith(RobolectricTestRunner.class)
public class TubeCategoryTest {

    /** MainActivity as SplashScreen leaves it, on its video tab (page 2). */
    private MainActivity host() {
        RealmAssetHelper.getInstance(RuntimeEnvironment.getApplication()).loadDatabaseToStorage("realm", "default", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2);
        // ViewPager creates page views only as pages come near the current one, so the list can
        // still be missing right after setCurrentItem.
        TubeTesting.await("video tab", () -> main.findViewById(R.id.tubeListView) != null);
        return main;
    }

    @Test
    public void listsTheVisibleCategoriesWithImagesAndOpensTheTappedOne() {
        MainActivity host = host();
        ListView list = host.findViewById(R.id.tubeListView);
        // Waits for laid-out children as well as the adapter, so the row views used below exist.
        TubeTesting.await("categories listed", () -> list.getAdapter() != null && list.getChildCount() == 3);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TubeCategoryItem) list.getAdapter().getItem(i)).getName());
        }
        // Ordered by "Order"; the hidden category is left out, the hidden "Сэбаши" is kept by name.
        assertEquals(Arrays.asList("Солонгос хэлний хичээл", "Дуу", "Сэбаши"), names);
        assertEquals(View.GONE, host.findViewById(R.id.tube_items_progressBar).getVisibility());
        // Row 1 is the second category; its image arrives later from Storage, so it is awaited
        // before the tap.
        ImageView image = list.getChildAt(1).findViewById(R.id.imageBackView);
        TubeTesting.await("category image from Storage", () -> image.getDrawable() != null);

        // Position 1 and id 1 go to the list's item click listener, and the category at that
        // position is expected back in SELECTED_CATEGORY.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(MisheelTubeVideoListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("tube_music", ((TubeCategoryItem) next.getSerializableExtra("SELECTED_CATEGORY")).getDocumentId());
    }

    @Test
    public void offlineShowsTheEmptyLayoutInsteadOfTheList() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed before host builds the activity, so the tab sees no connection
        // from the start.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity host = host();
        TubeTesting.await("settled", () -> true);
        assertEquals(View.VISIBLE, host.findViewById(R.id.tube_items_empty_layout).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.tube_items_progressBar).getVisibility());
        // When offline, no adapter is ever set on the list.
        assertNull(((ListView) host.findViewById(R.id.tubeListView)).getAdapter());
    }
}
