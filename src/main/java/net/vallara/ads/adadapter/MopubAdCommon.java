/*
 * Starts the MoPub SDK once with an app id from ad config, applies GDPR consent once it is ready,
 * and wires bidding adapters for a MoPub banner or interstitial. The SDK starts asynchronously:
 * initialize marks it as starting, and only the SDK's completion listener sets the initialized
 * flag, applies consent and broadcasts a finish event. Consent is pushed on a shared background
 * thread and takes effect only when the SDK reports itself initialized. bindBiddingAdapters
 * creates one child adapter per bidding entry and routes each child's bid result to the parent.
 */
package net.vallara.ads.adadapter;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.ConsentData;
import com.mopub.common.privacy.PersonalInfoManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.vallara.AppCloudConfig;
import net.vallara.ads.adadapter.MopubBannerAdapter.MopubBannerAdapter;
import net.vallara.ads.adadapter.MopubInterstitialAdapter.MopubInterstitialAdapter;
import net.vallara.ads.base.AdRequestInfo;
import net.vallara.ads.base.AdResult;
import net.vallara.ads.base.BaseAdapter;
import net.vallara.ads.base.config.ConfigReader;
import net.vallara.ads.base.trace.ApiTracer;
import net.vallara.ads.common.events.EventBroadcaster;
import net.vallara.ads.common.utils.AdException;
import net.vallara.ads.common.utils.AdLog;
import net.vallara.ads.common.utils.MapUtils;
import net.vallara.ads.common.utils.TaskDispatcher;

public class MopubAdCommon {

