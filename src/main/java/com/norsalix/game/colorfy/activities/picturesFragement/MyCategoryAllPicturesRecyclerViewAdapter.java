/*
 * Binds a list of pictures into the category screen's grid cells. Each cell is wrapped in an item
 * helper that receives its picture and a shared source tag, and the whole list can be swapped
 * through updateData.
 */
package com.norsalix.game.colorfy.activities.picturesFragement;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bongolight.pixelcoloring.R;
import com.norsalix.game.colorfy.activities.activitytools.StartActivity;
import com.norsalix.game.colorfy.activities.itembase.ItemBase;
import com.norsalix.game.colorfy.core.PaintingPicture;

import java.util.List;

public class MyCategoryAllPicturesRecyclerViewAdapter extends RecyclerView.Adapter<MyCategoryAllPicturesRecyclerViewAdapter.ViewHolder> {

    private Context mContext;
    private List<PaintingPicture> mData;
    private StartActivity.ShowDrawingActivitySource mSource;

    /**
     * Package-private, so it is built from within this package, such as by the category fragment;
     * the list may be null, which shows no items.
     */
    MyCategoryAllPicturesRecyclerViewAdapter(List<PaintingPicture> items, StartActivity.ShowDrawingActivitySource source) {
        mData = items;
        mSource = source;
    }

    @Override
    public int getItemCount() {
        if (mData == null) {
            return 0;
        }
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mItemBase.updatePictureMeta(mData.get(position), mSource);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is taken from the first parent seen and kept. It must be set before the
        // ViewHolder is built, because the inner ViewHolder reads it in its constructor.
        if (mContext == null) {
            mContext = parent.getContext();
        }
        LayoutInflater inflater = LayoutInflater.from(mContext);

        View view = inflater.inflate(R.layout.pictureitem, parent, false);
        return new ViewHolder(view);
    }

    void updateData(List<PaintingPicture> pictures) {
        // Replaces the list reference and redraws every row, with no per-item change tracking.
        mData = pictures;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ItemBase mItemBase;

        public ViewHolder(View itemView) {
            super(itemView);
            mItemBase = new ItemBase(mContext, itemView);
        }
    }
}
