/*
 * Runs the refresh home screen: a two-column picture grid with a links footer and a button that
 * spends energy to fetch a new set of pictures. EnergyManager is the shared state: its refresh
 * count picks which pictures the catalog returns, and its energy count shows on the button. When
 * energy runs out, the button shows a countdown to recovery, driven by a handler that reposts
 * itself once a second. An energy listener registered in onResume stops the countdown and shows
 * the count when energy comes back.
 */
package com.norsalix.game.colorfy.activities.refreshMain;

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

import com.bongolight.pixelcoloring.R;
import com.norsalix.game.colorfy.activities.categoryFragement.GridSpacingItemDecoration;
import com.norsalix.game.colorfy.core.EnergyManager;
import com.norsalix.game.colorfy.core.PaintingPicture;
import com.norsalix.game.colorfy.core.PictureCatalog;
import com.norsalix.game.colorfy.dialog.AddEnergyDialog;
import com.norsalix.game.colorfy.framework.autopilot.FeatureConfig;
import com.norsalix.game.colorfy.framework.utils.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class RefreshMainFragment extends Fragment {

    /**
     * Ticks the recovery countdown. It holds the fragment only through a weak reference, so a
     * queued message does not keep the fragment alive, and the tick is skipped once the fragment
     * has been collected.
     */
    public static class CutDownTimeHandler extends Handler {

        final WeakReference<RefreshMainFragment> mRefreshFragment;

        public CutDownTimeHandler(RefreshMainFragment refreshFragment) {
            mRefreshFragment = new WeakReference<RefreshMainFragment>(refreshFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RefreshMainFragment refreshMainFragment = mRefreshFragment.get();
            if (refreshMainFragment != null) {
                if (msg.what == CUT_DOWN_MESSAGE) {
                    // Milliseconds are cut down to whole seconds: 59,999 ms shows :59, and
                    // anything under 1,000 ms gives 0, which ends the loop without touching the
                    // text.
                    int remainingSeconds = (int) (EnergyManager.getInstance().getRemainingRecoveryMs() / 1000);
                    if (remainingSeconds > 0) {
                        refreshMainFragment.mRefreshTextView.setText(":" + remainingSeconds);
                        // Each tick schedules the next one a second later; the listener stops the
                        // chain by removing CUT_DOWN_MESSAGE.
                        refreshMainFragment.mCutDownHandler.sendEmptyMessageDelayed(CUT_DOWN_MESSAGE, 1000);
                    }
                }
            }
        }
    }

    private TextView mRefreshTextView;
    private View mLinkFooterLayout;
    private RefreshMainAdapter mAdapter;
    private CutDownTimeHandler mCutDownHandler;
    private static final int CUT_DOWN_MESSAGE = 100;
    private EnergyManager.EnergyListener mEnergyChangeListener;

    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;

    public static final int ITEM_BOTTOM_PADDING = 20;
    public static final int ITEM_LEFT_PADDING = 20;
    public static final int ITEM_MID_PADDING = 20;
    public static final int ITEM_RIGHT_PADDING = 20;
    public static final int ITEM_TOP_PADDING = 20;

    private final int mSpanCount;

    public RefreshMainFragment() {
        mSpanCount = 2;
        mEnergyChangeListener = new EnergyManager.EnergyListener() {
            @Override
            public void onEnergyAdded() {
                // Drops any pending tick first, so the countdown cannot overwrite the energy count
                // that is about to be written.
                mCutDownHandler.removeMessages(CUT_DOWN_MESSAGE);
                showEnergyCount();
            }

            @Override
            public void onEnergyUsed() {

            }
        };
    }

    private void initLinkFooterLayout(LayoutInflater inflater) {
        // Inflated without a parent because the adapter adds it as a footer; onCreateView must
        // call this before initView, which attaches it.
        mLinkFooterLayout = inflater.inflate(R.layout.main_link_layout, null);
        TextView privacyPolicyBtn = (TextView) mLinkFooterLayout.findViewById(R.id.btn_privacy_policy);
        TextView termsOfServiceBtn = (TextView) mLinkFooterLayout.findViewById(R.id.btn_terms_of_service);
        privacyPolicyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both links are read from ConfigManager at click time under their Application
                // path keys, then opened with the fragment's context.
                String url = com.ihs.commons.config.ConfigManager.getString("https://legal-pages.example/", new String[]{"Application", "MAGIC_ARTS", "PrivacyPolicyURL"});
                CommonUtils.openUrl(getContext(), url);
            }
        });
        termsOfServiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = com.ihs.commons.config.ConfigManager.getString("https://legal-pages.example/terms-of-service.html", new String[]{"Application", "MAGIC_ARTS", "TermsOfServiceURL"});
                CommonUtils.openUrl(getContext(), url);
            }
        });
    }

    private void initRefreshBtn(View rootView) {
        // The button is always looked up, since the energy count and countdown show on it; when the
        // guide feature is off it is not wired.
        mRefreshTextView = (TextView) rootView.findViewById(R.id.refresh_main_btn);
        if (!FeatureConfig.isGuideEnabled()) {
            return;
        }
        mRefreshTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRefreshBtnClick();
            }
        });
    }

    private void initView(View rootView) {
        // The refresh count from EnergyManager decides which pictures the catalog returns, so the
        // grid matches the latest refresh.
        List<PaintingPicture> pictures = PictureCatalog.getCatalog().getRefreshPictures(EnergyManager.getInstance().getRefreshCount());
        mAdapter = new RefreshMainAdapter(pictures);
        mRecyclerView.setAdapter(mAdapter);
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(mSpanCount, true, ITEM_LEFT_PADDING, ITEM_TOP_PADDING, ITEM_RIGHT_PADDING, ITEM_BOTTOM_PADDING, ITEM_MID_PADDING);
        mRecyclerView.addItemDecoration(itemDecoration);
        initRefreshBtn(rootView);
        mAdapter.addFooterView(mLinkFooterLayout);
    }

    private void onRefreshBtnClick() {
        // The count is read before spending, and the branches below use that old value. With 1,
        // the last energy is spent and the countdown starts. With 0, nothing is fetched and the
        // add-energy dialog opens. With more, for example 3, one is spent and the button re-reads
        // and shows the current count.
        int energyCount = EnergyManager.getInstance().getEnergy();
        if (energyCount > 0) {
            // Pictures are fetched after spending, using the refresh count as it stands at that
            // point.
            EnergyManager.getInstance().consumeEnergy();
            List<PaintingPicture> pictures = PictureCatalog.getCatalog().getRefreshPictures(EnergyManager.getInstance().getRefreshCount());
            mAdapter.updateData(pictures);
        }
        if (energyCount == 1) {
            mCutDownHandler.sendEmptyMessage(CUT_DOWN_MESSAGE);
        } else if (energyCount == 0) {
            showAddEnergyDialog();
        } else {
            showEnergyCount();
        }
    }

    private void showAddEnergyDialog() {
        final AddEnergyDialog dialog = new AddEnergyDialog();
        dialog.show(getFragmentManager(), "");
    }

    private void showEnergyCount() {
        int energyCount = EnergyManager.getInstance().getEnergy();
        mRefreshTextView.setText(energyCount + "");
    }

    /**
     * Created once and reused across resumes, so pending ticks stay on one handler that the
     * listener can clear.
     */
    private void initCutDownHandler() {
        if (mCutDownHandler == null) {
            mCutDownHandler = new CutDownTimeHandler(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.refresh_main_fragment, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.refresh_main_recycle_view);
        mLayoutManager = new GridLayoutManager(getActivity(),
                mSpanCount,
                GridLayoutManager.VERTICAL,
                false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        initLinkFooterLayout(inflater);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EnergyManager.getInstance().removeListener(mEnergyChangeListener);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        EnergyManager.getInstance().addListener(mEnergyChangeListener);
        initCutDownHandler();
        // On return, a positive balance shows the count and an empty one starts the countdown
        // right away.
        if (EnergyManager.getInstance().getEnergy() > 0) {
            showEnergyCount();
        } else {
            mCutDownHandler.sendEmptyMessage(CUT_DOWN_MESSAGE);
        }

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
