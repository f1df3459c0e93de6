/*
 * Shows full-screen interstitial and rewarded ads from the net.vallara ad library, reports each
 * step to analytics, and hands the outcome to a caller's callback. The static showInterstitial and
 * showReward fetch one ad for a placement, attach a listener built by createInterstitialListener
 * or createRewardListener, and call the ad; the listener later reports the result. Instances from
 * create keep a placement and call name for loadRewardAd, which loads a rewarded ad before using
 * it. Shared static state links the paths: the listeners write lastInterstitialTime and
 * lastRewardTime, which gate the next showInterstitial, and activeRewardListener lets
 * onAudienceNetworkClosed end the latest reward listener.
 */
package com.norsalix.game.colorfy.framework.ads;

import android.app.Activity;

import com.ihs.commons.log.ReportLogger;
import com.norsalix.game.colorfy.framework.autopilot.AutopilotHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.vallara.ads.base.j;
import net.vallara.ads.base.m;

/**
 * Ads Manager: Interstitial / Reward
 */
public class AdManager {
    /**
     * Both come only from create, and only loadRewardAd reads them; callName is logged and passed
     * as the listener's source.
     */
    String placementId, callName;
    net.vallara.ads.c.a_2 rewardAd;
    net.vallara.ads.interstitialad.a_2 interstitialAd;
    /**
     * Epoch milliseconds shared by every instance and both show paths; both start at 0, so the
     * first showInterstitial always passes its interval check.
     */
    static double lastInterstitialTime;
    static double lastRewardTime;
    /**
     * Only the most recent listener from createRewardListener is kept, and each call overwrites
     * it.
     */
    private static m.a_2 activeRewardListener;
    /**
     * Stands in for a null reward callback.
     */
    private static final RewardCallback NO_OP_REWARD_CALLBACK = new RewardCallback() {
        @Override
        public void onRewardResult(boolean needShow, boolean shown) {
        }
    };

    private AdManager(String placementId, String callName) {
        this.placementId = placementId;
        this.callName = callName;
    }

    public static AdManager create(String placementId, String callName) {
        return new AdManager(placementId, callName);
    }

    /**
     * Picks whichever of the three fixed names gives the largest value from interstitialad.b.a and
     * skips names that throw. Because top starts at 0, a name needs a value above 0 to win, and a
     * tie keeps the earlier name. With values 0.2, 0.5 and 0.5 the result is "Splash"; if all are
     * 0 or fail, the given default comes back.
     */
    private static String choosePlacement(String defaultPlacement) {
        float top = 0;
        String[] placements = {"homepage", "Splash", "Enter"};
        for (String p : placements) {
            try {
                float v = net.vallara.ads.interstitialad.b.a(p);
                if (v > top) {
                    top = v;
                    defaultPlacement = p;
                }
            } catch (Exception ignored) {

            }
        }
        return defaultPlacement;
    }

    /**
     * a() logs the show event with the source and the ad's id. a(exception) reports false and c()
     * reports true, and each then calls T_() on the ad.
     */
    public static j.a_2 createInterstitialListener(final InterstitialCallback callback, final j ad, final String source) {
        return new j.a_2() {
            @Override
            public void a() {
                Map<String, String> paras = new HashMap<>();
                paras.put("Source", source);
                paras.put("Interstitial_id", ad.v().s());
                EventLogger.logEvent("Fullscreen_ad_did_show", paras);
                AutopilotHelper.logAppEvent("ad_fullscreen_impression");
            }

            @Override
            public void b() {

            }

            @Override
            public void a(net.vallara.ads.common.i.c adException) {
                callback.onInterstitialResult(false);
                ad.T_();
            }

            @Override
            public void c() {
                // The timestamp is taken at this callback, not when the ad is requested, so the
                // interstitial interval counts from here.
                lastInterstitialTime = System.currentTimeMillis();
                callback.onInterstitialResult(true);
                ad.T_();
            }
        };
    }

