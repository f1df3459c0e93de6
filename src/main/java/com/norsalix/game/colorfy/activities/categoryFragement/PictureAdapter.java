/*
 * RecyclerView adapter that shows a list of PaintingPicture items with fixed-size cells. Each cell
 * delegates binding to an ItemBase with the new tag turned on. onCreateViewHolder records the
 * parent's context before constructing the ViewHolder, whose constructor hands that context to
 * ItemBase. updateData swaps both the list and the source, then redraws every row.
 */
package com.norsalix.game.colorfy.activities.categoryFragement;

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

public class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.ViewHolder> {

  private List<PaintingPicture> mData;
  public StartActivity.ShowDrawingActivitySource mSource;
  /**
   * Set from the parent in onCreateViewHolder; the inner ViewHolder reads it while constructing
   * its ItemBase.
   */
  public Context mContext;

  public PictureAdapter(List<PaintingPicture> data,
      StartActivity.ShowDrawingActivitySource source) {
    mData = data;
    mSource = source;
  }

  @Override public PictureAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    mContext = parent.getContext();
    LayoutInflater inflater = LayoutInflater.from(mContext);
    View view = inflater.inflate(R.layout.pictureitem, parent, false);

    // The inflated params object is changed in place, giving every cell the dimension resources'
    // height and width.
    ViewGroup.LayoutParams params = view.getLayoutParams();
    params.height = mContext.getResources().getDimensionPixelSize(R.dimen.picture_item_height);
    params.width = mContext.getResources().getDimensionPixelOffset(R.dimen.picture_item_width);

    return new ViewHolder(view);
  }

  @Override public void onBindViewHolder(ViewHolder holder, int position) {
    // The source is passed along with the picture so ItemBase can log clicks and start activities
    // with it.
    holder.mItemBase.updatePictureMeta(mData.get(position),
        mSource);
  }

  @Override public int getItemCount() {
    // A null list is treated as empty.
    return mData == null ? 0 : mData.size();
  }

  @Override public long getItemId(int position) {
    // Ids are positions, so an id follows the slot, not the picture in it.
    return position;
  }

  public void updateData(List<PaintingPicture> data,
      StartActivity.ShowDrawingActivitySource source) {
    mData = data;
    mSource = source;
    notifyDataSetChanged();
  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    ItemBase mItemBase;

    public ViewHolder(View itemView) {
      super(itemView);
      // Uses the adapter's mContext, which is assigned just before this constructor runs.
      mItemBase = new ItemBase(mContext, itemView);
      mItemBase.setShowNewTag(true);
    }
  }
}
