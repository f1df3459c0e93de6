/*
 * Shows the my-art pictures from PictureCatalog in a two-column grid with fixed spacing and
 * reloads the whole list whenever a my-art update notification arrives. The observer is registered
 * while the view is built and removed in onDestroy, and each update swaps in a fresh read from the
 * catalog.
 */
package com.norsalix.game.colorfy.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bongolight.pixelcoloring.R;
import com.ihs.commons.notification.NotificationCenter;
import com.ihs.commons.notification.NotificationObserver;
import com.ihs.commons.utils.DataBundle;
import com.norsalix.game.colorfy.activities.categoryFragement.GridSpacingItemDecoration;
import com.norsalix.game.colorfy.core.ArtNotification;
import com.norsalix.game.colorfy.core.PaintingPicture;
import com.norsalix.game.colorfy.core.PictureCatalog;

import java.util.List;

public class MyArtsFragment extends Fragment {
    /**
     * Spacing for the top, bottom, left, right and between-column gaps passed to
     * GridSpacingItemDecoration.
     */
    public final static int ITEM_TOP_PADDING = 20;
    public final static int ITEM_BOTTOM_PADDING = 20;
    public final static int ITEM_LEFT_PADDING = 20;
    public final static int ITEM_RIGHT_PADDING = 20;
    public final static int ITEM_MID_PADDING = 20;
    private RecyclerView mRecyclerView;
    private final int mSpanCount = 2;
    private RecyclerView.LayoutManager mLayoutManager;
    private MyArtsAdapter mAdapter;

    private NotificationObserver myArtDataChangedObserver = new NotificationObserver() {
        @Override
        public void onReceive(String s, DataBundle notification) {
            updateItem();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_arts, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.myArt_recyclerView);
        // Vertical, not reversed; mSpanCount is also handed to the spacing decoration so its gaps
        // match the two columns.
        mLayoutManager = new GridLayoutManager(getActivity(), mSpanCount, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        initView();
        return view;
    }

    /**
     * Loads the current list, attaches the adapter and spacing, then subscribes so later changes
     * reach updateItem.
     */
    private void initView() {
        List<PaintingPicture> pictureList = PictureCatalog.getCatalog().getMyArtPictures();
        mAdapter = new MyArtsAdapter(pictureList);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(mSpanCount, true,
                ITEM_TOP_PADDING, ITEM_BOTTOM_PADDING, ITEM_LEFT_PADDING, ITEM_RIGHT_PADDING, ITEM_MID_PADDING));
        NotificationCenter.addObserver(ArtNotification.MY_ART_UPDATE_ACTION, myArtDataChangedObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.removeObserver(ArtNotification.MY_ART_UPDATE_ACTION, myArtDataChangedObserver);
    }

    /**
     * Needs initView to have run, since mAdapter is created there; re-reads the catalog and
     * rebinds everything rather than patching single items.
     */
    public void updateItem() {
        mAdapter.updateData(PictureCatalog.getCatalog().getMyArtPictures());
    }
}
