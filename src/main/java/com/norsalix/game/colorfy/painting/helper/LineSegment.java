/*
 * An immutable pair of endpoints on the grid; the Point objects themselves can still be changed
 * through their fields.
 */
package com.norsalix.game.colorfy.painting.helper;

import android.graphics.Point;

/**
 * a class indicate a line segment
 */

public class LineSegment {
    public final Point start;
    public final Point end;

    public LineSegment(int startX, int startY, int endX, int endY) {
        start = new Point(startX, startY);
        end = new Point(endX, endY);
    }
}
