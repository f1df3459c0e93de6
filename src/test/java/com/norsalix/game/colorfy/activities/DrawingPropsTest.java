/*
 * Drives one drawing screen on heart.png through prop grants and prop use, with every config value
 * set before the driver opens the screen. The helpers all read the shared DrawingDriver field d.
 * dialog waits for a tagged fragment to have a view, and click presses a button in it and waits
 * until it is gone. paintThenPick paints fresh cells and then picks a pen so the grant check runs.
 * painted and assertPainted snapshot the grid and compare against it. The steps depend on order,
 * because each grant must land before its prop can be used and each use consumes counts that later
 * asserts rely on.
 */
package com.norsalix.game.colorfy.activities;

import android.graphics.Point;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bongolight.pixelcoloring.R;
import com.ihs.commons.config.ConfigManager;
import com.norsalix.game.colorfy.AppHost;
import com.norsalix.game.colorfy.painting.tool.Tool;
import com.norsalix.game.colorfy.painting.view.PropView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 6, 7, 9, 10: props on through config; threshold grants and their dialogs, PropView states, bomb and bucket use. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingPropsTest {

    /**
     * Assigned in the test method before any helper runs, so the helpers are only valid after that
     * point.
     */
    private DrawingDriver d;

    /**
     * The result of waitFor is ignored, so this can return null or a fragment without a view;
     * callers that need a dialog assert on what comes back.
     */
    private DialogFragment dialog(String tag) {
        AppHost.waitFor(() -> {
            DialogFragment f = (DialogFragment) d.activity.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null;
        });
        return (DialogFragment) d.activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The final wait fails the test if the button leaves the dialog attached to the fragment
     * manager.
     */
    private void click(String tag, int id) {
        DialogFragment f = dialog(tag);
        assertNotNull(tag, f);
        f.getView().findViewById(id).performClick();
        assertTrue(AppHost.waitFor(() -> d.activity.getSupportFragmentManager().findFragmentByTag(tag) == null));
    }

    /** Paints n cells of pen i not yet painted, then picks pen next (the threshold check runs on a pen pick). */
    private void paintThenPick(int i, int n, int next) {
        // Only cells still at 0 count toward n, so repeated calls on the same pen paint new cells;
        // if fewer than n are unpainted, fewer are painted without failing.
        Tool t = d.pen(i);
        for (Point p : t.getPalette().getPoints()) {
            if (n > 0 && d.picture.getPaintedColor(p.x, p.y) == 0) {
                d.tapCell(t, p);
                n--;
            }
        }
        // The pen pick, not the painting, is what triggers the threshold check.
        d.selectPen(next);
    }

    /**
     * Down and up share one timestamp and the view centre, so this is a plain tap rather than a
     * long press; the bomb and bucket must already be laid out for the centre to land on them.
     */
    private void touch(View v) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(now, now, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        d.frame();
    }

    /**
     * Returns -1 when the file has no entry for heart.png, which tells "never granted" apart from
     * a count of 0.
     */
    private int count(String file) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(file, 0).getInt("heart.png", -1);
    }

    /**
     * Indexed [x][y], width first, so length is the width and [0].length the height; the
     * flood-fill bounds below rely on this.
     */
    private int[][] painted() {
        int[][] a = new int[d.picture.getWidth()][d.picture.getHeight()];
        for (int x = 0; x < a.length; x++) {
            for (int y = 0; y < a[0].length; y++) {
                a[x][y] = d.picture.getPaintedColor(x, y);
            }
        }
        return a;
    }

    /** An unpainted cell with a colour at least m cells from the edges. */
    private Point unpainted(int m) {
        // The margin keeps the returned cell m cells from every edge, so a radius-m diamond around
        // it lies inside the grid; the scan goes row by row and returns the first hit in reading
        // order.
        for (int y = m; y < d.picture.getHeight() - m; y++) {
            for (int x = m; x < d.picture.getWidth() - m; x++) {
                if (d.picture.getTargetColor(x, y) != 0 && d.picture.getPaintedColor(x, y) == 0) {
                    return new Point(x, y);
                }
            }
        }
        throw new AssertionError("no unpainted cell");
    }

    /** Cells in the set now hold their target colour; every other cell is as before. */
    private void assertPainted(int[][] before, Set<Point> area) {
        // A cell in the area whose target is 0 is expected unchanged, since blank cells take no
        // colour; any change outside the area fails.
        for (int x = 0; x < before.length; x++) {
            for (int y = 0; y < before[0].length; y++) {
                int target = d.picture.getTargetColor(x, y);
                int expected = area.contains(new Point(x, y)) && target != 0 ? target : before[x][y];
                assertEquals("cell " + x + "," + y, expected, d.picture.getPaintedColor(x, y));
            }
        }
    }

    @Test
    public void grantsDialogsAndPropUse() throws Exception {
        AppHost.pauseFrames();
        RuntimeEnvironment.getApplication();
        AppHost.waitForCatalog();
        ConfigManager.set("event_trigger_grid_number1", "Autopilot", "topic-1539956324892-787", "event_trigger_grid_number");
        ConfigManager.set(new JSONArray(Arrays.asList(2, 2, 2)), "Application", "event_trigger_grid_number1");
        ConfigManager.set(1, "Application", "double_reward_probability");
        ConfigManager.set(0, "Application", "common_reward_probability");
        ConfigManager.set(0, "Application", "bucket_appear_rate");
        ConfigManager.set(2, "Application", "bomb_radius");
        // All config is already set at this point; d is only assigned here.
        d = new DrawingDriver(DrawingDriver.intentFor("heart.png"));
        PropView bomb = d.activity.findViewById(R.id.prop_bomb_view);
        PropView bucket = d.activity.findViewById(R.id.prop_bucket_view);
        assertEquals(View.GONE, bomb.findViewById(R.id.iv_prop).getVisibility());
        // Taps paint only once zoomed in, so every tapCell below needs this first.
        d.zoomIn();

        // Below the threshold a pen pick grants nothing; at it, the first grant is the configured
        // tool (bucket), single: Collect gives +1 and the PropView plays its appear animation.
        paintThenPick(0, 1, 1);
        d.idle(100);
        assertNull(d.activity.getSupportFragmentManager().findFragmentByTag("PropsRewardDialog"));
        // One cell plus one cell brings the total to 2, the first entry of the [2, 2, 2] array, so
        // this pick opens the reward dialog; the next two calls paint two cells each, reaching 4
        // and 6 for the later grants.
        paintThenPick(1, 1, 0);
        click("PropsRewardDialog", R.id.button_collect);
        assertEquals(1, count("picture_bucket_count_file"));
        assertEquals(View.VISIBLE, bucket.findViewById(R.id.iv_props_appear).getVisibility());
        d.idle(400);
        assertEquals(View.GONE, bucket.findViewById(R.id.iv_props_appear).getVisibility());
        assertEquals(View.VISIBLE, bucket.findViewById(R.id.iv_prop).getVisibility());
        assertEquals("1", ((TextView) bucket.findViewById(R.id.tv_number)).getText().toString());

        // Later grants follow the rates (bomb, double): Collect +1, then Double through the reward ad +2.
        paintThenPick(0, 2, 1);
        click("PropsDoubleRewardDialog", R.id.button_collect);
        assertEquals(1, count("picture_bomb_count_file"));
        paintThenPick(1, 2, 0);
        // Cleared so that the assertion below sees only the shake started by the count growing
        // from 1 to 3.
        bomb.clearAnimation();
        click("PropsDoubleRewardDialog", R.id.button_double_collect);
        assertEquals(3, count("picture_bomb_count_file"));
        assertEquals("3", ((TextView) bomb.findViewById(R.id.tv_number)).getText().toString());
        assertNotNull("a grown count shakes", bomb.getAnimation());
        bomb.clearAnimation();
        // The animation was cleared just before, so anything found after 10 s of looper time is a
        // newly started periodic shake.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNotNull("an unused prop shakes every 10 s", bomb.getAnimation());

        // First bomb pick shows its tip; a bomb tap paints the bomb_1..2 area (|dx|+|dy| <= 2) and costs one.
        Tool brush = d.pen(0);
        assertTrue(bomb.getWidth() > 0);
        touch(bomb);
        // With the bomb picked, the brush is inactive; tapCell still uses the brush's transform to
        // place the touch, but the bomb acts on it.
        assertFalse(brush.isActive());
        assertEquals("bomb", dialog("PropsTipsDialog").getArguments().getString("Tis_Dialog_Props_Type"));
        click("PropsTipsDialog", R.id.props_tip_dialog_start_btn);
        Point c = unpainted(2);
        int[][] before = painted();
        d.tapCell(brush, c);
        Set<Point> area = new HashSet<>();
        // The diamond |dx|+|dy| <= 2: dx = 0 gives dy -2..2, dx = ±1 gives -1..1, dx = ±2 gives 0
        // only, 13 cells in all.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = Math.abs(dx) - 2; dy <= 2 - Math.abs(dx); dy++) {
                area.add(new Point(c.x + dx, c.y + dy));
            }
        }
        assertPainted(before, area);
        assertEquals(2, count("picture_bomb_count_file"));
        assertEquals("2", ((TextView) bomb.findViewById(R.id.tv_number)).getText().toString());
        // Cell c is painted now, so tapping it again must leave the count at 2.
        d.tapCell(brush, c);
        assertEquals("a settled cell costs nothing", 2, count("picture_bomb_count_file"));

        // A second pick shows no tip; the last bomb returns to the brush and hides the prop.
        d.selectPen(0);
        touch(bomb);
        d.idle(100);
        assertNull(d.activity.getSupportFragmentManager().findFragmentByTag("PropsTipsDialog"));
        // The bomb is still selected and no tip appears; unpainted(0) gives the first unpainted
        // cell in reading order each time, so the two taps spend the last two bombs, 2 to 0.
        d.tapCell(brush, unpainted(0));
        d.tapCell(brush, unpainted(0));
        assertEquals(0, count("picture_bomb_count_file"));
        assertTrue(brush.isActive());
        assertEquals(View.GONE, bomb.findViewById(R.id.iv_prop).getVisibility());

        // Bucket: its own first tip; a tap fills the 4-connected cells of the tapped cell's colour.
        touch(bucket);
        assertEquals("bucket", dialog("PropsTipsDialog").getArguments().getString("Tis_Dialog_Props_Type"));
        click("PropsTipsDialog", R.id.props_tip_dialog_start_btn);
        // At the fitted view a bucket tap zooms in, as a pen tap does.
        float cx = d.view.getWidth() / 2f, cy = d.view.getHeight() / 2f;
        // Six pinch-ins bring the scale back down to the fitted view, where a tap zooms instead of
        // painting.
        for (int i = 0; i < 6; i++) {
            d.pinch(cx, cy, 300, 180);
        }
        assertFalse(brush.controller.isFading());
        d.touch(MotionEvent.ACTION_DOWN, cx, cy);
        d.touch(MotionEvent.ACTION_UP, cx, cy);
        // isFading turns true once the tap zoom has run, as it does after d.zoomIn; each poll
        // advances a frame so the zoom can progress.
        assertTrue(AppHost.waitFor(() -> {
            d.frame();
            return brush.controller.isFading();
        }));
        d.idle(400);
        d.selectPen(0);
        touch(bucket);
        Point s = unpainted(3);
        int colour = d.picture.getTargetColor(s.x, s.y);
        Set<Point> region = new HashSet<>();
        // Flood fill over 4-neighbours that share the start cell's target colour. region.add
        // returns false for a cell already seen, so each cell expands only once. Painted state is
        // ignored here, but cells already painted hold their target, so assertPainted still holds
        // for them.
        ArrayDeque<Point> todo = new ArrayDeque<>(Arrays.asList(s));
        while (!todo.isEmpty()) {
            Point p = todo.pop();
            if (p.x >= 0 && p.y >= 0 && p.x < before.length && p.y < before[0].length
                    && d.picture.getTargetColor(p.x, p.y) == colour && region.add(p)) {
                todo.addAll(Arrays.asList(new Point(p.x + 1, p.y), new Point(p.x - 1, p.y), new Point(p.x, p.y + 1), new Point(p.x, p.y - 1)));
            }
        }
        // A region of more than 10 cells keeps a bucket fill distinguishable from a single-cell
        // paint.
        assertTrue(region.size() > 10);
        before = painted();
        d.tapCell(brush, s);
        assertPainted(before, region);
        // The single bucket from the first grant is used up, so the brush becomes active again and
        // the prop hides.
        assertEquals(0, count("picture_bucket_count_file"));
        assertTrue(brush.isActive());
        assertEquals(View.GONE, bucket.findViewById(R.id.iv_prop).getVisibility());
    }
}
