/*
 * Logs a reward-ad show event to Firebase Analytics when analytics is switched on, and maps an ad
 * entrance to a will-show event name.
 */
package com.norsalix.game.colorfy.framework.utils;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ihs.app.framework.AppFramework;
import com.norsalix.game.colorfy.FeatureSwitches;

public class RewardAdAnalytics {

    public static void logRewardAdShow(String rewardRequestName) {
        if (!FeatureSwitches.isAnalyticsEnabled()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("REWARD_REQUEST_NAME", rewardRequestName);
        FirebaseAnalytics.getInstance(AppFramework.getContext()).logEvent("REWARD_AD_SHOW", bundle);
    }

    /**
     * With no action, try_again always maps to WILL_SHOW_UNLOCK_RETRY.
     */
    public static String getWillShowEvent(String entrance) {
        return getWillShowEvent(null, entrance);
    }

    public static String getWillShowEvent(String action, String entrance) {
        // A null entrance throws NullPointerException from the String switch, and an unknown one
        // returns null; for example, action FREE_PICTURE with try_again gives
        // WILL_SHOW_CAROUSEL_RETRY.
        switch (entrance) {
            case "Carousel":
                return "WILL_SHOW_CAROUSEL";
            case "Unlock_Window":
                return "WILL_SHOW_UNLOCK_WINDOW";
            case "try_again":
                if ("FREE_PICTURE".equals(action)) {
                    return "WILL_SHOW_CAROUSEL_RETRY";
                }
                return "WILL_SHOW_UNLOCK_RETRY";
            default:
                return null;
        }
    }
}
