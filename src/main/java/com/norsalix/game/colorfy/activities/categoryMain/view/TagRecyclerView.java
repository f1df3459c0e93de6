/*
 * Shows a horizontal, single-selection strip of tags taken from TagCategoryManager and passes the
 * chosen tag id to a listener. init wires the adapter, click handling and a spacing decoration
 * into the RecyclerView. A tap on a different tag updates the adapter's current position, tells
 * the listener, and runs calculateScroll, which targets the item one beyond a tag near the visible
 * edge. It then reports the tag name. SpacingItemDecoration gives the first and last items wider
 * outer margins.
 */
package com.norsalix.game.colorfy.activities.categoryMain.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.bongolight.pixelcoloring.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norsalix.game.colorfy.activities.categoryMain.adapter.TagRecyclerAdapter;
import com.norsalix.game.colorfy.data.TagInfo;
import com.norsalix.game.colorfy.data.category.tag.TagCategoryManager;
import com.norsalix.game.colorfy.framework.analytics.StatisticsReporter;
import com.norsalix.game.colorfy.framework.ui.SmoothScrollLinearLayoutManager;
import com.norsalix.game.colorfy.framework.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TagRecyclerView extends FrameLayout implements BaseQuickAdapter.OnItemClickListener{

    private RecyclerView mRecyclerTag;
    private TagRecyclerAdapter mTagTextAdapter;
    private SmoothScrollLinearLayoutManager mLinearLayoutManager;
    private TagRecyclerView.OnTagClickListener mOnTagClickListener;

    public TagRecyclerView(Context context) {
        super(context);
        init();
    }

    public TagRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TagRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.tag_horizontal_scroll_view, this);

        mRecyclerTag = (RecyclerView) findViewById(R.id.recycler_tag);
        mLinearLayoutManager = new SmoothScrollLinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        mRecyclerTag.setLayoutManager(mLinearLayoutManager);
        initAdapter();
        mRecyclerTag.setAdapter(mTagTextAdapter);
        mTagTextAdapter.setOnItemClickListener(this);
        // The item count is captured once here, so the decoration picks out the last item from the
        // tag list as it stood at init.
        mRecyclerTag.a(new SpacingItemDecoration(mTagTextAdapter.getItemCount()));
    }

    /**
     * Tags follow the order of getTagIds; an id with no entry in the name map gets a null name.
     */
    private void initAdapter() {
        List<TagInfo> taggingList = new ArrayList<>();
        Map<Integer, String> mNameMap = TagCategoryManager.getInstance().getTagNames();
        for (Integer tagId : TagCategoryManager.getInstance().getTagIds()) {
            taggingList.add(new TagInfo(tagId, mNameMap.get(tagId)));
        }

        mTagTextAdapter = new TagRecyclerAdapter(taggingList);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Tapping the tag that is already selected does nothing, so the listener and statistics
        // fire only on a change.
        if(mTagTextAdapter.getCurrentPosition() != position) {
            TagInfo currentTagInfo = mTagTextAdapter.getItem(position);
            mTagTextAdapter.setCurrentPosition(position);
            // A full refresh redraws both the old and the new selection.
            mTagTextAdapter.notifyDataSetChanged();
            if (mOnTagClickListener != null) {
                mOnTagClickListener.onTagClick(currentTagInfo.id);
            }
            calculateScroll(position);

            //statistics
            String tagName = TagCategoryManager.getInstance().getTagNames().get(currentTagInfo.id);
            // The name is looked up again by id from the manager, then reported and flushed at
            // once.
            StatisticsReporter.reportTagClick(tagName);
            StatisticsReporter.flush();
        }
    }

    /**
     * Acts only when the tapped tag is at or beyond firstVisiblePosition or lastVisiblePosition,
     * targeting the item one further out: with firstVisiblePosition 3, tapping 3 targets 2, and
     * tapping 0 when it is first targets -1, clamped to 0.
     */
    private void calculateScroll(int position) {
        int firstVisiblePosition = mLinearLayoutManager.p();
        int lastVisiblePosition = mLinearLayoutManager.r();
        boolean needScroll = false;
        int dstPosition = 0;
        if (position <= firstVisiblePosition) {
            dstPosition = position - 1;
            needScroll = true;
            // Direction flag for the layout manager: reversed when the target lies toward the
            // start.
            mLinearLayoutManager.setScrollReversed(true);
        } else if(position >= lastVisiblePosition){
            dstPosition = position + 1;
            needScroll = true;
            mLinearLayoutManager.setScrollReversed(false);
        }
        if(needScroll) {
            // Clamping keeps the target inside 0 to itemCount-1 at either end of the list.
            if (dstPosition < 0) {
                dstPosition = 0;
            } else if (dstPosition > mTagTextAdapter.getItemCount() - 1) {
                dstPosition = mTagTextAdapter.getItemCount() - 1;
            }
            mRecyclerTag.d(dstPosition);
        }
    }

    public void setOnTagClickListener(TagRecyclerView.OnTagClickListener onTagClickListener) {
        this.mOnTagClickListener = onTagClickListener;
    }

    /**
     * Receives the id of a newly selected tag, not its position.
     */
    public interface OnTagClickListener{
        void onTagClick(int tagId);
    }

    private static class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int itemCount;

        public SpacingItemDecoration(int itemCount) {
            this.itemCount = itemCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.f(view);
            int right = (int) DeviceUtils.dpToPx(15);
            int left = (int)DeviceUtils.dpToPx(2);
            if (pos == 0) {
                int temp = left;
                left = right;
                right = temp;
            } else if (pos != itemCount - 1){
                right = left;
            }
            outRect.left = left;
            outRect.right = right;
        }
    }
}
