/*
 * Adapts the category row models to rows of the vertical list and binds each one through
 * CategoryItemViewHolder.update. Header, footer and empty views come from BaseQuickAdapter.
 * onBindViewHolder subtracts the header count to map a list position to a model, and starts the
 * carousel when the header is bound. Every category row gets the same RecycledViewPool, so the
 * horizontal picture lists inside different rows reuse each other's item views.
 */
package com.norsalix.game.colorfy.activities.categoryFragement;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bongolight.pixelcoloring.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norsalix.game.colorfy.Layout.carouselView.CarouselViewLayout;

import java.util.List;

public class CategoryAdapter extends BaseQuickAdapter<CategoryViewModule, CategoryItemViewHolder> {

    /**
     * The view type this adapter checks for to recognise a category row, both when creating and
     * when binding.
     */
    private final int CATEGORY_ITEM_VIEW_TYPE = 0;
    private RecyclerView.RecycledViewPool mRecycledViewPool = new RecyclerView.RecycledViewPool();
    private CarouselViewLayout mCarouselView;

    public CategoryAdapter(List<CategoryViewModule> data) {
        super(R.layout.category_recycle_view, data);
        // The pool is keyed by the inner picture lists' view types, so it keeps up to 20 spare
        // views of their type 0 across all rows.
        mRecycledViewPool.setMaxRecycledViews(CATEGORY_ITEM_VIEW_TYPE, 20);

    }

    @Override
    protected void convert(CategoryItemViewHolder categoryItemViewHolder, CategoryViewModule item) {
        categoryItemViewHolder.update(item);
    }

    @Override
    public CategoryItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        CategoryItemViewHolder categoryItemViewHolder = super.onCreateViewHolder(viewGroup, viewType);
        if (viewType == CATEGORY_ITEM_VIEW_TYPE) {
            // Only category rows get the shared pool; header and footer holders have no inner
            // list.
            categoryItemViewHolder.setRecycledViewPool(mRecycledViewPool);
        }
        return categoryItemViewHolder;
    }

    @Override
    public void onBindViewHolder(CategoryItemViewHolder categoryItemViewHolder, int position) {
        int type = categoryItemViewHolder.getItemViewType();
        switch (type) {
            case CATEGORY_ITEM_VIEW_TYPE: {
                // With one header, list position 1 maps to model 0.
                convert(categoryItemViewHolder, getItem(position - getHeaderLayoutCount()));
                break;
            }
            // Footer and empty views are static, so nothing is bound.
            case BaseQuickAdapter.FOOTER_VIEW:
            case BaseQuickAdapter.EMPTY_VIEW: {
                break;
            }
            case BaseQuickAdapter.HEADER_VIEW: {
                // the header holds the carousel
                mCarouselView.startAutoSlide();
                break;
            }
            default: {
                // Any other view type is bound as a category row with the same header-adjusted
                // index.
                convert(categoryItemViewHolder, getItem(position - getHeaderLayoutCount()));
                break;
            }
        }
    }

    /**
     * Must be set before the header is bound, because the header branch calls startAutoSlide on
     * this field.
     */
    public void setCarouselView(CarouselViewLayout carouselView) {
        mCarouselView = carouselView;
    }
}
