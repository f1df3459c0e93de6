package com.norsalix.game.colorfy.framework.ads;

import android.os.Looper;
import android.widget.FrameLayout;

import com.ihs.commons.config.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

/**
 * Ads through the SDK's plain stand-in: interstitials report closed, reward ads report watched and
 * rewarded on the main thread, the banner is never ready; AdManager spaces interstitials by the
 * configured intervals after the last interstitial (60 s by default) and after a reward ad.
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private final List<String> results = new ArrayList<>();

    private void interstitial(String call) {
        AdManager.showInterstitial("homepage", call, shown -> results.add(call + "=" + shown));
        ShadowLooper.idleMainLooper();
    }

    private AdManager.RewardCallback rewardCallback(final String call) {
        return (needShow, shown) -> {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            results.add(call + "=" + needShow + "," + shown);
        };
    }

    @Test
    public void adsRunThroughTheStandInWithIntervalGating() throws InterruptedException {
        ConfigManager.set(0, "Application", "AdsConfig", "homepage", "change_pen", "Interstitial_Interval_Second");
        ConfigManager.set(1, "Application", "AdsConfig", "homepage", "change_pen", "Reward_Interval_Second");
        interstitial("enter");
        interstitial("exit"); // within 60 s of the last one
        AdManager.showReward("reward", "tools", rewardCallback("reward"));
        ShadowLooper.idleMainLooper();
        interstitial("change_pen"); // within 1 s of a reward ad
        Thread.sleep(1100);
        interstitial("change_pen");
        assertEquals(Arrays.asList("enter=true", "exit=false", "reward=true,true", "change_pen=false",
                "change_pen=true"), results);

        results.clear();
        AdManager loader = AdManager.create("reward", "unlock");
        loader.loadRewardAd(rewardCallback("loaded"), 5);
        ShadowLooper.idleMainLooper();
        loader.loadRewardAd(rewardCallback("again"), 5); // one load per AdManager
        ShadowLooper.idleMainLooper();
        loader.release();
        assertEquals(Arrays.asList("loaded=true,true"), results);
        AdManager silent = AdManager.create("reward", "unlock");
        silent.loadRewardAd(null, 5); // a release build takes a null callback
        ShadowLooper.idleMainLooper();
        silent.release();

        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        BannerAdController banner = new BannerAdController("banner", container);
        banner.startListening(shown -> results.add("banner=" + shown));
        ShadowLooper.idleMainLooper();
        assertFalse(banner.show());
        assertEquals(0, container.getChildCount());
        banner.destroy();
        assertEquals(1, results.size());
    }
}
