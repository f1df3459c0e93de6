/*
 * Binds the user's own pictures into a RecyclerView grid, each cell driven by an ItemBase that
 * shows the red dot and receives the my-art source for opening a drawing. The list is held by
 * reference and replaced as a whole through updateData.
 */
package com.norsalix.game.colorfy.activities;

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

public class MyArtsAdapter extends RecyclerView.Adapter<MyArtsAdapter.ViewHolder> {
    /**
     * Built only from onCreateViewHolder, which sets mContext just before construction so ItemBase
     * receives it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ItemBase mItemBase;

        public ViewHolder(View view) {
            super(view);
            mItemBase = new ItemBase(mContext, view);
            mItemBase.setShowRedDot(true);
        }
    }

    private List<PaintingPicture> mData;
    public Context mContext;
    private StartActivity.ShowDrawingActivitySource mSource;

    public MyArtsAdapter(List<PaintingPicture> data) {
        mData = data;
        // One source object, built once, is shared by every bound cell.
        mSource = new StartActivity.ShowDrawingActivitySource(StartActivity.ShowDrawingActivitySource.Source.MY_ART_SOURCE, null);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.pictureitem, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mItemBase.updatePictureMeta(mData.get(position), mSource);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mData == null ? 0 : mData.size();
    }

    public void updateData(List<PaintingPicture> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
