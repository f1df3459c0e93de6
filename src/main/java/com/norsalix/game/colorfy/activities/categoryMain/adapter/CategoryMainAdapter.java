/*
 * Binds each DrawingInfo of the grid to an ItemBase kept in its ViewHolder, passing one fixed
 * TAG_MAIN source. updateData swaps the whole backing list and redraws all rows.
 */
package com.norsalix.game.colorfy.activities.categoryMain.adapter;

import android.view.View;

import com.bongolight.pixelcoloring.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norsalix.game.colorfy.activities.activitytools.StartActivity;
import com.norsalix.game.colorfy.activities.itembase.ItemBase;
import com.norsalix.game.colorfy.data.DrawingInfo;

import java.util.List;

public class CategoryMainAdapter extends BaseQuickAdapter<DrawingInfo, CategoryMainAdapter
        .ViewHolder> {
    /**
     * One source object shared by every row, with no extra data.
     */
    private StartActivity.ShowDrawingActivitySource mSource = new StartActivity
            .ShowDrawingActivitySource(StartActivity.ShowDrawingActivitySource.Source
            .TAG_MAIN, null);

    public CategoryMainAdapter(List<DrawingInfo> data) {
        super(R.layout.pictureitem, data);
    }

    @Override
    protected void convert(ViewHolder helper, DrawingInfo item) {
        helper.mItemBase.updatePictureMeta(item, mSource);
    }

    public class ViewHolder extends BaseViewHolder {
        ItemBase mItemBase;

        public ViewHolder(View view) {
            super(view);
            // The ItemBase is built once per holder and reused whenever convert binds a new item
            // to it.
            mItemBase = new ItemBase(view.getContext(), view);
            mItemBase.setShowNewTag(true);
        }
    }

    public void updateData(List<DrawingInfo> data) {
        // Stores the caller's list itself, not a copy, so later changes to that list affect the
        // grid.
        this.mData = data;
        notifyDataSetChanged();
    }
}
