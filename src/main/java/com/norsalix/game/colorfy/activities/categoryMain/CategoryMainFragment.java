/*
 * Shows a banner, a tag strip and a two-column grid of drawings taken from ImageDataManager, with
 * a footer holding two link buttons. Tag clicks store the tag id and rebuild the grid list from
 * mAllData, where id 0 means no filter. mNewUpdateObserver is handed to net.vallara.land.h.a_2.a
 * with the key "auto_refresh_data_changed" and to a_2.b in onDestroy; when its method runs it
 * reloads mAllData and reapplies the current tag, so the filter survives a data refresh. The
 * banner refreshes on each resume after the first.
 */
package com.norsalix.game.colorfy.activities.categoryMain;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bongolight.pixelcoloring.R;
import com.norsalix.game.colorfy.activities.categoryMain.adapter.CategoryMainAdapter;
import com.norsalix.game.colorfy.activities.categoryMain.view.BannerView;
import com.norsalix.game.colorfy.activities.categoryMain.view.TagRecyclerView;
import com.norsalix.game.colorfy.data.DrawingInfo;
import com.norsalix.game.colorfy.data.ImageDataManager;
import com.norsalix.game.colorfy.framework.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import net.vallara.land.c.d;

public class CategoryMainFragment extends Fragment {
    /**
     * Tag id that shows the whole list instead of a filtered copy.
     */
    public static final int ID_TAG_ALL = 0;

    private RecyclerView mPicRecycler;
    private BannerView mBanner;
    private TagRecyclerView mTagRecycler;
    private CategoryMainAdapter mAdapter;

    private View mLinkFooterLayout;
    /**
     * Used both for the GridLayoutManager and for GridSpacingItemDecoration, so the column logic
     * in the decoration matches the layout.
     */
    private final int mSpanCount = 2;
    private int mCurrentTagId;
    /**
     * Starts empty and is replaced by the manager's list in initListView and in the observer.
     */
    private List<DrawingInfo> mAllData = new ArrayList<>();

