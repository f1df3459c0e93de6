package com.norsalix.game.colorfy.core.picture.api;

import android.graphics.Bitmap;

import com.norsalix.game.colorfy.core.picture.impl.RefreshSlot;

import java.util.List;

/**
 * Describes a single picture's geometry, painted cells, thumbnail and progress. reload() saves the
 * progress on a new thread.
 */
public interface PictureInfo {
    String getId();

    void reload();

    Bitmap getThumbnail();

    List<RefreshSlot> getPaintedCells();

    int getCellCount();

    int getFilledCellCount();

    int getHeight();

    int getWidth();

    /**
     * Callback hooks for completion and per-color region changes.
     */
    interface PictureCompletedListener {
        void onPictureCompleted();
    }

    interface RegionChangeListener {
        public void onRegionChanged(int color, boolean completed);
    }
}
