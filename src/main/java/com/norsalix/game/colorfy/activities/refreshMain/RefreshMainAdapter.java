/*
 * Feeds pictures for the refresh home grid into a quick-adapter base class, which inflates each
 * cell from the picture item layout and calls convert to bind it. Every cell shows the new tag and
 * gets the same source tag with no category id.
 */
package com.norsalix.game.colorfy.activities.refreshMain;

import android.view.View;

import com.bongolight.pixelcoloring.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norsalix.game.colorfy.activities.activitytools.StartActivity;
import com.norsalix.game.colorfy.activities.itembase.ItemBase;
import com.norsalix.game.colorfy.core.PaintingPicture;

import java.util.List;

public class RefreshMainAdapter extends BaseQuickAdapter<PaintingPicture, RefreshMainAdapter.ViewHolder> {

    private StartActivity.ShowDrawingActivitySource mSource;

    public RefreshMainAdapter(List<PaintingPicture> data) {
        super(R.layout.pictureitem, data);
        mSource = new StartActivity.ShowDrawingActivitySource(StartActivity.ShowDrawingActivitySource.Source.REFRESH_MAIN, null);
    }

    @Override
    protected void convert(RefreshMainAdapter.ViewHolder helper, PaintingPicture item) {
        helper.mItemBase.updatePictureMeta(item, mSource);
    }

    public void updateData(List<PaintingPicture> pictures) {
        // Writes the base class's list field directly, then redraws all rows.
        mData = pictures;
        notifyDataSetChanged();
    }

    public class ViewHolder extends BaseViewHolder {

        ItemBase mItemBase;

        public ViewHolder(View itemView) {
            super(itemView);
            mItemBase = new ItemBase(itemView.getContext(), itemView);
            // Set on every holder here, so any picture on this screen can show its new tag.
            mItemBase.setShowNewTag(true);
        }
    }

}
