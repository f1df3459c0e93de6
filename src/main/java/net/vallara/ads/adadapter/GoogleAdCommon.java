/*
 * Starts Google Mobile Ads once with an app id read from ad config, keeps the app-wide mute state,
 * and wires bidding adapters for a DFP banner or interstitial. initialize does the SDK work on the
 * supplied handler's thread, posts finish back to the caller's thread, and sets a volatile flag
 * that isInitialized and setMuted read. On Huawei devices without GDPR consent the SDK is skipped
 * and reported ready. bindBiddingAdapters builds one child adapter per bidding entry and routes
 * each child's bid result back to the parent adapter.
 */
package net.vallara.ads.adadapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.vallara.AppCloudConfig;
import net.vallara.ads.adadapter.DfpBannerAdapter.DfpBannerAdapter;
import net.vallara.ads.adadapter.DfpInterstitialAdapter.DfpInterstitialAdapter;
import net.vallara.ads.base.AdRequestInfo;
import net.vallara.ads.base.AdResult;
import net.vallara.ads.base.BaseAdapter;
import net.vallara.ads.base.config.ConfigReader;
import net.vallara.ads.base.trace.ApiTracer;
import net.vallara.ads.common.utils.AdException;
import net.vallara.ads.common.utils.AdLog;
import net.vallara.ads.common.utils.MapUtils;

public class GoogleAdCommon {
    private static volatile boolean initialized = false;
    /**
     * Starts true, so the first successful start sets app volume to 0 unless setMuted(false) was
     * called before it.
     */
    private static volatile boolean muted = true;
    /**
     * && binds tighter than ||, so this is true when the brand is Huawei, or when the brand is not
     * Google and the manufacturer is Huawei.
     */
    public static final boolean isHuawei = "Huawei".equalsIgnoreCase(Build.BRAND) || !"Google".equalsIgnoreCase(Build.BRAND) && "Huawei".equalsIgnoreCase(Build.MANUFACTURER);

    public static synchronized boolean isInitialized() {
        // On Huawei devices without GDPR consent the SDK is never started, so it counts as ready
        if (!AppCloudConfig.getInstance().isGdprConsentGranted() && isHuawei){
            return true;
        }
        return initialized;
    }


