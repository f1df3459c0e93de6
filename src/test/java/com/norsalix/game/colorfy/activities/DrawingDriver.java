/*
 * Drives DrawingActivity in Robolectric: builds it from the same intent the app sends, plays the
 * surface callbacks Robolectric's fake holder never calls, and draws the coloring view into one
 * reusable bitmap whenever a frame is needed. Touches are built as MotionEvents and dispatched
 * straight to the view; cell coordinates are turned into screen coordinates through a pen's offset
 * and scale. Every helper that changes the view draws a frame afterwards, and idle and zoomIn
 * advance the clock in 20 ms steps, each step followed by a frame.
 */
package com.norsalix.game.colorfy.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.bongolight.pixelcoloring.R;
import com.norsalix.game.colorfy.AppHost;
import com.norsalix.game.colorfy.activities.activitytools.StartActivity;
import com.norsalix.game.colorfy.core.PictureCatalog;
import com.norsalix.game.colorfy.core.picture.impl.PictureImpl;
import com.norsalix.game.colorfy.painting.tool.Tool;
import com.norsalix.game.colorfy.painting.view.ColoringView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Test driver for DrawingActivity: opens a picture as the app does, plays the surface callbacks, draws frames, touches. */
final class DrawingDriver {
    final ActivityController<DrawingActivity> controller;
    final DrawingActivity activity;
    final ColoringView view;
    final PictureImpl picture;
    /**
     * Sized to the view once laid out and drawn into again on every frame.
     */
    final Bitmap frame;
    /**
     * Set on ACTION_DOWN and reused as the down time of the later events of that gesture.
     */
    private long downTime;

