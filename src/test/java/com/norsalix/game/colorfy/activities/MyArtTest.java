package com.norsalix.game.colorfy.activities;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bongolight.pixelcoloring.R;
import com.norsalix.game.colorfy.AppHost;
import com.norsalix.game.colorfy.core.PaintingPicture;
import com.norsalix.game.colorfy.core.PictureCatalog;
import com.norsalix.game.colorfy.dialog.RewardVideoDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.*;

import static com.norsalix.game.colorfy.activities.HomeDriver.homeCell;
import static com.norsalix.game.colorfy.activities.HomeDriver.shown;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 4: My Art lists the started and unlocked pictures, newest first, and refreshes when one is unlocked or saved;
 * a picture left unfinished in the drawing gets a red dot on its cell and on the tab; leaving the page marks them read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyArtTest {

    @Test
    public void myArtListsStartedPicturesWithRedDots() throws Exception {
        MainActivity main = HomeDriver.startHome("myart");
        View tabDot = main.findViewById(R.id.main_myArt_red_dot);
        HomeDriver.tapTab(main, R.id.main_my_art_tab);
        RecyclerView art = main.findViewById(R.id.myArt_recyclerView);
        assertEquals(0, art.getAdapter().getItemCount());
        HomeDriver.tapTab(main, R.id.main_category_tab);

        // Unlock cat, open it and leave the drawing unfinished: My Art gets it, with red dots.
        Intent drawing = unlock(main, "cat.png");
        assertEquals(1, art.getAdapter().getItemCount());
        ActivityController<DrawingActivity> draw = Robolectric.buildActivity(DrawingActivity.class, drawing).setup();
        draw.get().onBackPressed();
        draw.pause().stop().destroy();
        PaintingPicture cat = HomeDriver.picture("cat.png");
        assertTrue("drawing saved", AppHost.waitFor(() -> new java.io.File(cat.getThumbnailPath()).exists()));
        HomeDriver.idle();
        assertTrue(cat.isRedDotShown());
        assertEquals(View.VISIBLE, tabDot.getVisibility());

        unlock(main, "fish.png");
        HomeDriver.paint("heart.png", 2);
        HomeDriver.tapTab(main, R.id.main_my_art_tab);
        assertEquals(Arrays.asList("heart.png", "fish.png", "cat.png"), ids(PictureCatalog.getCatalog().getMyArtPictures()));
        assertEquals(3, art.getAdapter().getItemCount());
        View catCell = HomeDriver.cell(art, 2);
        assertEquals(View.VISIBLE, catCell.findViewById(R.id.item_red_dot).getVisibility());
        assertEquals(View.GONE, HomeDriver.cell(art, 1).findViewById(R.id.item_red_dot).getVisibility());
        AppHost.screenshot(main, "myart-list");

        // Leaving My Art marks the dots read.
        HomeDriver.tapTab(main, R.id.main_category_tab);
        assertEquals(View.GONE, tabDot.getVisibility());
        assertEquals(View.GONE, catCell.findViewById(R.id.item_red_dot).getVisibility());
    }

    /** Taps the locked cell and watches the rewarded video; returns the drawing it opens. */
    private static Intent unlock(MainActivity main, String id) {
        homeCell(main, id).performClick();
        assertTrue(AppHost.waitFor(() -> shown(main, RewardVideoDialog.class) != null));
        shown(main, RewardVideoDialog.class).getView().findViewById(R.id.watch_video_button).performClick();
        assertTrue(AppHost.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        HomeDriver.idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private static List<String> ids(List<PaintingPicture> pictures) {
        List<String> ids = new ArrayList<>();
        for (PaintingPicture p : pictures) {
            ids.add(p.getId());
        }
        return ids;
    }
}
