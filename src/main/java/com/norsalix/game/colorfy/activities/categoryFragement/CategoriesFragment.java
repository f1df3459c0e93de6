/*
 * Builds the home categories screen as a vertical RecyclerView with one row per category from the
 * picture catalog. The carousel banner sits above the rows as a header, and a footer holds the
 * privacy policy and terms of service links. onCreateView runs initRecycleView, which creates the
 * banner and footer, wraps each catalog category in a CategoryViewModule and wires the adapter.
 * The adapter gets the carousel layout so it can start auto-sliding when the header is bound. The
 * banner created in onCreateView is released in onDestroy.
 */
package com.norsalix.game.colorfy.activities.categoryFragement;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bongolight.pixelcoloring.R;
import com.ihs.commons.config.ConfigManager;
import com.norsalix.game.colorfy.core.PictureCatalog;
import com.norsalix.game.colorfy.core.PictureSource;
import com.norsalix.game.colorfy.framework.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class CategoriesFragment extends Fragment {
    public static final int ITEM_LEFT_PADDING = 20;
    public static final int ITEM_RIGHT_PADDING = 20;
    public static final int ITEM_MID_PADDING = 0;
    /**
     * Of these paddings, only top and bottom are used here, as raw pixel offsets for the row
     * spacing decoration.
     */
    public static final int ITEM_TOP_PADDING = 20;
    public static final int ITEM_BOTTOM_PADDING = 20;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private CategoryAdapter mAdapter;
    /**
     * Set in initCarouselView during onCreateView and torn down in onDestroy.
     */
    HomeCarouselView mTopBanner;
    private View mLinkFooterLayout;

    public CategoriesFragment() {
    }

    private void initCarouselView(LayoutInflater inflater) {
        mTopBanner = new HomeCarouselView(getContext(), inflater);
    }

    private void initLinkFooterLayout(LayoutInflater inflater) {
        // With a null parent the footer is a detached view, so the adapter can attach it as its
        // footer.
        mLinkFooterLayout = inflater.inflate(R.layout.main_link_layout, null);
        TextView privacyPolicyBtn = (TextView) mLinkFooterLayout.findViewById(R.id.btn_privacy_policy);
        TextView termsOfServiceBtn = (TextView) mLinkFooterLayout.findViewById(R.id.btn_terms_of_service);
        privacyPolicyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The literal is the default for the privacy policy link read from the
                // Application/MAGIC_ARTS config path.
                String mainUrl = "https://legal.example/";
                mainUrl = ConfigManager.optString(mainUrl, "Application", "MAGIC_ARTS", "PrivacyPolicyURL");
                CommonUtils.openUrl(getContext(), mainUrl);
            }
        });

        termsOfServiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern for the terms of service link, with its own default and config key.
                String mainUrl = "https://legal.example/terms-of-service.html";
                mainUrl = ConfigManager.optString(mainUrl, "Application", "MAGIC_ARTS", "TermsOfServiceURL");
                CommonUtils.openUrl(getContext(), mainUrl);
            }
        });
    }


    /**
     * The banner and footer are built first because both are handed to the adapter at the end of
     * this method.
     */
    private void initRecycleView(View mainView, LayoutInflater inflater) {
        initCarouselView(inflater);
        initLinkFooterLayout(inflater);
        mRecyclerView = (RecyclerView) mainView.findViewById(R.id.main_recyclerView);
        mLayoutManager = new LinearLayoutManager(getActivity());

        // One model per category in catalog order. The models outlive the recycled row holders, so
        // each row's horizontal scroll state survives rebinding.
        List<PictureSource> categoryData = PictureCatalog.getCatalog().getCategories();
        List<CategoryViewModule> modules = new ArrayList<>();
        for (PictureSource source : categoryData) {
            modules.add(new CategoryViewModule(source));
        }

        mAdapter = new CategoryAdapter(modules);

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // One span, vertical, no side padding. With the header flag set, adapter position 0 (the
        // banner) gets only the bottom padding. The first category row gets the top padding of 20,
        // and every row gets a bottom padding of 20.
        mRecyclerView.addItemDecoration(
                new GridSpacingItemDecoration(1, true, 0, 0, 0, ITEM_TOP_PADDING, ITEM_BOTTOM_PADDING, true));

        mAdapter.addHeaderView(mTopBanner.getCarouselViewRootView());
        // The adapter calls startAutoSlide on this layout when it binds the header, so it must be
        // set along with the header.
        mAdapter.setCarouselView(mTopBanner.getCarouselViewLayout());
        mAdapter.addFooterView(mLinkFooterLayout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false: the container only supplies layout params, and the fragment
        // manager attaches the returned view.
        View mainView = inflater.inflate(R.layout.fragment_categories, container, false);
        initRecycleView(mainView, inflater);
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onDestroy() {
        // Null when onCreateView never ran, so there is no banner to destroy.
        if (mTopBanner != null) {
            mTopBanner.onDestroy();
        }
        super.onDestroy();
    }
}
