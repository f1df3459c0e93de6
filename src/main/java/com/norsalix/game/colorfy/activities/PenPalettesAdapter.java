/*
 * Builds the coloring screen's palette: one brush tool per color group of the picture, plus a
 * leading eraser when sandbox mode is on, shown as fixed-size swatches in a RecyclerView. Each
 * brush is registered as a paint listener on the picture, and a tap on a swatch hands the matching
 * tool to the hosting context, which must implement ItemSelectListener.
 */
package com.norsalix.game.colorfy.activities;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.bongolight.pixelcoloring.R;
import com.ihs.commons.log.ReportLogger;
import com.norsalix.game.colorfy.core.picture.impl.ColorRegion;
import com.norsalix.game.colorfy.core.picture.impl.PictureImpl;
import com.norsalix.game.colorfy.framework.autopilot.FeatureConfig;
import com.norsalix.game.colorfy.framework.utils.CommonUtils;
import com.norsalix.game.colorfy.painting.helper.ItemSelectListener;
import com.norsalix.game.colorfy.painting.tool.BrushTool;
import com.norsalix.game.colorfy.painting.tool.PropFactory;
import com.norsalix.game.colorfy.painting.tool.Tool;
import com.norsalix.game.colorfy.painting.tool.WipeTool;
import com.norsalix.game.colorfy.painting.view.PaintColorView;

import java.util.ArrayList;
import java.util.List;

public class PenPalettesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    private List<Tool> mPenList = new ArrayList<>();
    private ItemSelectListener mOnItemSelectListener;

    PenPalettesAdapter(Context context, PictureImpl picture) {
        mContext = context;
        // The cast throws ClassCastException at construction if the context does not implement
        // ItemSelectListener.
        mOnItemSelectListener = (ItemSelectListener) context;
        initBrushPens(picture);
    }

    private void initBrushPens(PictureImpl picture) {
        int groupSize = picture.getGroups().size();
        // Brushes follow group order, so before any eraser is added, entry i paints group i.
        for (int i = 0; i < groupSize; i++) {
            BrushTool brushTool = PropFactory.create(BrushTool.class);
            brushTool.setPalette(picture.getGroups().get(i));
            // Groups already finished start with their brush marked complete.
            if (picture.getGroups().get(i).isCompleted()) {
                brushTool.setComplete(true);
            }
            // Registering each brush lets the picture report painting progress to it.
            picture.addPaintListener(brushTool);
            mPenList.add(brushTool);
        }
        // erase
        if (FeatureConfig.isSandBoxEnabled()) {
            WipeTool wipeTool = PropFactory.create(WipeTool.class);
            wipeTool.setPalette(new ColorRegion(0, null));
            // Inserted at index 0, shifting every brush right by one: with three groups the list
            // becomes eraser, group 0, group 1, group 2.
            mPenList.add(0, wipeTool);
        }

        ReportLogger.log("pentest", "initBrushPens");
    }


    class PenViewHolder extends RecyclerView.ViewHolder {
        PaintColorView colorView;   // 色块
        /**
         * Position from the last bind, which the click listener uses to pick the tool.
         */
        int position;

        PenViewHolder(View view) {
            super(view);
            ReportLogger.log("pentestpenholder", "pen PenPalettesHolder");
            colorView = (PaintColorView) view.findViewById(R.id.color_index);
            colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReportLogger.log("pentest", "pen OnClickListener");
                    // Reads the position stored at bind time rather than asking the holder, so it
                    // reflects the most recent onBindViewHolder.
                    mOnItemSelectListener.onItemSelect(mPenList.get(position));
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return mPenList.size();
    }

    /**
     * Returns the live list, not a copy, so callers see the eraser at index 0 when it is present.
     */
    public List<Tool> getPenList() {
        return mPenList;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ReportLogger.log("pentest", "onBindViewHolder viewHolder = " + viewHolder);
        PenViewHolder myViewHolder = (PenViewHolder) viewHolder;
        myViewHolder.colorView.setPen(mPenList.get(position));
        myViewHolder.position = position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.coloring_palette_item, viewGroup, false);
        // Every swatch gets a fixed 45 by 50 dp size, converted to pixels, regardless of the
        // inflated layout's own size.
        view.setLayoutParams(new AbsListView.LayoutParams((int) CommonUtils.dpToPx(45.0F), (int) CommonUtils.dpToPx(50.0F)));

        ReportLogger.log("pentest", "onCreateViewHolder viewType = " + viewType);
        return new PenViewHolder(view);
    }
}
