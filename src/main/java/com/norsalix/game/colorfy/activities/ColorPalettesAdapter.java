/*
 * Binds a palette of paint colors to a RecyclerView, optionally preceded by an eraser header at
 * position 0, and tracks which entry is selected. The selection lives in lastSelectedPos and
 * lastSelectedView: a click highlights the new entry, clears the highlight on the previous one,
 * and reports both positions to the ColorSelectedListener. Each view holder registers a
 * paint-complete observer in its constructor and marks its color view completed when a
 * notification's index matches its position. Observers are removed when a view is detached or
 * removeObserver is called. Completed flags are also cached in the shared mUpdatePaintList map, so
 * items that are bound again start in the right state.
 */
package com.norsalix.game.colorfy.activities;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;

import com.bongolight.pixelcoloring.R;
import com.ihs.commons.notification.NotificationCenter;
import com.ihs.commons.notification.NotificationObserver;
import com.ihs.commons.utils.DataBundle;
import com.norsalix.game.colorfy.framework.util.UiHelper;
import com.norsalix.game.colorfy.painting.model.Painting;
import com.norsalix.game.colorfy.painting.view.PaintColorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ColorPalettesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType; TYPE_HEADER is used only while a header view is set.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;

    private static final String COLOR_PAINT_COMPLETE = "Color_Paint_Complete_Notification";

    private static final String TAG = "ColorPalettesAdapter";

    private Context mContext;
    private List<Painting.PaletteColor> mColors;
    public int mSelectedPosition = -1;
    /**
     * Every holder bound and not yet detached; removeObserver walks this list to unregister their
     * observers.
     */
    List<PaletteViewHolder> mPaletteColorButton = new ArrayList<>();
    private int mSelectedPos = -1;
    /**
     * Position of the highlighted entry: -1 before any selection, 0 for the eraser header,
     * otherwise a color position.
     */
    private int lastSelectedPos = -1;
    /**
     * Item view of the highlighted entry, kept so its highlight can be cleared when another entry
     * is chosen.
     */
    private View lastSelectedView = null;
    private View mHeaderView;
    ColorSelectedListener mColorSelectedListener;
    /**
     * Map from color position to completed flag, held by reference and shared with the caller;
     * read on each bind and written by updatePaintList.
     */
    HashMap<Integer, Boolean> mUpdatePaintList;


    public ColorPalettesAdapter(Context context, List<Painting.PaletteColor> colors, HashMap<Integer, Boolean> updatePaintList) {
        mContext = context;
        mColors = colors;
        mUpdatePaintList = updatePaintList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header view is supplied ready-made by setHeaderView, so it is only resized, not
        // inflated; both kinds of cell get a fixed 45 by 50 dp size.
        if (null != mHeaderView && viewType == TYPE_HEADER) {
            mHeaderView.setLayoutParams(new AbsListView.LayoutParams((int) UiHelper.dpToPx(45f), (int) UiHelper.dpToPx(50f)));
            return new ColorPalettesAdapter.PaletteViewHolder(mHeaderView);
        }
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.coloring_palette_item, parent, false);
        v.setLayoutParams(new AbsListView.LayoutParams((int) UiHelper.dpToPx(45f), (int) UiHelper.dpToPx(50f)));
        return new ColorPalettesAdapter.PaletteViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final PaletteViewHolder viewHolder = (PaletteViewHolder) holder;
        Log.d("onBindViewHolder", "onBindViewHolder position = " + position);

        // The contains check keeps a holder that is bound again from being added twice.
        if (!mPaletteColorButton.contains(viewHolder))
            mPaletteColorButton.add(viewHolder);
        if (getItemViewType(position) == TYPE_HEADER) {
            Log.d("PaintColorView", "onBindViewHolder position " + "TYPE_HEADER");
            viewHolder.eraserButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("PaintColorView", "onBindViewHolder position = " + position);
                    viewHolder.eraserButton.setBackgroundResource(R.drawable.btn_draw_eraser_focused);
                    // Clicking the eraser while it is already selected only re-applies its focused
                    // background and reports nothing.
                    if (lastSelectedPos == 0) {
                        return;
                    }
                    // Here the previous selection is a color item, so its color_index background
                    // is reset to transparent.
                    lastSelectedView.findViewById(R.id.color_index).setBackgroundResource(android.R.color.transparent);
                    // Reports the header position and the previous position, after which the
                    // eraser becomes the selection.
                    if (mColorSelectedListener != null)
                        mColorSelectedListener.onColorSelected(position, lastSelectedPos);
                    lastSelectedPos = 0;
                    lastSelectedView = view;
                }
            });
            return;
        }
        // Re-applies the highlight when the selected item is bound again.
        if (lastSelectedPos == position) {
            viewHolder.paintColorView.setBackgroundResource(R.drawable.btn_paint_focused);
            viewHolder.itemView.invalidate();
            lastSelectedView = viewHolder.itemView;
        }
        // With nothing selected yet, position 1 is highlighted by default and becomes the
        // selection; this is the first color when a header occupies position 0.
        if (lastSelectedView == null && position == 1) {
            viewHolder.paintColorView.setBackgroundResource(R.drawable.btn_paint_focused);
            viewHolder.itemView.invalidate();
            lastSelectedView = viewHolder.itemView;
            lastSelectedPos = 1;
        }

        // Holders are kept out of recycling, so each one keeps its own position, highlight and
        // observer until its view leaves the list.
        viewHolder.setIsRecyclable(false);

        // Only positions that have a cached entry set the completed flag; others keep what the
        // view already shows.
        if(mUpdatePaintList.get(position)!=null) {
            viewHolder.paintColorView.setCompleted(mUpdatePaintList.get(position));
        }
        // Stored so the holder's observer can compare notification indices against it.
        viewHolder.position = position;
        viewHolder.paintColorView.setPaint(mColors.get(position));
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("PaintColorView", "onBindViewHolder onClick position= " + position);
                Log.d("PaintColorView", "onBindViewHolder onClick lastSelectedPos= " + lastSelectedPos);

                // Clicking the current selection again does nothing.
                if (lastSelectedPos == position) {
                    return;
                }
                viewHolder.paintColorView.setBackgroundResource(R.drawable.btn_paint_focused);
                view.invalidate();
                // The listener receives the new and old positions before lastSelectedPos is
                // updated.
                if (mColorSelectedListener != null)
                    mColorSelectedListener.onColorSelected(position, lastSelectedPos);

                if (lastSelectedView == null) {
                    lastSelectedPos = position;
                    lastSelectedView = view;
                } else {
                    // The kind of the previous selection decides which background to reset: the
                    // eraser button for position 0, the color cell otherwise.
                    if (lastSelectedPos == 0) {
                        lastSelectedView.findViewById(R.id.btn_draw_eraser).setBackgroundResource(R.drawable.btn_draw_eraser);
                    } else {
                        lastSelectedView.findViewById(R.id.color_index).setBackgroundResource(android.R.color.transparent);
                    }
                    lastSelectedPos = position;
                    lastSelectedView = view;
                }
            }
        });
    }

    /**
     * A holder kept out of recycling is dropped once its view leaves the list, so its listener is
     * unregistered and the holder forgotten here.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        NotificationCenter.removeObserver(COLOR_PAINT_COMPLETE, ((PaletteViewHolder) holder).paintCompleteListener);
        mPaletteColorButton.remove(holder);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header only while a header view is set; with no header, every position
        // is a normal color.
        return mHeaderView == null ? TYPE_NORMAL : position == 0 ? TYPE_HEADER : TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        return mColors.size();
    }


    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        // Tells the RecyclerView that a row was inserted at position 0, so the header gets created
        // and bound.
        notifyItemInserted(0);
    }

    public void updatePaintList(int currentSelectedEntry,boolean isPainted){
        // Only writes the cache and does not notify the RecyclerView, so the new value is read
        // when the item is next bound.
        mUpdatePaintList.put(currentSelectedEntry,isPainted);
    }
    public void setColorSelectedListener(ColorSelectedListener listener) {
        Log.d("colortest", "setColorSelectedListener");
        mColorSelectedListener = listener;
    }

    public interface ColorSelectedListener {
        /**
         * Receives the newly selected position and the previously selected one, which is -1 if
         * nothing was selected before.
         */
        void onColorSelected(int position, int priviousPosition);
    }

    class PaletteViewHolder extends RecyclerView.ViewHolder {

        /**
         * Only the header holder gets eraserButton; only color holders get paintColorView.
         */
        ImageButton eraserButton;
        PaintColorView paintColorView;
        /**
         * Position this holder was last bound to; it stays 0 for the header, whose bind returns
         * before setting it.
         */
        int position;

        PaletteViewHolder(View itemView) {
            super(itemView);
            if (itemView == mHeaderView) {
                eraserButton = (ImageButton) itemView.findViewById(R.id.btn_draw_eraser);
            } else {
                paintColorView = (PaintColorView) itemView.findViewById(R.id.color_index);
                Log.d("colortest", "PaletteColorButton");
            }
            // Stays registered until the view leaves the list or removeObserver is called.
            NotificationCenter.addObserver(COLOR_PAINT_COMPLETE, paintCompleteListener);
        }

        /**
         * Field initializers run before the rest of the constructor body, so this observer already
         * exists when the constructor calls addObserver.
         */
        NotificationObserver paintCompleteListener = new NotificationObserver() {
            @Override
            public void onReceive(String s, DataBundle bundle) {
                if(COLOR_PAINT_COMPLETE.equals(s)){
                    // For example, a bundle with Complete_Index 3 updates only the holder
                    // currently bound at position 3, setting its completed state to
                    // Complete_Whether.
                    int index = bundle.getInt("Complete_Index");
                    if(index == position){
                        Log.d("paintcount","onReceive--------");
                        boolean whether =  bundle.getBoolean("Complete_Whether");
                        paintColorView.setCompleted(whether);
                    }
                }
            }
        };
    }
    /**
     * Unregisters the observer of every holder still in mPaletteColorButton; the list itself is
     * not cleared.
     */
    public void removeObserver(){
        for (int i = 0; i < mPaletteColorButton.size(); i++) {
            NotificationCenter.removeObserver(COLOR_PAINT_COMPLETE, mPaletteColorButton.get(i).paintCompleteListener);
        }
    }
}
