package com.norsalix.game.colorfy.activities;

import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;

import com.norsalix.game.colorfy.painting.tool.Tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 3, paint: tap, near-border snap, wrong-colour dot that holds then fades, long press and drag. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingPaintTest {

    @Test
    public void tapsAndLongPressDragPaintMatchingCells() {
        DrawingDriver d = DrawingDriver.open("heart.png");
        Tool t = d.pen(0);
        int c0 = t.getColor();
        Point first = t.getPalette().getPoints()[0];

        // At the fitted view a tap on a matching cell paints nothing.
        d.tapCell(t, first);
        assertEquals(0, d.picture.getPaintedColor(first.x, first.y));
        d.zoomIn();
        assertTrue(t.controller.isFading());

        // A tap on a matching cell paints it.
        int accumulated = d.picture.getAccumulated();
        d.tapCell(t, first);
        assertEquals(c0, d.picture.getPaintedColor(first.x, first.y));
        assertEquals(accumulated + 1, d.picture.getAccumulated());

        // A tap near the left border of another colour's cell paints the matching left neighbour.
        Point other = null;
        for (int y = 0; y < d.picture.getHeight() && other == null; y++) {
            for (int x = 1; x < d.picture.getWidth(); x++) {
                int target = d.picture.getTargetColor(x, y);
                if (target != 0 && target != c0 && d.picture.getTargetColor(x - 1, y) == c0
                        && d.picture.getPaintedColor(x - 1, y) == 0) {
                    other = new Point(x, y);
                    break;
                }
            }
        }
        assertNotNull(other);
        d.tap(t, other.x + 0.05f, other.y + 0.5f);
        assertEquals(c0, d.picture.getPaintedColor(other.x - 1, other.y));
        assertEquals(0, d.picture.getPaintedColor(other.x, other.y));

        // A tap in the bottom-left corner of another colour's cell, nearer the left edge than the
        // bottom one, paints the matching left neighbour, not the matching one below.
        Point corner = corner(d, c0, 1);
        d.tap(t, corner.x + 0.05f, corner.y + 0.9f);
        assertEquals(c0, d.picture.getPaintedColor(corner.x - 1, corner.y));
        assertEquals(0, d.picture.getPaintedColor(corner.x, corner.y + 1));

        // In the top-left corner, nearer the top edge than the left one, the one above comes first.
        corner = corner(d, c0, -1);
        d.tap(t, corner.x + 0.2f, corner.y + 0.05f);
        assertEquals(c0, d.picture.getPaintedColor(corner.x, corner.y - 1));
        assertEquals(0, d.picture.getPaintedColor(corner.x - 1, corner.y));

        // A wrong colour leaves the cell unpainted and shows a dot that holds about 500 ms, then fades.
        d.tapCell(t, other);
        assertEquals(0, d.picture.getPaintedColor(other.x, other.y));
        assertEquals(0x66, Color.alpha(t.controller.getOverlayLayer().getBitmap().getPixel(other.x, other.y)));
        d.idle(400);
        assertEquals(0x66, Color.alpha(t.controller.getOverlayLayer().getBitmap().getPixel(other.x, other.y)));
        d.idle(500);
        assertEquals(0, t.controller.getOverlayLayer().getBitmap().getPixel(other.x, other.y));

        // Long press, then drag along a row: every cell of the pen's colour on the path is painted.
        d.selectPen(1);
        Tool t1 = d.pen(1);
        int c1 = t1.getColor();
        int row = -1, from = -1, to = -1;
        for (int y = 0; y < d.picture.getHeight() && row < 0; y++) {
            int a = -1, b = -1;
            for (int x = 0; x < d.picture.getWidth(); x++) {
                if (d.picture.getTargetColor(x, y) == c1) {
                    if (a < 0) a = x;
                    b = x;
                }
            }
            if (b - a >= 3) {
                row = y; from = a; to = b;
            }
        }
        assertTrue(row >= 0);
        d.touch(MotionEvent.ACTION_DOWN, d.sx(t1, from + 0.5f), d.sy(t1, row + 0.5f));
        d.idle(260);
        assertEquals(c1, d.picture.getPaintedColor(from, row));
        d.touch(MotionEvent.ACTION_MOVE, d.sx(t1, to + 0.5f), d.sy(t1, row + 0.5f));
        d.touch(MotionEvent.ACTION_UP, d.sx(t1, to + 0.5f), d.sy(t1, row + 0.5f));
        for (int x = from; x <= to; x++) {
            int target = d.picture.getTargetColor(x, row);
            assertEquals("cell " + x + "," + row, target == c1 ? c1 : 0, d.picture.getPaintedColor(x, row));
        }
        // The long press is remembered, so its tip is no longer due.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("LONGPRESS_CONFIG", 0).getBoolean("LONGPRESS_CONFIG", false));
    }

    /** A cell of another colour whose left neighbour and the one dy rows away are unpainted cells of colour c0. */
    private static Point corner(DrawingDriver d, int c0, int dy) {
        for (int y = Math.max(0, -dy); y < d.picture.getHeight() - Math.max(0, dy); y++) {
            for (int x = 1; x < d.picture.getWidth(); x++) {
                int target = d.picture.getTargetColor(x, y);
                if (target != 0 && target != c0 && d.picture.getTargetColor(x - 1, y) == c0 && d.picture.getPaintedColor(x - 1, y) == 0
                        && d.picture.getTargetColor(x, y + dy) == c0 && d.picture.getPaintedColor(x, y + dy) == 0) {
                    return new Point(x, y);
                }
            }
        }
        throw new AssertionError("no such cell");
    }
}
