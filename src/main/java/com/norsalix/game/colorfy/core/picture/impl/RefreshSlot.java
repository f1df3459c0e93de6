package com.norsalix.game.colorfy.core.picture.impl;

/**
 * One pixel cell of a picture: total and count are its x and y, index its target color and extra
 * the color painted on it (0 while unpainted). Gson reads old JSON progress by these field names.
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
        return this.index == index;
    }

    public int getExtra() {
        return extra;
    }
}
