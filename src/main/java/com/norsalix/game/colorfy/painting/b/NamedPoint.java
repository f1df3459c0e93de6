/*
 * Pairs a name with a PointF; both package-visible fields are set in the constructor and read
 * through getters.
 */
package com.norsalix.game.colorfy.painting.b;

import android.graphics.PointF;

public class NamedPoint {
    PointF point;
    String name;

    public NamedPoint(String name, PointF point) {
        this.name = name;
        this.point = point;
    }

    public String getName() {
        return this.name;
    }

    public PointF getPoint() {
        return this.point;
    }
}
