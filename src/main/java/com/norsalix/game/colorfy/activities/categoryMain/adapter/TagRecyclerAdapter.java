/*
 * Shows tag names, each row holding a normal and a bold TextView with the same text. The row whose
 * adapter position equals mCurrentPosition shows the bold view and hides the normal one; all
 * others do the reverse.
 */
package com.norsalix.game.colorfy.activities.categoryMain.adapter;

import android.view.View;
import android.widget.TextView;

import com.bongolight.pixelcoloring.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norsalix.game.colorfy.data.TagInfo;

import java.util.List;

public class TagRecyclerAdapter extends BaseQuickAdapter<TagInfo, BaseViewHolder> {

    private int mCurrentPosition = 0;

    /**
     * Only stores the index; rows change their look the next time convert binds them.
     */
    public void setCurrentPosition(int currentPosition) {
        this.mCurrentPosition = currentPosition;
    }

    public int getCurrentPosition(){
        return mCurrentPosition;
    }

    public TagRecyclerAdapter(List<TagInfo> data) {
        super(R.layout.item_tag_text, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TagInfo item) {
        final TextView tvNormal = helper.getView(R.id.tv_normal);
        final TextView tvBold = helper.getView(R.id.tv_bold);


        String text = item.name;
        tvNormal.setText(text);
        tvBold.setText(text);

        if (mCurrentPosition == helper.getAdapterPosition()) {
            // INVISIBLE rather than GONE, so the hidden view still takes its place in the layout.
            tvBold.setVisibility(View.VISIBLE);
            tvNormal.setVisibility(View.INVISIBLE);
        } else {
            tvBold.setVisibility(View.INVISIBLE);
            tvNormal.setVisibility(View.VISIBLE);
        }
    }
}
