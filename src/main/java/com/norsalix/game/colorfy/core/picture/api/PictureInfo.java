package com.norsalix.game.colorfy.core.picture.api;

import android.graphics.Bitmap;

import com.norsalix.game.colorfy.core.picture.impl.RefreshSlot;

import java.util.List;

/**
 * Describes a single picture's geometry, slots, bitmap and progress.
 */
public interface PictureInfo {
    String getName();

    void recycle();

    List<RefreshSlot> getSlots();

    int getWidth();

    int getHeight();

    int getColorCount();

    Bitmap getBitmap();

    int getProgress();

    /**
     * Callback hooks for completion and per-position region changes.
     */
    interface CompletionListener {
        void onPictureCompleted();
    }

    interface RegionChangeListener {
        public void onRegionChanged(int position, boolean region);
    }
}
