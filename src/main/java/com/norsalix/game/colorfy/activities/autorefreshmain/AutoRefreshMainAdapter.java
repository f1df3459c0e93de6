/*
 * Binds painting pictures into a RecyclerView grid through BaseQuickAdapter, with optional header
 * and footer views around the picture rows. Each picture row goes through convert, which hands the
 * item and one fixed refresh-main source to the holder's ItemBase. The header position instead
 * restarts the carousel's auto slide, so setCarouselView must be called before a header is bound.
 * updateData swaps the whole list and redraws every row.
 */
package com.norsalix.game.colorfy.activities.autorefreshmain;

import android.view.View;

import com.bongolight.pixelcoloring.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norsalix.game.colorfy.Layout.carouselView.CarouselViewLayout;
import com.norsalix.game.colorfy.activities.activitytools.StartActivity;
import com.norsalix.game.colorfy.activities.itembase.ItemBase;
import com.norsalix.game.colorfy.core.PaintingPicture;

import java.util.List;

public class AutoRefreshMainAdapter extends BaseQuickAdapter<PaintingPicture, AutoRefreshMainAdapter.ViewHolder> {

    /**
     * One shared source object goes with every item, so every picture opened from this list
     * reports the refresh-main source.
     */
    private StartActivity.ShowDrawingActivitySource mSource = new StartActivity.ShowDrawingActivitySource(StartActivity.ShowDrawingActivitySource.Source.REFRESH_MAIN, null);


    private final int CATEGORY_ITEM_VIEW_TYPE = 0x0000;


    private CarouselViewLayout mCarouselView;

    public AutoRefreshMainAdapter(List<PaintingPicture> data) {
        super(R.layout.pictureitem, data);
    }


    @Override
    protected void convert(ViewHolder helper, PaintingPicture item) {
        helper.mItemBase.updatePictureMeta(item, mSource);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        switch (viewType) {
            // Runs each time the header is bound, which restarts the carousel's sliding;
            // mCarouselView is still null here unless setCarouselView was called.
            case BaseQuickAdapter.HEADER_VIEW:
                // the only header is the carousel
                mCarouselView.startAutoSlide();
                break;
            case BaseQuickAdapter.FOOTER_VIEW:
            case BaseQuickAdapter.EMPTY_VIEW:
                break;
            default:
                // Picture rows sit after the header views, so the adapter position is shifted back
                // by the header count; with one carousel header, position 1 maps to data index 0.
                convert(holder, getItem(position - getHeaderLayoutCount()));
                break;
        }
    }

    public void setCarouselView(CarouselViewLayout mCarouselView) {
        this.mCarouselView = mCarouselView;
    }


    public void updateData(List<PaintingPicture> data) {
        // The list reference is replaced, not merged, and the full refresh rebinds the header as
        // well.
        this.mData = data;
        notifyDataSetChanged();
    }


    public class ViewHolder extends BaseViewHolder {

        ItemBase mItemBase;

        public ViewHolder(View view) {
            super(view);
            // Each holder builds its own ItemBase over the row view, and every picture row shows
            // the new tag.
            mItemBase = new ItemBase(view.getContext(), view);
            mItemBase.setShowNewTag(true);
        }
    }
}
