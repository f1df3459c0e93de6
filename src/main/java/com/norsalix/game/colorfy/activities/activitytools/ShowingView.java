/*
 * Keeps the screen currently showing in one static field and logs analytics when it changes to a
 * known screen. It logs a homepage event for HOME and AUTO_REFRESH, an enter_page_num event with a
 * source for the home and my-art screens, and a page_show event naming the screen when the ES
 * feature switch is on.
 */
package com.norsalix.game.colorfy.activities.activitytools;

import android.text.TextUtils;

import com.ihs.app.analytics.AnalyticsTracker;
import com.norsalix.game.colorfy.FeatureSwitches;
import com.norsalix.game.colorfy.framework.ads.EventLogger;
import com.norsalix.game.colorfy.framework.autopilot.AutopilotHelper;
import com.norsalix.game.colorfy.framework.autopilot.FeatureConfig;
import com.norsalix.game.colorfy.framework.autopilot.TopicIds;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks the view currently being shown and logs page events when it changes.
 **/

public class ShowingView {
    public static void setCurrentShowingView(ShowingViewEnum showingView) {
        // A repeat of the same screen logs nothing. UN_KNOW is stored but logs nothing, so going
        // from HOME to UN_KNOW and back to HOME logs HOME again.
        if (mCurrentShowingView == showingView) {
            return;
        }
        mCurrentShowingView = showingView;
        if (showingView == ShowingViewEnum.UN_KNOW) {
            return;
        }

        if (showingView == ShowingViewEnum.HOME || showingView == ShowingViewEnum.AUTO_REFRESH) {
            AutopilotHelper.logAppEvent(TopicIds.enterHomepageEvent);
        }

        String pageSource = "";
        Map<String, String> enterPageNumMap = new HashMap<>();
        if (showingView == ShowingViewEnum.HOME) {
            pageSource = "homepage_old_ui";
        } else if (showingView == ShowingViewEnum.AUTO_REFRESH) {
            pageSource = "homepage_new_ui";
        } else if (showingView == ShowingViewEnum.MY_ART) {
            // MY_ART reports the new-UI source only while the gray-picture feature is forced on.
            if (FeatureConfig.isGrayPictureForced()) {
                pageSource = "myart_new_ui";
            } else {
                pageSource = "myart_old_ui";
            }
        }

        // Only HOME, AUTO_REFRESH and MY_ART set a source, so every other screen skips
        // enter_page_num.
        if (!TextUtils.isEmpty(pageSource)) {
            enterPageNumMap.put("source", pageSource);
            AnalyticsTracker.logEvent("enter_page_num", enterPageNumMap);
        }

        if (FeatureSwitches.isEsEnabled()) {
            Map<String, String> p = new HashMap<>();
            // Sends the enum constant's name, for example "MY_ART".
            p.put("ui", mCurrentShowingView.toString());
            EventLogger.logEvent("page_show", p);
        }
    }

    public enum ShowingViewEnum {
        UN_KNOW,
        SPLASH,
        HOME,
        AUTO_REFRESH,
        CATEGORY_ALL_PIC,
        MY_ART,
        DRAWING,
        COMPLETE,
        SHARE,
        SESSION_END
    }

    /**
     * Starts as UN_KNOW, so the first call with any other screen always logs. The field is static
     * and shared by every caller in the process.
     */
    private static ShowingViewEnum mCurrentShowingView = ShowingViewEnum.UN_KNOW;
}
