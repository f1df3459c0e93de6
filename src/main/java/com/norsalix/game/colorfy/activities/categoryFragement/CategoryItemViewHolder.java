/*
 * Shows one category row: a title with an icon, a "more" button that opens the category's full
 * picture page, and a horizontal grid of the category's pictures. update binds a
 * CategoryViewModule in a fixed order. It moves the data-change listener from the previous
 * category to the new one, refreshes the title, fills or refreshes the PictureAdapter, then
 * restores the saved scroll position. Whenever scrolling stops, ScrollPositionListener writes the
 * position and offset back into the model, so a row keeps its scroll after the holder is recycled.
 * The data listener reuses that listener to resave the position after the pictures change.
 */
package com.norsalix.game.colorfy.activities.categoryFragement;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bongolight.pixelcoloring.R;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norsalix.game.colorfy.activities.picturesFragement.CategoryAllPicturesFragment;
import com.norsalix.game.colorfy.activities.view.ScaledImageView;
import com.norsalix.game.colorfy.core.PaintingPicture;
import com.norsalix.game.colorfy.core.PictureCatalog;
import com.norsalix.game.colorfy.core.PictureSource;
import com.norsalix.game.colorfy.framework.autopilot.FeatureConfig;
import com.norsalix.game.colorfy.framework.utils.CommonUtils;
import com.norsalix.game.colorfy.framework.utils.ScaledImageLoader;

import java.util.List;

public class CategoryItemViewHolder extends BaseViewHolder {
    private PictureAdapter mPictureAdapter = null;
    private TextView mTitleTextView = null;
    private ScaledImageView mTitleImageView = null;
    private RecyclerView mRecyclerView = null;
    private CategoryViewModule mCategoryViewModule = null;
    private Context mContext = null;
    private GridLayoutManager mLayoutManager = null;
    private ScrollPositionListener mCategoryOnScrollListener = null;
    /**
     * Static and not final: every initRecycleItem call resets it from a dimension resource, so all
     * holders share one value, which the scroll listener also reads.
     */
    public static int ITEM_LEFT_PADDING;
    /**
     * Right and middle paddings are fixed at 20 dp, converted to pixels when the class loads.
     */
    public static final int ITEM_RIGHT_PADDING = (int) CommonUtils.dpToPx(20);
    public static final int ITEM_MID_PADDING = (int) CommonUtils.dpToPx(20);
    public static final int ITEM_TOP_PADDING = 0;
    public static final int ITEM_BOTTOM_PADDING = 0;

    /**
     * Number of rows in each column of the horizontal grid. It is used as the span count and in
     * the scroll position math.
     */
    private int mRow = FeatureConfig.getPageCount();
    /**
     * Width of one picture item, measured once. Zero means it has not been measured yet.
     */
    private int mItemWidth = 0;

    /**
     * Registered on the bound category by update. It reloads the pictures, then resaves the scroll
     * state as if scrolling had just stopped.
     */
    private PictureSource.Listener dataChangeListener = new PictureSource.Listener() {
        @Override
        public void onChanged() {
            mPictureAdapter.updateData(getPictureAdapterData(), mCategoryViewModule.getSource());
            mCategoryOnScrollListener.onScrollStateChanged(mRecyclerView, RecyclerView.SCROLL_STATE_IDLE);
        }
    };

    private class ScrollPositionListener extends RecyclerView.OnScrollListener {
        public ScrollPositionListener() {
            super();
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView view, int state) {
            super.onScrollStateChanged(view, state);
            if (state == RecyclerView.SCROLL_STATE_IDLE) {
                int offsetX = view.computeHorizontalScrollOffset();
                // An offset of 0 means the row is at its start, so position and offset are reset.
                if (offsetX == 0) {
                    mCategoryViewModule.setScrollOffset(0);
                    mCategoryViewModule.setScrollPosition(0);
                    return;
                }
                int firstVisibleItemPostion = mLayoutManager.findFirstVisibleItemPosition();
                int position = 0;
                if (firstVisibleItemPostion > 0) {
                    // last item of the first visible column
                    position = firstVisibleItemPostion + (mRow > 1 ? (mRow - 1) : 0);
                }
                if (mItemWidth <= 0) {
                    View view2 = mLayoutManager.findViewByPosition(position);
                    // If the item is not laid out, nothing is saved and the model keeps its
                    // previous values.
                    if (view2 == null) {
                        return;
                    }
                    mItemWidth = view2.getWidth();
                }
                // width of one column including its right padding
                int columnWidth = mItemWidth + ITEM_RIGHT_PADDING;
                // While the offset is still inside the first column, that column also spans the
                // left padding, so the left padding is added to the width.
                if (offsetX < ITEM_LEFT_PADDING + columnWidth) {
                    columnWidth = ITEM_LEFT_PADDING + columnWidth;
                }
                // Saves the column after the partly visible one, and the pixels still visible of
                // the first column as its offset. Example: 3 rows, column width plus padding 200,
                // offsetX 500, first visible 6: position 9, offset 200 - (500 - 2 * 200) = 100.
                mCategoryViewModule.setScrollPosition(firstVisibleItemPostion + mRow);
                int firstVisibleColumn = position / mRow;
                mCategoryViewModule.setScrollOffset(columnWidth - (offsetX - firstVisibleColumn * columnWidth));
            }
        }
    }

