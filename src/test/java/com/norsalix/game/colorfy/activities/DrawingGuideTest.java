package com.norsalix.game.colorfy.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.VideoView;

import com.bongolight.pixelcoloring.R;
import com.norsalix.game.colorfy.AppHost;
import com.norsalix.game.colorfy.dialog.LongPressGuideDialog;
import com.norsalix.game.colorfy.dialog.NewbieGuideDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Job 6, guides: the newbie guide (3 pages) on the first picture, then the long-press tip after its delay; each only once. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingGuideTest {

    private static <T extends Fragment> T find(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void newbieGuideThenLongPressTipOnlyOnce() {
        DrawingDriver d = DrawingDriver.open("heart.png");
        NewbieGuideDialog guide = find(d.activity, NewbieGuideDialog.class);
        assertNotNull(guide);
        AppHost.waitFor(() -> guide.getView() != null);
        View next = guide.getView().findViewById(R.id.text_continue);
        // Moved on in the first clip, then to the background and back: the clip goes on from there.
        VideoView clip = guide.getView().findViewById(R.id.videoview);
        clip.seekTo(2000);
        d.controller.pause().stop().restart().resume();
        assertEquals(2000, clip.getCurrentPosition());
        for (int page = 0; page < 3; page++) {
            assertEquals(View.INVISIBLE, next.getVisibility());
            d.idle(1100);
            assertEquals(View.VISIBLE, next.getVisibility());
            next.performClick();
            d.idle(100);
        }
        assertNull(find(d.activity, NewbieGuideDialog.class));

        // Left within the delay, the screen shows no tip while stopped; back, it schedules the tip again.
        d.controller.pause().stop();
        d.idle(16000);
        d.controller.restart().resume();

        // No long press so far: the tip comes after its delay (15 s).
        d.idle(14000);
        assertNull(find(d.activity, LongPressGuideDialog.class));
        d.idle(1500);
        LongPressGuideDialog tip = find(d.activity, LongPressGuideDialog.class);
        assertNotNull(tip);
        AppHost.waitFor(() -> tip.getView() != null);
        d.idle(1100);
        tip.getView().findViewById(R.id.text_continue).performClick();
        d.idle(100);
        assertNull(find(d.activity, LongPressGuideDialog.class));
        // Its show time is logged in whole seconds, a few here.
        String shownTime = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsTracker")) {
            shownTime = item.msg.startsWith("NewbieGuide_show_time {Draw_longtap=") ? item.msg : shownTime;
        }
        assertFalse(shownTime, shownTime.contains(">10"));
        d.controller.pause().stop().destroy();

        // The next picture shows neither.
        DrawingDriver house = new DrawingDriver(DrawingDriver.intentFor("house.png"));
        house.idle(16000);
        assertNull(find(house.activity, NewbieGuideDialog.class));
        assertNull(find(house.activity, LongPressGuideDialog.class));
    }
}