    /**
     * Counts resumes so the first one, which follows view creation, skips the banner refresh.
     */
    private int mResumeCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.tag_main_fragment, container, false);
        mPicRecycler = (RecyclerView) contentView.findViewById(R.id.pic_recycler);
        mBanner = (BannerView) contentView.findViewById(R.id.banner);
        mTagRecycler = (TagRecyclerView) contentView.findViewById(R.id.tag_recycler);

        mPicRecycler.setLayoutManager(new GridLayoutManager(getActivity(), mSpanCount, OrientationHelper.VERTICAL, false));

        initLinkFooterLayout(inflater);
        initView();
        return contentView;
    }

    private void initLinkFooterLayout(LayoutInflater inflater) {
        // Inflated without a parent because the adapter adds it as a footer later.
        mLinkFooterLayout = inflater.inflate(R.layout.main_link_layout, null);
        TextView privatePolicy = (TextView) mLinkFooterLayout.findViewById(R.id.btn_privacy_policy);
        TextView termsOfService = (TextView) mLinkFooterLayout.findViewById(R.id.btn_terms_of_service);
        privatePolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The string passed to openUrl is whatever d.a().a returns for a literal URL and
                // the three-part key array.
                String policyUrl = d.a().a(
                        "https://app-legal.example/",
                        new String[] { "Application", "MAGIC_ARTS", "PrivacyPolicyURL" });
                DeviceUtils.openUrl(getContext(), policyUrl);
            }
        });
        termsOfService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tosUrl = d.a().a(
                        "https://app-legal.example/terms-of-service.html",
                        new String[] { "Application", "MAGIC_ARTS", "TermsOfServiceURL" });
                DeviceUtils.openUrl(getContext(), tosUrl);
            }
        });
    }

    private void initView() {
        initBanner();
        initListView();
    }

    private void initBanner() {
        CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) mBanner.getLayoutParams();
        // 按比例算高度
        layoutParams.height = (int) (DeviceUtils.getScreenWidth() * 150.7f / 250);
    }


    private void initListView() {
        // The adapter receives this same list reference, so the "all" tag shows it directly.
        mAllData = ImageDataManager.getInstance().getDrawingInfos();
        mAdapter = new CategoryMainAdapter(mAllData);

        // Spacing scales with screen width: a 1024 px tablet gets 57 px, a 750 px phone gets 35 px
        // (fractions dropped by the int cast).
        int itemSpace = DeviceUtils.isTablet() ? (int) (DeviceUtils.getScreenWidth() * 0.0556640625) : (int) (DeviceUtils.getScreenWidth() * 0.04666666666666667);
        mPicRecycler.addItemDecoration(new GridSpacingItemDecoration(mSpanCount, itemSpace));

        mTagRecycler.setOnTagClickListener(new TagRecyclerView.OnTagClickListener() {
            @Override
            public void onTagClick(int tagId) {
                mCurrentTagId = tagId;
                setCurrentTagData();
            }
        });

        mPicRecycler.setAdapter(mAdapter);
        // The footer with the two link buttons sits after the last drawing in the grid.
        mAdapter.addFooterView(mLinkFooterLayout);

        net.vallara.land.h.a_2.a("auto_refresh_data_changed", mNewUpdateObserver);
    }

    /**
     * The filter copies matching items into a new list, so mAllData itself is never changed; if no
     * drawing has the tag the grid shows an empty list plus the footer.
     */
    private void setCurrentTagData() {
        if (mCurrentTagId == ID_TAG_ALL) {
            mAdapter.updateData(mAllData);
        } else {
            List<DrawingInfo> currentDatas = new ArrayList<>();
            for (DrawingInfo info : mAllData) {
                if (info.getTagId() == mCurrentTagId) {
                    currentDatas.add(info);
                }
            }
            mAdapter.updateData(currentDatas);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mResumeCount++;
        // First resume gives count 1 and skips the refresh; returning from another screen gives 2
        // and refreshes the banner.
        if (mResumeCount > 1) {
            mBanner.refresh();
        }
    }

    @Override
    public void onDestroy() {
        net.vallara.land.h.a_2.b("auto_refresh_data_changed", mNewUpdateObserver);
        super.onDestroy();
    }

    private net.vallara.land.h.c mNewUpdateObserver = new net.vallara.land.h.c() {
        @Override
        public void a(String s, net.vallara.land.utils.b updateInfo) {
            // Takes a fresh list from the manager, then refilters with the stored tag so the
            // selection stays as it was.
            mAllData = ImageDataManager.getInstance().getDrawingInfos();
            setCurrentTagData();
        }
    };

    /**
     * Gives outer columns a full spacing at the screen edge and half on the inner side, so two
     * adjacent half gaps add up to one full gap between columns.
     */
    private static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;

        private GridSpacingItemDecoration(int spanCount, int spacing) {
            this.spanCount = spanCount;
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State
                state) {
            int position = parent.f(view);
            // Only positions 0 and 1, the first row with two columns, get top space; every other
            // item relies on the bottom space of the row above.
            int top = position == 0 || position == 1 ? spacing / 2 : 0;
            int left;
            int right;
            int bottom = spacing;
            // With spacing 35: position 0 gets left 35, right 17, top 17, bottom 35; position 1
            // gets left 17, right 35; position 2 starts a new row with top 0.
            if (position % spanCount == 0) {
                // 最左
                left = spacing;
                right = spacing / 2;
            } else if (position % spanCount == 1) {
                // 最右
                left = spacing / 2;
                right = spacing;
            } else {
                left = spacing / 2;
                right = spacing / 2;
            }
            outRect.top = top;
            outRect.bottom = bottom;
            outRect.left = left;
            outRect.right = right;
        }
    }
}
