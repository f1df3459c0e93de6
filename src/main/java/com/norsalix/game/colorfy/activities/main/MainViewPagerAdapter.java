/*
 * Supplies the main pager's pages: position 0 builds the home page and position 1 the user's art
 * page, with the page count fixed by the caller. For the home page it also picks one of two home
 * fragments from a feature flag and records which variant the user got.
 */
package com.norsalix.game.colorfy.activities.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norsalix.game.colorfy.activities.MyArtsFragment;
import com.norsalix.game.colorfy.activities.autorefreshmain.AutoRefreshMainFragment;
import com.norsalix.game.colorfy.activities.categoryFragement.CategoriesFragment;
import com.norsalix.game.colorfy.framework.analytics.AnalyticsEvents;
import com.norsalix.game.colorfy.framework.autopilot.FeatureConfig;

import java.util.LinkedHashMap;

public class MainViewPagerAdapter extends FragmentPagerAdapter {

    public enum FragmentType {
        HOME(0),
        MY_ART(1);

        private int value;

        FragmentType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private int mCount;

    public MainViewPagerAdapter(FragmentManager fm, int count) {
        super(fm);
        mCount = count;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Positions are matched against the enum values, and any position other than 0 or 1
        // returns null, so the count passed to the constructor must not exceed 2.
        if (FragmentType.HOME.getValue() == position) {
            boolean grayPictureForced = FeatureConfig.isGrayPictureForced();
            fragment = grayPictureForced ? new AutoRefreshMainFragment() : new CategoriesFragment();
            // Analytics
            LinkedHashMap<String, String> atts = new LinkedHashMap<>();
            // The attribute value names the variant: the forced-gray flag maps to new_ui_user,
            // otherwise old_ui_user.
            atts.put("user", grayPictureForced ? "new_ui_user" : "old_ui_user");
            AnalyticsEvents.logOncePerDay("user", atts);
        } else if (FragmentType.MY_ART.getValue() == position) {
            fragment = new MyArtsFragment();
        }
        return fragment;
    }
}