    private static volatile boolean initialized = false;
    /**
     * True from the moment initializeSdk is called until the listener fires, so calls queued in
     * that window do not start the SDK a second time.
     */
    private static volatile boolean initializing = false;

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * finish can run before the SDK has finished starting; the "MOPUB_INITIALIZESDK_FINISH"
     * broadcast from the listener is what marks readiness.
     */
    public static synchronized void initialize(final Application application, final Runnable finish, Handler handler) {
        if (initialized) {
            if (finish != null) {
                finish.run();
            }
            return;
        }
        // The app id is resolved on the caller's thread, trying native, banner, then interstitial;
        // with none, finish runs at once, neither flag changes and nothing is started.
        String appId = ConfigReader.getString("", "adAdapter", "mopubnative", "appid");
        if (TextUtils.isEmpty(appId)) {
            appId = ConfigReader.getString("", "adAdapter", "mopubbanner", "appid");
        }
        if (TextUtils.isEmpty(appId)) {
            appId = ConfigReader.getString("", "adAdapter", "mopubinterstitial", "appid");
        }
        if (TextUtils.isEmpty(appId)) {
            if (finish != null) {
                finish.run();
            }
            return;
        }

        final String accountId = appId;

        final SdkInitializationListener sdkInitializationListener = new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                // Consent is applied here because setGdprConsent does nothing until
                // MoPub.isSdkInitialized() is true.
                setGdprConsent(AppCloudConfig.getInstance().isGdprConsentGranted());
                initialized = true;
                initializing = false;
                EventBroadcaster.broadcast("net.vallara.ads.adadapter.MOPUB_INITIALIZESDK_FINISH");
            }
        };

        final Handler callbackHandler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!initialized && !initializing) {
                        AdLog.debug("MopubAdCommon", "initialize");
                        String token = ApiTracer.begin("adapter_init", "vendor", "MOPUB");

                        try {
                            SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(accountId).build();
                            MoPub.initializeSdk(application.getApplicationContext(), sdkConfiguration, sdkInitializationListener);
                        } finally {
                            ApiTracer.end(token);
                        }
                        // Set only after initializeSdk returns, so if it throws both flags stay
                        // false and a later call retries.
                        initializing = true;

                    }
                } catch (Throwable t) {
                    AdLog.error("MopubAdCommon", "init exception:  " + Log.getStackTraceString(t));
                } finally {
                    if (finish != null) {
                        // finish is posted right after the start request, not after the listener,
                        // and is posted even when the start threw.
                        callbackHandler.post(finish);
                    }
                }


            }
        });
    }

    /**
     * baseAdapter must be a MopubInterstitialAdapter, or else it is cast to MopubBannerAdapter;
     * the request must have at least one id, and each bidding entry needs a mutable "ids" list.
     */
    public static void bindBiddingAdapters(Context context, AdRequestInfo adRequestInfo, final BaseAdapter baseAdapter) {
        List<BaseAdapter> adapters = new ArrayList<>();
        List<Map<String, Object>> mBiddingIds = MapUtils.getList(adRequestInfo.getVendorConfig(), "biddingIds");
        if (mBiddingIds != null && mBiddingIds.size() > 0) {
            for (int i = 0; i < mBiddingIds.size(); i++) {
                Map<String, Object> idMap = mBiddingIds.get(i);
                // Entries from the vendor config are edited directly rather than copied.
                idMap.put("biddingIds", "MOPUB");
                List<String> idList = (List<String>) idMap.get("ids");
                // The contains check keeps repeated calls from adding the same id twice, for
                // example ids ["a"] with request id "b" becomes ["a","b"] on the first call and
                // stays that way on the next.
                if (!idList.contains(adRequestInfo.getIds()[0])) {
                    idList.add(adRequestInfo.getIds()[0]);
                }
                AdRequestInfo requestInfo = AdRequestInfo.create(idMap, adRequestInfo.getAdType(), adRequestInfo.getPlacementName());
                requestInfo.setExtras(adRequestInfo.getExtras());
                BaseAdapter adapter = BaseAdapter.create(context, requestInfo);
                if (adapter != null) {
                    adapter.setBidCallback(new BaseAdapter.BidCallback() {
                        @Override
                        public void onResult(BaseAdapter mediationBaseAdapter, List<AdResult> ecpmAdResults, AdException adError) {
                            // Success needs a result list and no error; otherwise the parent's
                            // onBidFailed gets adError, which can be null when only the list was
                            // missing.
                            if (ecpmAdResults != null && adError == null) {
                                if (baseAdapter instanceof MopubInterstitialAdapter) {
                                    ((MopubInterstitialAdapter) baseAdapter).onBidAdsLoaded(ecpmAdResults);
                                } else {
                                    ((MopubBannerAdapter) baseAdapter).onBidAdsLoaded(ecpmAdResults);
                                }

                            } else {
                                if (baseAdapter instanceof MopubInterstitialAdapter) {
                                    ((MopubInterstitialAdapter) baseAdapter).onBidFailed(adError);
                                } else {
                                    ((MopubBannerAdapter) baseAdapter).onBidFailed(adError);
                                }
                            }
                        }
                    });
                    adapters.add(adapter);
                } else {
                    // Adapters that fail to build are logged and left out, and the parent still
                    // gets the list, which is empty if none were built.
                    AdLog.info("MopubAdCommon", requestInfo.getVendorName() + " create failed!");
                }
            }
        }
        if (baseAdapter instanceof MopubInterstitialAdapter) {
            ((MopubInterstitialAdapter) baseAdapter).setBidAdapters(adapters);
            AdLog.info("MopubAdCommon", "hasBidVendorAdapter: " + ((MopubInterstitialAdapter) baseAdapter).hasBidVendorAdapter());
        } else {
            ((MopubBannerAdapter) baseAdapter).setBidAdapters(adapters);
            AdLog.info("MopubAdCommon", "hasBidVendorAdapter: " + ((MopubBannerAdapter) baseAdapter).hasBidVendorAdapter());
        }
    }

    /**
     * Posts to the shared background handler and returns; grant or revoke is decided from the
     * config's consent state, with 1 granting and any other value revoking, and is sent only when
     * the SDK is initialized and reports that GDPR applies.
     */
    public static synchronized void setGdprConsent(final boolean consent) {
        //生效需要在mopub初始化完成后
        TaskDispatcher.getInstance().getBackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                if (MoPub.isSdkInitialized()) {
                    PersonalInfoManager manager = MoPub.getPersonalInformationManager();
                    if (manager != null) {
                        // gdprApplies() returns a Boolean that may be null, so it is checked
                        // before unboxing; null is treated as not applying.
                        if (manager.gdprApplies() != null && manager.gdprApplies()) {
                            String token = ApiTracer.begin("adapter_init_gdpr", "vendor", "MOPUB");
                            try {
                                if (AppCloudConfig.getInstance().getGdprConsentState() == 1){
                                    manager.grantConsent();
                                } else {
                                    manager.revokeConsent();
                                }
                            } finally {
                                ApiTracer.end(token);
                            }
                            if (AppCloudConfig.getInstance().getGdprConsentState() == 1){
                                manager.grantConsent();
                            } else {
                                manager.revokeConsent();
                            }
                        }
                        // The consent data and privacy links are logged whenever the manager
                        // exists, whether or not GDPR applies.
                        ConsentData consentData = manager.getConsentData();
                        AdLog.debug("MopubAdCommon", "Mopub is collect " + MoPub.canCollectPersonalInformation());
                        AdLog.debug("MopubAdCommon", consentData.getCurrentPrivacyPolicyLink());
                        AdLog.debug("MopubAdCommon", consentData.getCurrentVendorListLink());
                    } else {
                        AdLog.debug("MopubAdCommon", "PersonalInfoManager is empty");
                    }
                } else {
                    AdLog.debug("MopubAdCommon", "Mopub is not initialized!!!");
                }
            }
        });


    }
}
