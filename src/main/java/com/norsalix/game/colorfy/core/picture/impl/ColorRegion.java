/*
 * Holds one color region of a picture: its id, the cell points that belong to it, and a running
 * count of filled cells that decides completion. The constructor turns each slot's total and count
 * into a point's x and y. The index setter and the fill counters are package-private, so only code
 * in this package moves the fill state.
 */
package com.norsalix.game.colorfy.core.picture.impl;

import android.graphics.Point;

import java.util.ArrayList;

public class ColorRegion {
    /**
     * Region primary ID
     */
    private int id;

    /**
     * Region points
     */
    private Point[] points;

    /**
     * Current fill index
     */
    private int currentIndex;

    /**
     * Current filled count
     */
    private int filledCount = 0;

    public ColorRegion(int id, ArrayList<RefreshSlot> slots) {
        this.id = id;
        if(slots != null) {
            points = new Point[slots.size()];
            for(int i = 0; i < slots.size(); i++) {
                RefreshSlot slot = slots.get(i);
                points[i] = new Point(slot.total, slot.count);
            }
        }
    }

    void setCurrentIndex(int localIndex) {
        currentIndex = localIndex;
    }

    public boolean isCompleted() {
        // A region of 4 points is complete once four increases have run without a matching
        // decrease.
        return filledCount == points.length;
    }

    public int getId() {
        return id;
    }

    public Point[] getPoints() {
        return points;
    }

    void increaseFilledCount() {
        filledCount++;
    }

    void decreaseFilledCount() {
        filledCount--;
    }

    @Override
    public boolean equals(Object other) {
        // Equality looks only at the id, so two regions with the same id but different points
        // compare equal.
        if (other instanceof ColorRegion) {
            return this.id == ((ColorRegion) other).id;
        }
        return false;
    }

    public int getFilledCount() {
        return filledCount;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }
}
