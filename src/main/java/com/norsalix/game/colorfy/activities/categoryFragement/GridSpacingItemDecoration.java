/*
 * Computes item offsets for grid RecyclerViews from a span count and four padding values, in
 * either orientation. getItemOffsets gives an optional header at adapter position 0 only bottom
 * padding, then applies the vertical or horizontal rule to the other items. In the horizontal rule
 * the spans are rows: the first column gets left padding, and the first and last row of each
 * column get top and bottom padding. In the vertical rule the spans are columns, and the header is
 * subtracted before the math.
 */
package com.norsalix.game.colorfy.activities.categoryFragement;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int mSpanCount = 0;
    private int mLeftPadding = 0;
    private int mRightPadding = 0;
    private int mMidPadding = 0;
    private int mBottomPadding = 0;
    private int mTopPadding = 0;
    private boolean mIsVertical = false;
    private boolean mHadHeader = false;

    /**
     * Without the header flag, position 0 is padded like any other item.
     */
    public GridSpacingItemDecoration(int mSpanCount, boolean isVertical,
                                     int mLeftPadding, int mRightPadding,
                                     int mMidPadding, int mTopPadding, int mBottomPadding) {
        this.mSpanCount = mSpanCount;
        this.mIsVertical = isVertical;
        this.mLeftPadding = mLeftPadding;
        this.mRightPadding = mRightPadding;
        this.mMidPadding = mMidPadding;
        this.mBottomPadding = mBottomPadding;
        this.mTopPadding = mTopPadding;
    }

    public GridSpacingItemDecoration(int mSpanCount, boolean isVertical,
                                     int mLeftPadding, int mRightPadding,
                                     int mMidPadding, int mTopPadding, int mBottomPadding, boolean mHadHeader) {
        this.mSpanCount = mSpanCount;
        this.mIsVertical = isVertical;
        this.mLeftPadding = mLeftPadding;
        this.mRightPadding = mRightPadding;
        this.mMidPadding = mMidPadding;
        this.mBottomPadding = mBottomPadding;
        this.mTopPadding = mTopPadding;
        this.mHadHeader = mHadHeader;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildViewHolder(view).getAdapterPosition();
        if (position == 0 && mHadHeader) {
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
            outRect.bottom = mBottomPadding;
            return;
        }
        if (mIsVertical) {
            setVerticalItemPadding(outRect, view, parent, state);
        } else {
            setHorizontalItemPadding(outRect, view, parent, state);
        }

    }

    /**
     * Example with span 3 and middle padding 20: position 4 has left 0, right padding, and top and
     * bottom 10. Position 5 ends its column, so it has top 10 and the bottom padding.
     */
    public void setHorizontalItemPadding(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildViewHolder(view).getAdapterPosition();
        if (position < mSpanCount) {
            outRect.left = mLeftPadding;
        } else {
            outRect.left = 0;
        }
        outRect.right = mRightPadding;
        boolean isPadded = false;
        if (position % mSpanCount == 0) {
            isPadded = true;
            outRect.top = mTopPadding;
            outRect.bottom = mMidPadding / 2;
        }
        // With span 1 both checks match and this one wins, giving top = mid/2 and the full bottom
        // padding.
        if ((position + 1) % mSpanCount == 0) {
            isPadded = true;
            outRect.top = mMidPadding / 2;
            outRect.bottom = mBottomPadding;
        }
        if (!isPadded) {
            outRect.top = mMidPadding / 2;
            outRect.bottom = mMidPadding / 2;
        }

    }

    /**
     * Example with span 2, a header and adapter position 3: the index becomes 2, so the item is
     * not in the first row and gets no top. It gets the bottom padding, and as the first column it
     * gets left padding and right = mid/2.
     */
    public void setVerticalItemPadding(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildViewHolder(view).getAdapterPosition();
        // Shifts the index so the first item after the header counts as index 0 in the first row.
        if (mHadHeader && position > 0) {
            --position;
        }
        boolean isPadded = false;
        if (position < mSpanCount) {
            outRect.top = mTopPadding;
        }
        outRect.bottom = mBottomPadding;

        if (position % mSpanCount == 0) {
            isPadded = true;
            outRect.left = mLeftPadding;
            outRect.right = mMidPadding / 2;
        }

        // With span 1 both checks match, so the single column gets left and right padding.
        if ((position + 1) % mSpanCount == 0) {
            outRect.right = mRightPadding;
            if (!isPadded) {
                outRect.left = mMidPadding / 2;
            }
            isPadded = true;
        }

        if (!isPadded) {
            outRect.left = outRect.right = mMidPadding / 2;
        }
    }

}
