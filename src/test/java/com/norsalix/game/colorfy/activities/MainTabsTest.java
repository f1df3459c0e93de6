/*
 * Starts the main screen with its first-run prompts answered, then taps the two tabs and checks
 * the pager page along with each tab's background, icon and text colour through assertTabs and
 * assertTab. It then opens the category list fragment straight from a category row holder and
 * presses back twice. The first back must pop that fragment and leave the screen open, and the
 * second must finish it.
 */
package com.norsalix.game.colorfy.activities;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.bongolight.pixelcoloring.R;
import com.norsalix.game.colorfy.AppHost;
import com.norsalix.game.colorfy.activities.categoryFragement.CategoryItemViewHolder;
import com.norsalix.game.colorfy.activities.picturesFragement.CategoryAllPicturesFragment;
import com.norsalix.game.colorfy.core.PictureCatalog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.norsalix.game.colorfy.activities.HomeDriver.resId;
import static com.norsalix.game.colorfy.activities.HomeDriver.shown;
import static org.junit.Assert.*;

/**
 * Job 5: a tab tap switches the page and swaps both tabs' icon, text colour and background; back pops an open
 * fragment first (the category list, as a category row's "more" opens it), then closes the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTabsTest {

    /**
     * Text colour expected on the selected tab.
     */
    private static final int WHITE = Color.WHITE;
    /**
     * Text colour expected on the unselected tab, compared as a packed ARGB int with
     * getCurrentTextColor.
     */
    private static final int NORMAL = Color.parseColor("#A4E8D1");

    @Test
    public void tabsSwitchPagesAndBackPopsThenCloses() throws Exception {
        MainActivity main = HomeDriver.startHome("tabs");
        ViewPager pager = main.findViewById(R.id.main_view_pager);
        // The pager opens on page 0, the Library page, so the Library tab starts selected.
        assertEquals(0, pager.getCurrentItem());
        assertEquals("LIBRARY", ((TextView) main.findViewById(R.id.categoriesText)).getText().toString());
        assertTabs(main, true);

        // tapTab clicks the parent of this custom view, which is the tab itself, and then idles
        // the looper so the page switch and tab restyling have run.
        HomeDriver.tapTab(main, R.id.main_my_art_tab);
        assertEquals(1, pager.getCurrentItem());
        assertTabs(main, false);
        assertNotNull(main.findViewById(R.id.myArt_recyclerView));
        AppHost.screenshot(main, "tabs-myart");

        HomeDriver.tapTab(main, R.id.main_category_tab);
        assertEquals(0, pager.getCurrentItem());
        assertTabs(main, true);

        // The holder is inflated with a null parent and never attached to a list; only its
        // showCategoryAllPictureFragment call is needed to open the list for the NEW source.
        new CategoryItemViewHolder(LayoutInflater.from(main).inflate(R.layout.category_recycle_view, null))
                .showCategoryAllPictureFragment(PictureCatalog.getCatalog().getPictureSource("NEW"));
        assertTrue(AppHost.waitFor(() -> shown(main, CategoryAllPicturesFragment.class) != null));
        // One back-stack entry shows the fragment was added with a back-stack record, which lets
        // the first back press pop it.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        main.onBackPressed();
        assertTrue(AppHost.waitFor(() -> shown(main, CategoryAllPicturesFragment.class) == null));
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        // The screen is still open, so the first back press was taken up by the pop.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private static void assertTabs(MainActivity main, boolean librarySelected) {
        // When Library is selected it gets the pressed icon and My Art gets the normal one; the
        // other way round when My Art is selected.
        assertTab(main, R.id.main_category_tab, R.id.categories_icon, R.id.categoriesText, librarySelected,
                librarySelected ? R.drawable.category_icon_press : R.drawable.category_icon_normal);
        assertTab(main, R.id.main_my_art_tab, R.id.my_art_icon, R.id.myArtText, !librarySelected,
                librarySelected ? R.drawable.my_art_icon_normal : R.drawable.my_art_icon_press);
    }

    private static void assertTab(MainActivity main, int tab, int icon, int text, boolean selected, int iconRes) {
        // resId reads the resource each drawable was created from, so backgrounds and icons are
        // compared by resource id rather than by pixels.
        assertEquals(selected ? R.drawable.tap_press : R.drawable.tap_normal, resId(main.findViewById(tab).getBackground()));
        assertEquals(iconRes, resId(((ImageView) main.findViewById(icon)).getDrawable()));
        assertEquals(selected ? WHITE : NORMAL, ((TextView) main.findViewById(text)).getCurrentTextColor());
    }
}
