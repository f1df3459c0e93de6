/*
 * Holds a float weight and a PointF, both private and set only in the constructor, exposed through
 * getters with no setters.
 */
package com.norsalix.game.colorfy.painting.b;

import android.graphics.PointF;

public class WeightedPoint {
    private PointF point;
    private float weight;

    public WeightedPoint(float weight, PointF point) {
        this.weight = weight;
        this.point = point;
    }

    public float getWeight() {
        return this.weight;
    }

    public PointF getPoint() {
        return this.point;
    }
}