    public static synchronized void initialize(final Application application, final Runnable finish, Handler handler) {
        // Work is queued only when not yet initialized and the device is not
        // Huawei-without-consent; in every other case finish runs synchronously on the caller's
        // thread.
        if (!initialized && (AppCloudConfig.getInstance().isGdprConsentGranted() || !isHuawei)) {
            // Bound to the calling thread's Looper so finish comes back on the thread that called
            // initialize.
            final Handler callbackHandler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Rechecked because calls queued before the first run completes would
                    // otherwise start the SDK again.
                    if (initialized) {
                        if (finish != null) {
                            callbackHandler.post(finish);
                        }
                        return;
                    }
                    // Takes the first non-empty app id in the order native, banner, interstitial,
                    // rewarded video.
                    String appid = ConfigReader.getString("", "adAdapter", "admobnative", "appid");
                    if (TextUtils.isEmpty(appid)) {
                        appid = ConfigReader.getString("", "adAdapter", "admobbanner", "appid");
                    }
                    if (TextUtils.isEmpty((appid))) {
                        appid = ConfigReader.getString("", "adAdapter", "admobinterstitial", "appid");
                    }
                    if (TextUtils.isEmpty((appid))) {
                        appid = ConfigReader.getString("", "adAdapter", "admobrewardedvideo", "appid");
                    }
                    if (!TextUtils.isEmpty((appid))) {
                        try {
                            AdLog.debug("GoogleAdCommon", "MobileAds initialize");
                            long start = System.currentTimeMillis();
                            String token = ApiTracer.begin("adapter_init", "vendor", "GOOGLE");
                            try {
                                MobileAds.initialize(application.getApplicationContext(), appid);
                            } finally {
                                ApiTracer.end(token);
                            }
                            long end = System.currentTimeMillis();
                            AdLog.debug("GoogleAdCommon", "initialize use time:" + (end - start));
                            // Set only after MobileAds.initialize returns; if it throws, the flag
                            // stays false and a later call retries.
                            initialized = true;
                            // Applies the mute state left by any setMuted call made before the SDK
                            // was started.
                            MobileAds.setAppMuted(muted);
                            MobileAds.setAppVolume(muted ? 0f : 1f);
                        } catch (Throwable t) {
                            AdLog.error("GoogleAdCommon", "init exception:  " + Log.getStackTraceString(t));
                        }
                    } else {
                        // With no app id configured anywhere the SDK is not started, but the flag
                        // is still set so later calls finish at once.
                        initialized = true;
                    }
                    if (finish != null) {
                        callbackHandler.post(finish);
                    }
                }
            });
        } else {
            if (finish != null) {
                finish.run();
            }
        }
    }

    /**
     * baseAdapter must be a DfpInterstitialAdapter, or else it is cast to DfpBannerAdapter, so any
     * other type throws ClassCastException; the request must have at least one id. With no bidding
     * entries an empty list is still handed to the parent.
     */
    public static void bindBiddingAdapters(Context context, AdRequestInfo adRequestInfo, final BaseAdapter baseAdapter) {
        List<BaseAdapter> adapters = new ArrayList<>();
        List<Map<String, Object>> mBiddingIds = MapUtils.getList(adRequestInfo.getVendorConfig(), "biddingIds");
        if (mBiddingIds != null && mBiddingIds.size() > 0) {
            for (int i = 0; i < mBiddingIds.size(); i++) {
                // Each entry map comes from the vendor config and is edited directly: it is tagged
                // "DFP" and the request's first id is appended to its "ids" list, which must exist
                // and accept additions.
                Map<String, Object> idMap = mBiddingIds.get(i);
                idMap.put("biddingIds", "DFP");
                List<String> idList = (List<String>) idMap.get("ids");
                idList.add(adRequestInfo.getIds()[0]);
                AdRequestInfo requestInfo = AdRequestInfo.create(idMap, adRequestInfo.getAdType(), adRequestInfo.getPlacementName());
                requestInfo.setExtras(adRequestInfo.getExtras());
                BaseAdapter adapter = BaseAdapter.create(context, requestInfo);
                if (adapter != null) {
                    adapter.setBidCallback(new BaseAdapter.BidCallback() {
                        @Override
                        public void onResult(BaseAdapter bidAdapter, List<AdResult> ecpmAdResults, AdException adError) {
                            // Success needs both a result list and no error; a null list with a
                            // null error reaches onBidFailed with null.
                            if (ecpmAdResults != null && adError == null) {
                                if (baseAdapter instanceof DfpInterstitialAdapter) {
                                    ((DfpInterstitialAdapter) baseAdapter).onBidAdsLoaded(ecpmAdResults);
                                } else {
                                    ((DfpBannerAdapter) baseAdapter).onBidAdsLoaded(ecpmAdResults);
                                }

                            } else {
                                if (baseAdapter instanceof DfpInterstitialAdapter) {
                                    ((DfpInterstitialAdapter) baseAdapter).onBidFailed(adError);
                                } else {
                                    ((DfpBannerAdapter) baseAdapter).onBidFailed(adError);
                                }
                            }
                        }
                    });
                    adapters.add(adapter);
                } else {
                    AdLog.info("GoogleAdCommon", requestInfo.getVendorName() + " create failed!");
                }
            }
        }
        if (baseAdapter instanceof DfpInterstitialAdapter) {
            ((DfpInterstitialAdapter) baseAdapter).setBidAdapters(adapters);
            AdLog.info("GoogleAdCommon", "hasBidVendorAdapter: " + ((DfpInterstitialAdapter) baseAdapter).hasBidVendorAdapter());
        } else {
            ((DfpBannerAdapter) baseAdapter).setBidAdapters(adapters);
            AdLog.info("GoogleAdCommon", "hasBidVendorAdapter: " + ((DfpBannerAdapter) baseAdapter).hasBidVendorAdapter());
        }
    }

    /**
     * The stored value is always updated, but the SDK is told only when isInitialized reports true
     * and the value actually changes; otherwise initialize applies it later.
     */
    public static synchronized void setMuted(boolean isMuted) {
        if (isInitialized()) {
            if (muted != isMuted) {
                AdLog.debug("GoogleAdCommon", "is muted"+isMuted);
                MobileAds.setAppVolume(isMuted ? 0f : 1f);
                MobileAds.setAppMuted(isMuted);
            }
        }
        muted = isMuted;
    }
}