    public static m.a_2 createRewardListener(final RewardCallback callback, final m ad, final String source) {

        activeRewardListener = new m.a_2() {
            // rewarded becomes true in a(int) and is sent as the second value when b() runs, so
            // b() before any a(int) reports (true, false).
            boolean rewarded = false;
            boolean resultSent = false;

            @Override
            public void a() {
            }

            @Override
            public void a(int i) {
                rewarded = true;
                Map<String, String> paras = new HashMap<>();
                paras.put("reward", source);
                com.ihs.app.analytics.AnalyticsTracker.logEvent("CGReward", paras);
            }

            @Override
            public void b() {
                // resultSent makes b() deliver at most once, whether it is reached from the ad or
                // from onAudienceNetworkClosed; the error path a(exception) neither checks nor
                // sets it.
                if (!resultSent) {
                    callback.onRewardResult(true, rewarded);

                    ad.T_();

                    lastRewardTime = System.currentTimeMillis();
                    resultSent = true;
                }
            }

            @Override
            public void c() {
                AutopilotHelper.logAppEvent("ad_reward_impression");
            }

            @Override
            public void a(net.vallara.ads.common.i.c adException) {
                callback.onRewardResult(false, false);
                ad.T_();
            }
        };
        return activeRewardListener;
    }

    /**
     * Acts only when the activity's class name equals that exact string. It then runs b() on the
     * stored listener and clears the field, so a second call does nothing.
     */
    public static void onAudienceNetworkClosed(Activity activity){
        if(activity.getComponentName().getClassName().equals("com.facebook.ads.AudienceNetworkActivity")){
            if (activeRewardListener != null) {
                activeRewardListener.b();
                activeRewardListener = null;
            }
        }
    }

    public static void showInterstitial(String placement, String call, InterstitialCallback callback) {
        if (callback == null) {
            callback = new InterstitialCallback() {
                @Override
                public void onInterstitialResult(boolean shown) {
                }
            };
        }
        // Null placement or call fails at once, before any event is logged or any interval is
        // read.
        if (placement == null || call == null) {
            callback.onInterstitialResult(false);
            return;
        }

        Map<String, String> paras = new HashMap<>();

        paras.put("call", call);
        com.ihs.app.analytics.AnalyticsTracker.logEvent("CGInterstitial", paras);

        float interstitialInterval = com.ihs.commons.config.ConfigManager.getInt(60, "Application", "AdsConfig", placement, call, "Interstitial_Interval_Second");
        float rewardInterval = com.ihs.commons.config.ConfigManager.getInt(3, "Application", "AdsConfig", placement, call, "Reward_Interval_Second");
        // Both gaps must be strictly greater than their intervals. With intervals of 60 and 3, an
        // interstitial closed 45 s ago gives 45 > 60, which is false, so the callback gets false.
        // At 61 s, with a reward closed 10 s ago (10 > 3), the ad request goes ahead.
        if ((System.currentTimeMillis() - lastInterstitialTime) / 1000.0 > interstitialInterval &&
                (System.currentTimeMillis() - lastRewardTime) / 1000.0 > rewardInterval) {
            Map<String, String> paras2 = new HashMap<>();
            paras2.put("willShow", call);
            com.ihs.app.analytics.AnalyticsTracker.logEvent("CGInterstitial", paras2);
            AutopilotHelper.logAppEvent("ad_fullscreen_will_show");
            String newPlacement = choosePlacement(placement);
            // Requests ads for the chosen placement with a count of 1 and uses only the first; a
            // null or empty list reports false.
            List<j> ads = net.vallara.ads.interstitialad.b.a(newPlacement, 1);
            net.vallara.ads.interstitialad.b.a(1, "Splash");
            if (ads != null && ads.size() != 0) {
                j ad = ads.get(0);
                ad.a(createInterstitialListener(callback, ad, call));
                ad.j();
                // didShow is logged right after j(), before the listener reports any outcome.
                Map<String, String> paras3 = new HashMap<>();
                paras3.put("didShow", call);
                com.ihs.app.analytics.AnalyticsTracker.logEvent("CGInterstitial", paras3);
            } else {
                callback.onInterstitialResult(false);
            }
        } else {
            callback.onInterstitialResult(false);
        }
    }

