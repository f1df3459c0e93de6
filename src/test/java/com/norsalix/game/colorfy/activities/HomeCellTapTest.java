package com.norsalix.game.colorfy.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bongolight.pixelcoloring.R;
import com.norsalix.game.colorfy.AppHost;
import com.norsalix.game.colorfy.dialog.RewardVideoDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.norsalix.game.colorfy.activities.HomeDriver.homeCell;
import static com.norsalix.game.colorfy.activities.HomeDriver.picture;
import static com.norsalix.game.colorfy.activities.HomeDriver.shown;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 3: a tap on a cell acts by the picture's state: finished opens the replay, started opens the drawing, locked
 * asks for a rewarded video (X closes it; Watch, once rewarded, unlocks the picture and opens the drawing).
 * The "no ad / Try Again" branch is not reachable: the ad stand-in always has a rewarded ad and AdManager.showReward
 * has no interval gating.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeCellTapTest {

    @Test
    public void cellTapOpensByPictureState() throws Exception {
        MainActivity main = HomeDriver.startHome("celltap");
        HomeDriver.paint("house.png", -1);

        homeCell(main, "house.png").performClick();
        assertOpened(main, RecordActivity.class, "house.png");
        homeCell(main, "heart.png").performClick();
        assertOpened(main, DrawingActivity.class, "heart.png");

        // Locked: the unlock dialog; X closes it and nothing opens.
        assertFalse(picture("cat.png").isStarted());
        homeCell(main, "cat.png").performClick();
        assertTrue(AppHost.waitFor(() -> shown(main, RewardVideoDialog.class) != null));
        View dialog = shown(main, RewardVideoDialog.class).getView();
        assertEquals("Unlock this picture", ((TextView) dialog.findViewById(R.id.textview_unlock)).getText().toString());
        AppHost.screenshot(main, "celltap-unlock");
        dialog.findViewById(R.id.cancel_reward).performClick();
        assertTrue(AppHost.waitFor(() -> shown(main, RewardVideoDialog.class) == null));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(picture("cat.png").isStarted());

        // Watch: the rewarded video ends rewarded, the picture unlocks and opens in the drawing.
        homeCell(main, "cat.png").performClick();
        assertTrue(AppHost.waitFor(() -> shown(main, RewardVideoDialog.class) != null));
        shown(main, RewardVideoDialog.class).getView().findViewById(R.id.watch_video_button).performClick();
        assertTrue(AppHost.waitFor(() -> shown(main, RewardVideoDialog.class) == null));
        assertTrue(picture("cat.png").isStarted());
        assertOpened(main, DrawingActivity.class, "cat.png");
    }

    private static void assertOpened(MainActivity main, Class<?> screen, String id) {
        assertTrue(AppHost.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("PICTURE_ID"));
    }
}
