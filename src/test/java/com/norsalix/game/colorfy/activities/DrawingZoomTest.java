package com.norsalix.game.colorfy.activities;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.bongolight.pixelcoloring.R;
import com.norsalix.game.colorfy.painting.tool.Tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 2, zoom and pan on a not-square picture: pinch between the fitted view and the maximum, drag pans only when zoomed in, back/save hide while zoomed in, a tap zooms in about the centre. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingZoomTest {

    private static void drag(DrawingDriver d, float dx) {
        float x = d.view.getWidth() / 2f, y = d.view.getHeight() / 2f;
        d.touch(MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 4; i++) {
            d.touch(MotionEvent.ACTION_MOVE, x + dx * i / 4, y);
        }
        d.touch(MotionEvent.ACTION_UP, x + dx, y);
        d.frame();
    }

    @Test
    public void pinchZoomsBetweenFittedAndMaximumDragPansWhenZoomedTapZoomsAboutTheCentre() throws Exception {
        DrawingDriver d = DrawingDriver.open("boat.png");
        Tool t = d.pen(0);
        float fitted = t.getScale();
        float max = d.activity.getResources().getDisplayMetrics().widthPixels / 8f;
        float cx = d.view.getWidth() / 2f, cy = d.view.getHeight() / 2f;
        View back = d.activity.findViewById(R.id.btn_back), save = d.activity.findViewById(R.id.btn_save);

        // At the fitted view a drag does not pan.
        float x0 = t.getOffsetX();
        drag(d, -80);
        assertEquals(x0, t.getOffsetX(), 0.01f);

        // Pinch out: larger, then held at the maximum; back and save hide.
        d.pinch(cx, cy, 180, 260);
        assertTrue(t.getScale() > fitted && t.getScale() < max);
        for (int i = 0; i < 4; i++) {
            d.pinch(cx, cy, 180, 300);
        }
        assertEquals(max, t.getScale(), 0.01f);
        assertEquals(View.INVISIBLE, back.getVisibility());
        assertEquals(View.INVISIBLE, save.getVisibility());

        // Zoomed in, a drag pans with the finger.
        float x1 = t.getOffsetX();
        drag(d, -80);
        assertTrue(t.getOffsetX() < x1 - 40);

        // Pinch in: back to the fitted view, not below; back and save show again.
        for (int i = 0; i < 6; i++) {
            d.pinch(cx, cy, 300, 180);
        }
        assertEquals(fitted, t.getScale(), 0.01f);
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(View.VISIBLE, save.getVisibility());

        // A tap at the fitted view zooms in, stepping on the main thread only, about the picture's
        // centre, which stays in the middle of the screen.
        d.touch(MotionEvent.ACTION_DOWN, cx, cy);
        d.touch(MotionEvent.ACTION_UP, cx, cy);
        Thread.sleep(100);
        d.frame();
        assertEquals(fitted, t.getScale(), 0.01f);
        d.idle(600);
        assertTrue(t.getScale() > fitted * 1.5f);
        int w = d.picture.getThumbnail().getWidth(), h = d.picture.getThumbnail().getHeight();
        DisplayMetrics dm = d.activity.getResources().getDisplayMetrics();
        assertEquals(dm.widthPixels / 2f, t.getOffsetX() + t.getScale() * w / 2, 1f);
        assertEquals(dm.heightPixels / 2f, t.getOffsetY() + t.getScale() * h / 2, 1f);
    }
}