    /**
     * Unlike showInterstitial, this has no interval check, but its listener's b() sets
     * lastRewardTime, which delays the next interstitial.
     */
    public static void showReward(String placement, String call, RewardCallback callback) {
        if (callback == null) {
            callback = NO_OP_REWARD_CALLBACK;
            // When ReportLogger.isEnabled() is true, a null callback fails fast with AssertionError; otherwise the
            // no-op stands in.
            if (ReportLogger.isEnabled()) {
                throw new AssertionError("Reward listener can't be null");
            }
        }
        if (placement == null || call == null) {
            callback.onRewardResult(false, false);
            return;
        }
        Map<String, String> paras = new HashMap<>();
        paras.put("willShow", call);
        com.ihs.app.analytics.AnalyticsTracker.logEvent("CGReward", paras);

        List<m> ads = net.vallara.ads.c.b.a(placement, 1);
        if (ads != null && ads.size() != 0) {
            m ad = ads.get(0);
            ad.a(createRewardListener(callback, ad, call));
            ad.l();
            Map<String, String> paras3 = new HashMap<>();
            paras3.put("didShow", call);
            com.ihs.app.analytics.AnalyticsTracker.logEvent("CGReward", paras3);
        } else {
            callback.onRewardResult(false, false);
        }

    }

    /**
     * Calls c() on whichever loader fields are set. rewardAd stays non-null afterwards, so later
     * loadRewardAd calls on this instance return early.
     */
    public void release() {
        if (interstitialAd != null)
            interstitialAd.c();
        if (rewardAd != null)
            rewardAd.c();
    }

    /**
     * Returns at once if this instance already made a loader, so each instance loads at most once.
     * A null callback throws when ReportLogger.isEnabled(); otherwise the no-op is used for the
     * reward listener.
     */
    public void loadRewardAd(RewardCallback callback, int waitSec) {
        if (rewardAd != null)
            return;
        if (callback == null) {
            if (ReportLogger.isEnabled()) {
                throw new AssertionError("Reward listener can't be null");
            }
        }
        final RewardCallback rewardCallback = callback != null ? callback : NO_OP_REWARD_CALLBACK;

        Map<String, String> paras = new HashMap<>();
        paras.put("willShow", callName);
        com.ihs.app.analytics.AnalyticsTracker.logEvent("CGReward", paras);

        rewardAd = net.vallara.ads.c.b.a(placementId);
        rewardAd.a(waitSec);
        rewardAd.a(1, new net.vallara.ads.c.a_2.a_3() {
            boolean succeeded = false;

            @Override
            public void a(net.vallara.ads.c.a_2 rewardLoader, List<m> ads) {
                if (ads != null && ads.size() > 0) {

                    m ad = ads.get(0);

                    ad.l();
                    Map<String, String> paras = new HashMap<>();
                    paras.put("didShow", callName);
                    com.ihs.app.analytics.AnalyticsTracker.logEvent("CGReward", paras);

                    ad.a(createRewardListener(rewardCallback, ad, callName));
                }
            }

            @Override
            public void a(net.vallara.ads.c.a_2 rewardLoader, net.vallara.ads.common.i.c adException) {
                // A failure reaches the caller only when an exception object is present and the
                // original callback was non-null; the no-op substitute is not used here.
                if (!succeeded) {
                    if (adException != null && callback != null) {
                        callback.onRewardResult(false, false);
                    }
                }
            }
        });
    }

    /**
     * shown is true only from the interstitial listener's c(); every other path reports false.
     */
    public interface InterstitialCallback {
        void onInterstitialResult(boolean shown);
    }

    /**
     * needShow is true only from the reward listener's b(). The (false, false) pair comes from
     * null arguments, no ad, or an error callback. shown says whether a(int) ran before b().
     */
    public interface RewardCallback {
        void onRewardResult(boolean needShow, boolean shown);
    }
}
