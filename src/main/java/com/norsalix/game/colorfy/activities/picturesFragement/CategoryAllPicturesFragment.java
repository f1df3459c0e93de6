/*
 * Shows every picture of one category in a two-column grid with a title and a back button. The
 * category comes in through the constructor. After the system recreates the fragment, only its id
 * survives: it is saved in onSaveInstanceState and looked up again in the catalog in onCreate.
 * onCreateView then builds the grid, adapter and spacing from that category, and onResume and
 * onDestroy mark this screen or the home screen as the one showing.
 */
package com.norsalix.game.colorfy.activities.picturesFragement;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bongolight.pixelcoloring.R;
import com.norsalix.game.colorfy.activities.activitytools.ShowingView;
import com.norsalix.game.colorfy.activities.activitytools.StartActivity;
import com.norsalix.game.colorfy.activities.categoryFragement.GridSpacingItemDecoration;
import com.norsalix.game.colorfy.core.PaintingPicture;
import com.norsalix.game.colorfy.core.PictureCatalog;
import com.norsalix.game.colorfy.core.PictureSource;

import java.util.List;

@SuppressLint("ValidFragment")
public class CategoryAllPicturesFragment extends Fragment {

    /**
     * Bundle key under which the category id is saved and read back.
     */
    private static final String SAVE_CATEGORY_ID_KEY = "mCategoryId";

    public static final int ITEM_BOTTOM_PADDING = 20;
    public static final int ITEM_LEFT_PADDING = 20;
    public static final int ITEM_MID_PADDING = 20;
    public static final int ITEM_RIGHT_PADDING = 20;
    public static final int ITEM_TOP_PADDING = 20;

    /**
     * Number of grid columns, shared by the layout manager and the spacing decoration so both
     * agree.
     */
    private final int mSpanCount;
    private PictureSource mCategory;
    private MyCategoryAllPicturesRecyclerViewAdapter mAdapter;

    /**
     * Used when the system recreates the fragment, which then restores its category in onCreate
     * from saved state.
     */
    public CategoryAllPicturesFragment() {
        mSpanCount = 2;
    }

    @SuppressLint("ValidFragment")
    public CategoryAllPicturesFragment(PictureSource category) {
        mSpanCount = 2;
        mCategory = category;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a first creation there is no saved state and the constructor's category stands; on
        // recreation the category is replaced by whatever the catalog returns for the saved id.
        if (savedInstanceState != null) {
            String id = savedInstanceState.getString(SAVE_CATEGORY_ID_KEY);
            mCategory = PictureCatalog.getCatalog().getPictureSource(id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragement_categoryallpictures, container, false);

        // Consume click event
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Without a category there is nothing to list, so the screen asks the activity to go back
        // and returns the bare layout, leaving the adapter unset.
        if (mCategory == null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
            return root;
        }

        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.categoryallpictures_recycleview);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),
                mSpanCount,
                GridLayoutManager.VERTICAL,
                false);

        recyclerView.setLayoutManager(layoutManager);
        // Back
        ImageButton backButton = (ImageButton) root.findViewById(R.id.fragment_categoryallpictures_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });

        TextView categoryNameTextView = (TextView) root.findViewById(R.id.categoryallpictures_title_name);
        categoryNameTextView.setText(mCategory.getTitle());

        // The category's see-more count sets how many pictures are taken from the catalog.
        List<PaintingPicture> pictures = PictureCatalog.getCatalog().getCategoryPictures(mCategory, mCategory.getSeeMoreCount());

        // Item listener
        StartActivity.ShowDrawingActivitySource source = new StartActivity.ShowDrawingActivitySource(StartActivity.ShowDrawingActivitySource.Source.CATEGORY_ALL_PICTURE, mCategory.getId());
        // Each bound item receives this source, which names the category screen and carries the
        // category id.
        mAdapter = new MyCategoryAllPicturesRecyclerViewAdapter(pictures, source);
        recyclerView.setAdapter(mAdapter);

        // Uses the same column count as the layout manager, with 20 on every side and between
        // items.
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(mSpanCount, true, ITEM_LEFT_PADDING, ITEM_TOP_PADDING, ITEM_RIGHT_PADDING, ITEM_BOTTOM_PADDING, ITEM_MID_PADDING);
        recyclerView.addItemDecoration(itemDecoration);

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Leaving this screen marks home as current again; onResume sets it back to this screen
        // whenever it returns to the front.
        ShowingView.setCurrentShowingView(ShowingView.ShowingViewEnum.HOME);
    }

    @Override
    public void onResume() {
        super.onResume();
        ShowingView.setCurrentShowingView(ShowingView.ShowingViewEnum.CATEGORY_ALL_PIC);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores only the id. onCreate rebuilds the category from the catalog; a category that is
        // no longer there leaves nothing to store.
        if (mCategory != null) {
            outState.putString(SAVE_CATEGORY_ID_KEY, mCategory.getId());
        }
    }

    /**
     * Works only after onCreateView has built the adapter, which does not happen when the category
     * was missing.
     */
    public void updateData(List<PaintingPicture> pictures) {
        mAdapter.updateData(pictures);
    }
}
