/*
 * Row model for one home category that outlives view holders. It holds the category, the source
 * tag passed on when a drawing is opened from a home category row, and the row's last horizontal
 * scroll position and pixel offset. The holder's scroll listener writes these, and update reads
 * them back. Both start at 0, the row's start.
 */
package com.norsalix.game.colorfy.activities.categoryFragement;

import com.norsalix.game.colorfy.activities.activitytools.StartActivity;
import com.norsalix.game.colorfy.core.PictureSource;

public class CategoryViewModule {
    private PictureSource mCategory;
    private int mScrollOffset = 0;
    private int mScrollPosition = 0;
    private StartActivity.ShowDrawingActivitySource mSource;

    CategoryViewModule(PictureSource category) {
        mCategory = category;
        // Built once from HOME_CATEGORY and the category id; getSource returns this same instance.
        mSource = new StartActivity.ShowDrawingActivitySource(StartActivity.ShowDrawingActivitySource.Source.HOME_CATEGORY, mCategory.getId());
    }

    public PictureSource getCategory() {
        return mCategory;
    }

    public int getScrollOffset() {
        return mScrollOffset;
    }

    public int getScrollPosition() {
        return mScrollPosition;
    }

    public StartActivity.ShowDrawingActivitySource getSource() {
        return mSource;
    }

    public void setScrollOffset(int scrollOffset) {
        this.mScrollOffset = scrollOffset;
    }

    public void setScrollPosition(int scrollPosition) {
        this.mScrollPosition = scrollPosition;
    }

}