    /**
     * Setup runs only when the view contains the picture list; setRecycledViewPool checks the same
     * field.
     */
    public CategoryItemViewHolder(View view) {
        super(view);
        mContext = view.getContext();
        mRecyclerView = (RecyclerView) getView(R.id.categories_recycle_view);
        if (mRecyclerView != null) {
            initRecycleItem();
        }
    }

    /**
     * Caps the list at the category's show count.
     */
    private List<PaintingPicture> getPictureAdapterData() {
        PictureSource category = mCategoryViewModule.getCategory();
        return PictureCatalog.getCatalog().getPictures(category, category.getShowCount());
    }

    private void initRecycleItem() {
        // Rounded up to whole pixels.
        ITEM_LEFT_PADDING = (int) Math.ceil(mContext.getResources().getDimension(R.dimen.row_title_left_margin));
        mTitleImageView = (ScaledImageView) getView(R.id.row_title_image);
        mTitleTextView = (TextView) getView(R.id.row_title_text);
        View moreImageView = getView(R.id.row_title_more);
        moreImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryAllPictureFragment(mCategoryViewModule.getCategory());
            }
        });
        mLayoutManager = new GridLayoutManager(mContext, mRow);
        mLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Non-vertical spacing: only the first column gets left padding, every item gets right
        // padding, and top and bottom are 0.
        GridSpacingItemDecoration gridSpacingItemDecoration = new GridSpacingItemDecoration(FeatureConfig.getPageCount(), false, ITEM_LEFT_PADDING, ITEM_RIGHT_PADDING, ITEM_MID_PADDING, ITEM_TOP_PADDING, ITEM_BOTTOM_PADDING);
        mRecyclerView.addItemDecoration(gridSpacingItemDecoration);
        // The guard keeps a single scroll listener attached; setAdapter repeats it.
        if (mCategoryOnScrollListener == null) {
            mCategoryOnScrollListener = new ScrollPositionListener();
            mRecyclerView.addOnScrollListener(mCategoryOnScrollListener);
        }

    }


    /**
     * The first bind creates the adapter with stable ids. Later binds keep it and swap in the new
     * category's data.
     */
    private void setAdapter() {
        List<PaintingPicture> dataList = getPictureAdapterData();
        if (mPictureAdapter == null) {
            mPictureAdapter = new PictureAdapter(dataList, mCategoryViewModule.getSource());
            mPictureAdapter.setHasStableIds(true);
            mRecyclerView.setAdapter(mPictureAdapter);

        } else {
            mPictureAdapter.updateData(dataList, mCategoryViewModule.getSource());
        }
        if (mCategoryOnScrollListener == null) {
            mCategoryOnScrollListener = new ScrollPositionListener();
            mRecyclerView.addOnScrollListener(mCategoryOnScrollListener);
        }
    }

    private void updateLayoutPosition() {
        // Scrolls the saved item to the saved pixel offset from the row's start edge.
        mLayoutManager.scrollToPositionWithOffset(mCategoryViewModule.getScrollPosition(), mCategoryViewModule.getScrollOffset());
    }

    public void setRecycledViewPool(RecyclerView.RecycledViewPool pool) {
        if (mRecyclerView != null) {
            mRecyclerView.setRecycledViewPool(pool);
        }

    }

    private void updateTitle() {
        mTitleTextView.setText(mCategoryViewModule.getCategory().getTitle());
        ScaledImageLoader.loadImage(mContext, mTitleImageView, mCategoryViewModule.getCategory().getIconUrl());
    }

    public void showCategoryAllPictureFragment(PictureSource category) {
        CategoryAllPicturesFragment allPictureFragment = new CategoryAllPicturesFragment(category);
        FragmentManager fm = ((FragmentActivity) mContext).getSupportFragmentManager();
        if (fm == null) {
            return;
        }
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.right_enter, R.anim.left_exit, R.anim.left_enter, R.anim.right_exit);
        // Adds the page in category_all_picture_frame, tagged with its class name, and puts it on
        // the back stack so Back removes it. executePendingTransactions applies it at once.
        transaction.add(R.id.category_all_picture_frame, allPictureFragment, CategoryAllPicturesFragment.class.getName());
        transaction.addToBackStack(null);
        transaction.commit();
        fm.executePendingTransactions();
    }

    public void update(CategoryViewModule categoryViewModule) {
        // A recycled holder stops listening to its old category, so only the newly bound
        // category's changes refresh this row.
        if (mCategoryViewModule != null) {
            mCategoryViewModule.getCategory().removeListener(dataChangeListener);
        }
        mCategoryViewModule = categoryViewModule;
        mCategoryViewModule.getCategory().addListener(dataChangeListener);
        updateTitle();
        setAdapter();
        // Runs after setAdapter so the saved position refers to the new data.
        updateLayoutPosition();
    }
}