    DrawingDriver(Intent intent) {
        controller = Robolectric.buildActivity(DrawingActivity.class, intent).setup();
        activity = controller.get();
        view = activity.findViewById(R.id.coloring_GameSurfaceView);
        picture = (PictureImpl) PictureCatalog.getCatalog().getPicture(intent.getStringExtra("PICTURE_ID")).getPictureInfo();
        // The view must have a size before the surface-changed call and the frame bitmap below;
        // createBitmap does not accept a width of zero.
        AppHost.waitFor(() -> view.getWidth() > 0);
        // Robolectric's holder keeps the callbacks but never calls them: play them as the platform does.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Iterating a copy keeps the loop valid if a callback adds or removes callbacks while it
        // runs.
        for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) {
            c.surfaceCreated(holder);
        }
        // Reports the surface at the view's laid-out size.
        holder.emitSurfaceChanged(PixelFormat.TRANSPARENT, view.getWidth(), view.getHeight());
        frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        frame();
    }

    /** Starts the app, waits for the catalog and opens the picture. */
    static DrawingDriver open(String id) {
        AppHost.pauseFrames();
        RuntimeEnvironment.getApplication();
        AppHost.waitForCatalog();
        return new DrawingDriver(intentFor(id));
    }

    /** The intent StartActivity.showDrawingActivity sends from an activity of the app. */
    static Intent intentFor(String id) {
        // A plain activity serves as the sender; the started intent is taken back from its shadow,
        // so nothing is launched here.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        StartActivity.showDrawingActivity(from, PictureCatalog.getCatalog().getPicture(id),
                new StartActivity.ShowDrawingActivitySource(StartActivity.ShowDrawingActivitySource.Source.HOME_CATEGORY, null));
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * True when any log line of that tag contains the text.
     */
    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Draws the coloring view once, as a display frame would. */
    void frame() {
        view.draw(new Canvas(frame));
    }

    /** Lets the clock run, drawing a frame every 20 ms. */
    void idle(long ms) {
        // Runs in 20 ms steps and rounds up: idle(30) runs two steps, 40 ms of clock.
        for (long t = 0; t < ms; t += 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            frame();
        }
    }

    List<Tool> pens() {
        RecyclerView rv = activity.findViewById(R.id.palette_view);
        return ((PenPalettesAdapter) rv.getAdapter()).getPenList();
    }

    Tool pen(int i) {
        return pens().get(i);
    }

    /** Clicks the palette item of pen i. */
    void selectPen(int i) {
        RecyclerView rv = activity.findViewById(R.id.palette_view);
        // Scrolling binds a holder for position i; findViewHolderForAdapterPosition returns null
        // while that position has no bound view.
        rv.scrollToPosition(i);
        AppHost.waitFor(() -> rv.findViewHolderForAdapterPosition(i) != null);
        rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.color_index).performClick();
        frame();
    }

    boolean touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        // The event carries the gesture's down time and the current time; it is recycled once the
        // view has handled it.
        MotionEvent e = MotionEvent.obtain(downTime, now, action, x, y, 0);
        boolean r = view.dispatchTouchEvent(e);
        e.recycle();
        return r;
    }

    /** Screen x of a point given in cells, as the pen maps touches. */
    float sx(Tool t, float cellX) {
        // For example offset 40, scale 30 and cellX 2.5 give 40 + 2.5 * 30 = 115.
        return t.getOffsetX() + cellX * t.getScale();
    }

    float sy(Tool t, float cellY) {
        return t.getOffsetY() + cellY * t.getScale();
    }

    /** A tap at (cellX, cellY) in cell units (x + 0.5 is a cell's centre). */
    void tap(Tool t, float cellX, float cellY) {
        float x = sx(t, cellX), y = sy(t, cellY);
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        frame();
    }

    void tapCell(Tool t, Point p) {
        // Adding 0.5 aims at the middle of cell p rather than its corner.
        tap(t, p.x + 0.5f, p.y + 0.5f);
    }

    /** Tap in the middle of the view at the fitted scale, then wait for the zoom-in animation to end. */
    void zoomIn() {
        // Pen 0's scale is read as the current zoom; the wait ends once it grows past 1.2 times
        // its start value, e.g. from 10 to above 12.
        Tool t = pen(0);
        float start = t.getScale();
        touch(MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        touch(MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
        AppHost.waitFor(() -> {
            // Drawing a frame on each round of the wait keeps the animation advancing.
            frame();
            return t.getScale() > start * 1.2f;
        });
        // Gives the rest of the animation 400 ms after the threshold is crossed.
        idle(400);
    }

    /** Two-finger pinch centred at (cx, cy), the span going from span0 to span1. */
    void pinch(float cx, float cy, float span0, float span1) {
        // All events share t0 as their down time; the first finger goes down alone at the left end
        // of the starting span.
        long t0 = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The second pointer gets id 1; the first keeps the default id 0.
        props[1].id = 1;
        props[0].toolType = props[1].toolType = MotionEvent.TOOL_TYPE_FINGER;
        view.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, cx - span0 / 2, cy, 0));
        // The pointer index sits in the action's index bits, so index 1 marks the second finger
        // going down.
        twoFingers(t0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), props, cx, cy, span0);
        for (int i = 1; i <= 8; i++) {
            // The span moves linearly in 8 steps: span0 100 and span1 300 give 200 at i = 4 and
            // 300 at i = 8.
            twoFingers(t0, MotionEvent.ACTION_MOVE, props, cx, cy, span0 + (span1 - span0) * i / 8);
        }
        twoFingers(t0, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), props, cx, cy, span1);
        // The first finger lifts last, at the left end of the final span.
        view.dispatchTouchEvent(MotionEvent.obtain(t0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, cx - span1 / 2, cy, 0));
        frame();
    }

    /**
     * Places both pointers on the same row at cx minus and plus half the span, with pressure and
     * size 1.
     */
    private void twoFingers(long t0, int action, MotionEvent.PointerProperties[] props, float cx, float cy, float span) {
        MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
        a.x = cx - span / 2;
        b.x = cx + span / 2;
        a.y = b.y = cy;
        a.pressure = b.pressure = a.size = b.size = 1;
        // Two pointers, no meta or button state, precision 1 on both axes, and zero for device,
        // edge flags, source and flags.
        view.dispatchTouchEvent(MotionEvent.obtain(t0, SystemClock.uptimeMillis(), action, 2, props,
                new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
        // Idling 10 ms after each event runs whatever the view posted to the main looper and lets
        // time pass between pinch steps.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        frame();
    }
}
