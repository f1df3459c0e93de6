package com.norsalix.game.colorfy.core.picture.impl;

/**
 * Holds a slot's total, count and index, plus an extra value that starts at 0.
 */
public class RefreshSlot {

    protected int index;
    protected int extra = 0;
    public int total;
    public int count;

    public RefreshSlot(int total, int count, int index) {
        this.total = total;
        this.count = count;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Index 0 never matches, even when this slot's own index is 0.
     */
    public boolean matchesIndex(int index) {
        if (index == 0) {
            return false;
        }
        return this.index == index ? true : false;
    }

    public int getExtra() {
        return extra;
    }
}
