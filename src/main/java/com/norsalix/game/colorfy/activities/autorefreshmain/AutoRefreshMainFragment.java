/*
 * Shows a two-column RecyclerView of the catalog's auto-refresh pictures. The carousel is added as
 * a header only when locked pictures exist, and a footer holds the privacy and terms links. A
 * data-change notification reloads the list, and onDestroy removes that observer. While the grid
 * scrolls, the fully visible rows are tracked: each newly shown row gets a delayed analytics
 * message, rows that scroll off before the delay cancel theirs, and a row is logged at most once.
 */
package com.norsalix.game.colorfy.activities.autorefreshmain;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.badoo.mobile.util.WeakHandler;
import com.bongolight.pixelcoloring.R;
import com.ihs.app.analytics.AnalyticsTracker;
import com.ihs.commons.config.ConfigManager;
import com.ihs.commons.notification.NotificationCenter;
import com.ihs.commons.notification.NotificationObserver;
import com.ihs.commons.utils.DataBundle;
import com.norsalix.game.colorfy.activities.AutoRefreshDataMgr;
import com.norsalix.game.colorfy.activities.activitytools.ShowingView;
import com.norsalix.game.colorfy.activities.categoryFragement.GridSpacingItemDecoration;
import com.norsalix.game.colorfy.activities.categoryFragement.HomeCarouselView;
import com.norsalix.game.colorfy.framework.utils.CommonUtils;
import com.norsalix.game.colorfy.core.PaintingPicture;
import com.norsalix.game.colorfy.core.PictureCatalog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoRefreshMainFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private AutoRefreshMainAdapter mAdapter;
    HomeCarouselView mTopBanner;
    private View mLinkFooterLayout;

    /**
     * Used for both the grid layout and the spacing decoration, so the two agree on the column
     * count.
     */
    private final int mSpanCount = 2;

    private GridLayoutManager mLayoutManager;

    /**
     * Reloads the whole list from the catalog when the data-change notification arrives; it calls
     * mAdapter directly, so it is registered only after the adapter exists.
     */
    private NotificationObserver mNewUpdateObserver = new NotificationObserver() {
        @Override
        public void onReceive(String s, DataBundle bundle) {
            mAdapter.updateData(PictureCatalog.getCatalog().getAutoRefreshPictures());
        }
    };


    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Position changes while the list is settling after a fling are ignored, so rows the
            // list only passes through during a fling are not counted.
            if (mRecyclerView.getScrollState() != RecyclerView.SCROLL_STATE_SETTLING) {
                // Header count is removed to get a data index, then divided by the span count to
                // get a row. With the carousel header and two columns, adapter position 5 is data
                // item 4 and row 2. If only the header is fully visible, -1 / 2 truncates to 0, so
                // row 0 still counts.
                int firstVisibleItem = mLayoutManager.findFirstCompletelyVisibleItemPosition()
                        - mAdapter.getHeaderLayoutCount();
                int firstShownRow = firstVisibleItem / mLayoutManager.getSpanCount();

                int lastVisibleItem = mLayoutManager.findLastCompletelyVisibleItemPosition()
                        - mAdapter.getHeaderLayoutCount();
                int lastShownRow = lastVisibleItem / mLayoutManager.getSpanCount();
                sentPositionShowEvent(firstShownRow, lastShownRow);
            }

        }
    };

    /**
     * Rows whose event has already fired; checked before scheduling so each row logs once.
     */
    private List<Integer> alreadySendList = new ArrayList<>();
    /**
     * Bounds of the last reported shown-row range; -1 for both means no range has been seen yet.
     */
    private int mFirstShow = -1;
    private int mLastShow = -1;
    /**
     * Seconds a row must stay visible, read from config with 3 as the fallback, turned into
     * milliseconds for the handler delay.
     */
    private int mDelayTime = ConfigManager.optInteger(3, "Application", "position_event_new_ui") * 1000;
    /**
     * Each message's what field is a row index, and it only fires if the row stayed in view for
     * the whole delay. The row is then recorded and logged one-based, so row index 0 is sent as
     * "1".
     */
    private WeakHandler mRowPositionShowHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            alreadySendList.add(message.what);
            Map<String, String> params = new HashMap<>();
            params.put("row", "" + (message.what + 1));
            AnalyticsTracker.logEvent("position_show_new_ui", params);
            return true;
        }
    });

    /**
     * Acts only when the shown range changes. The first range is scheduled as it is. Later, the
     * new range is scheduled and the rows that left are cancelled. When the first row did not move
     * up, rows from the old first to the new first minus one are cancelled; otherwise rows from
     * the new last plus one to the old last. Going from rows 2–4 to 3–5 schedules row 5 (3 and 4
     * are skipped as pending or sent) and cancels row 2.
     */
    private void sentPositionShowEvent(int firstShown, int lastShown) {
        if (firstShown != mFirstShow || mLastShow != lastShown) {
            if (mFirstShow == -1 && mLastShow == -1) {
                mFirstShow = firstShown;
                mLastShow = lastShown;
                sendPositionHandler(mFirstShow, mLastShow);
            } else {

                sendPositionHandler(firstShown, lastShown);
                if (firstShown >= mFirstShow) {
                    removePositionHandler(mFirstShow, firstShown - 1);
                } else {
                    removePositionHandler(lastShown + 1, mLastShow);
                }
                mFirstShow = firstShown;
                mLastShow = lastShown;

            }
        }
    }

    /**
     * Rows already logged or already pending are skipped, so a row that stays in view keeps its
     * original timer instead of restarting it.
     */
    private void sendPositionHandler(int firstShown, int lastShown) {
        for (int i = firstShown; i <= lastShown; i++) {
            if (!alreadySendList.contains(i) && !mRowPositionShowHandler.hasMessages(i)) {
                mRowPositionShowHandler.sendEmptyMessageDelayed(i, mDelayTime);
            }
        }

    }

    /**
     * Rows that left view before their delay ran out lose their pending message; rows already
     * logged are unaffected, and an empty range (first greater than last) does nothing.
     */
    private void removePositionHandler(int firstShown, int lastShown) {
        for (int i = firstShown; i <= lastShown; i++) {
            mRowPositionShowHandler.removeMessages(i);
        }
    }

    public AutoRefreshMainFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.auto_refresh_main_fragment, container, false);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.refresh_main_recycle_view);


        mLayoutManager = new GridLayoutManager(getActivity(), mSpanCount, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);


        // The carousel and footer views are built before initView because initView attaches them
        // to the adapter.
        initCarouselView(inflater);
        initLinkFooterLayout(inflater);
        initView(rootView);

        return rootView;
    }

    private void initCarouselView(LayoutInflater inflater) {
        mTopBanner = new HomeCarouselView(getContext(), inflater);
    }

    private void initLinkFooterLayout(LayoutInflater inflater) {

        // Inflated without a parent because the adapter adds it as a footer view.
        mLinkFooterLayout = inflater.inflate(R.layout.main_link_layout, null);

        TextView btnPrivacyPolicy = (TextView) mLinkFooterLayout.findViewById(R.id.btn_privacy_policy);
        TextView btnTermsOfService = (TextView) mLinkFooterLayout.findViewById(R.id.btn_terms_of_service);
        btnPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String defaultUrl = "https://studio.example/";
                // The link is read from config, and the built-in default is used when the key is
                // absent.
                String url = ConfigManager.optString(defaultUrl, "Application", "MAGIC_ARTS", "PrivacyPolicyURL");
                CommonUtils.openUrl(getContext(), url);
            }
        });

        btnTermsOfService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String defaultUrl = "https://studio.example/terms-of-service.html";
                // Same config lookup as the privacy link, under the terms key.
                String url = ConfigManager.optString(defaultUrl, "Application", "MAGIC_ARTS", "TermsOfServiceURL");
                CommonUtils.openUrl(getContext(), url);
            }
        });

    }

    private void initView(View rootView) {

        List<PaintingPicture> dataList = PictureCatalog.getCatalog().getAutoRefreshPictures();


        mAdapter = new AutoRefreshMainAdapter(dataList);

        mRecyclerView.setAdapter(mAdapter);

        // Spacing scales with screen width: 57/1024 of it on tablets, 7/150 otherwise. On a
        // 1080-pixel phone that is (int)(0.0467 × 1080) = 50 pixels.
        double ratio = CommonUtils.isTablet() ? 57.0 / 1024 : 7.0 / 150;
        int space = (int) (ratio * CommonUtils.getScreenWidth());
        // The header is added only when at least one locked picture exists, and the adapter then
        // needs the carousel layout to start its slide on bind.
        boolean hasCarousel = PictureCatalog.getCatalog().getLockedPictures().size() > 0;
        if (hasCarousel) {
            mAdapter.addHeaderView(mTopBanner.getCarouselViewRootView());
            mAdapter.setCarouselView(mTopBanner.getCarouselViewLayout());
        }
        // With a carousel, one edge spacing drops to 0.
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(mSpanCount, true, space, space, space, hasCarousel ? 0 : space, space, hasCarousel));

        mRecyclerView.addOnScrollListener(mOnScrollListener);


        mAdapter.addFooterView(mLinkFooterLayout);

        // Removed again in onDestroy so the observer stops touching this fragment's adapter.
        NotificationCenter.addObserver(AutoRefreshDataMgr.DATA_CHANGE_KEY, mNewUpdateObserver);

    }


    @Override
    public void onDestroy() {
        // mTopBanner is only created in onCreateView, so it is null if the view was never made.
        if (mTopBanner != null) {
            mTopBanner.onDestroy();
        }
        NotificationCenter.removeObserver(AutoRefreshDataMgr.DATA_CHANGE_KEY, mNewUpdateObserver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the auto-refresh view as the one showing each time the fragment resumes.
        ShowingView.setCurrentShowingView(ShowingView.ShowingViewEnum.AUTO_REFRESH);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
