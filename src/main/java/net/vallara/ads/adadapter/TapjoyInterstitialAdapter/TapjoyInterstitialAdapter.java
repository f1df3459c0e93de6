/*
 * Adapts a Tapjoy placement to the shared interstitial adapter base. onLoad checks requirements
 * and the first placement ID, gets a TJPlacement bound to the shared listener, and asks it for
 * content. The listener turns the SDK's request, ready, show, dismiss and click callbacks into the
 * base class's load-failed or loaded notifications, or into events on the wrapped content. The
 * static initializeSDK is a separate path: it checks that the SDK class is present, reads the app
 * key from config and connects once, running the callback on every exit path. onLoad sets
 * requestToken and placement, and the listener reads both.
 */
package net.vallara.ads.adadapter.TapjoyInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.c.l;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.ArrayList;
import java.util.Hashtable;

import net.vallara.ads.base.AcbInterstitialAdapter;
import net.vallara.ads.base.AdError;
import net.vallara.ads.base.RequirementChecker;
import net.vallara.ads.base.VendorConfig;
import net.vallara.ads.base.config.AdConfig;
import net.vallara.ads.base.trace.AsyncTracker;
import net.vallara.ads.common.utils.AdLog;
import net.vallara.ads.common.utils.AppContextHolder;

public class TapjoyInterstitialAdapter extends AcbInterstitialAdapter {

    /**
     * Holds the last loaded content so that show, dismiss and click callbacks can be forwarded to
     * it; it stays null until onContentReady succeeds, and those callbacks forward nothing while
     * it is null.
     */
    private TapjoyInterstitialContent content;

    /**
     * Tracker token begun in onLoad and ended by whichever listener callback finishes the request:
     * request success with no content, request failure, or content ready.
     */
    private String requestToken;

    /**
     * Set in onLoad, then handed to the content and cleared in onContentReady, so a repeated ready
     * callback reports a failure instead of wrapping the same placement twice.
     */
    private TJPlacement placement;

    public TapjoyInterstitialAdapter(Context context, VendorConfig placementConfig) {
        super(context, placementConfig);
    }

    private TJPlacementListener placementListener = new TJPlacementListener() {
        @Override
        public void onRequestSuccess(TJPlacement tjPlacement) {
            AdLog.debug("TapjoyInterstitialAdapter", "Tapjoy Request Success，tjPlacement ：" + tjPlacement.getName());
            AdLog.debug("TapjoyInterstitialAdapter", "Tapjoy Request Success，contentAvailable ：" + tjPlacement.isContentAvailable());
            // With content available nothing happens here; the tracker is left open for
            // onContentReady, which ends it and reports the load.
            if (!tjPlacement.isContentAvailable()) {
                AsyncTracker.end(requestToken);
                notifyLoadFailed(AdError.create("Tapjoy Interstitial", "Tapjoy placement isContentAvailable : " + tjPlacement.isContentAvailable()));
            }
        }

        @Override
        public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
            AsyncTracker.end(requestToken);
            notifyLoadFailed(AdError.create("Tapjoy Interstitial", tjError.message));
        }

        @Override
        public void onContentReady(TJPlacement tjPlacement) {
            AsyncTracker.end(requestToken);
            AdLog.debug("TapjoyInterstitialAdapter", "Tapjoy Request Ready，tjPlacement ：" + tjPlacement.getName());
            // A null field means the placement was already handed over, or onLoad never set it.
            if (placement == null || !tjPlacement.isContentAvailable()) {
                notifyLoadFailed(AdError.create("Tapjoy Interstitial", "Tapjoy placement failed!"));
                return;
            }
            // Wraps the adapter's own placement field, not the callback argument.
            content = new TapjoyInterstitialContent(vendorConfig, placement);
            ArrayList contents = new ArrayList<>();
            contents.add(content);
            placement = null;
            notifyLoaded(contents);
        }

        @Override
        public void onContentShow(TJPlacement tjPlacement) {
            if (content != null) {
                content.notifyShown();
            }
        }

        @Override
        public void onContentDismiss(TJPlacement tjPlacement) {
            if (content != null) {
                content.notifyDismissed();
            }
        }

        @Override
        public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {
        }

        @Override
        public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {

        }

        @Override
        public void onClick(TJPlacement tjPlacement) {
            if (content != null) {
                content.notifyClicked();
            }
        }
    };

    @Override
    public void applyCachePolicy() {
        vendorConfig.setCachePolicy(86400, 0, 5, 0);
    }

    @Override
    public void release() {
        super.release();
    }

    public static void setGdprConsent(boolean consent) {
        // The tracker span is closed in finally, so it ends even if the SDK call throws.
        String asyncToken = AsyncTracker.begin("adapter_init_gdpr", "vendor", "TAPJOY");
        try {
            Tapjoy.subjectToGDPR(consent);
        } finally {
            AsyncTracker.end(asyncToken);
        }
    }

    public static boolean initSDK(Context context) {
        // Touching the Tapjoy class throws an Error such as NoClassDefFoundError when the SDK is
        // absent, which is caught and reported as false.
        try {
            //Check whether tapjoy SDK exists
            Tapjoy.class.getSimpleName();
        } catch (Error e) {
            try {
                // Anything thrown while reporting the error is swallowed, so the check still
                // returns false.
                l.e().a(e);
            } catch (Throwable ignored) {
            }
            return false;
        }
        // Also fails below API level 14 (ICE_CREAM_SANDWICH).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // check the version of Android
            AdLog.info("TapjoyInterstitialAdapter", "Failed to init Tapjoy Interstitial SDK, Android must be GINGERBREAD or later.");
            return false;
        }
        return true;
    }

    public static void initializeSDK(Application application, final Runnable callback) {
        // The callback runs on each early return as well as after connect succeeds or fails, so a
        // caller waiting on it always continues.
        if (!initSDK(application)) {
            if (callback != null) {
                callback.run();
            }
            return;
        }

        // The key is read from the config path adAdapter / tapjoyinterstitial / appkey.
        String appKey = AdConfig.getString("", new String[]{"adAdapter", "tapjoyinterstitial", "appkey"});
        // With no configured app key, initialization stops and nothing is connected.
        if (TextUtils.isEmpty(appKey)) {
            if (callback != null) {
                callback.run();
            }
            return;
        }

        // Skips a second connect when the SDK is already connected, for example by the
        // rewarded-video adapter's initializeSDK.
        if (Tapjoy.isConnected()) {
            if (callback != null) {
                callback.run();
            }
            return;
        }

        //Initialization parameters
        Hashtable<String, Object> connectFlags = new Hashtable<>();
        connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "false");

        // Final so that both connect callbacks can end the same tracker span.
        final String asyncToken = AsyncTracker.begin("adapter_init_async", "vendor", "TAPJOY");
        Tapjoy.connect(application, appKey, connectFlags, new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                AsyncTracker.end(asyncToken);
                AdLog.info("TapjoyInterstitialAdapter", "Tapjoy onConnect Success");
                if (callback != null) {
                    callback.run();
                }
            }

            @Override
            public void onConnectFailure() {
                AsyncTracker.end(asyncToken);
                AdLog.info("TapjoyInterstitialAdapter", "Tapjoy onConnect Failed");
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }

    @Override
    public void onLoad() {

        // An unmet requirement fails the load with code 14 before any SDK call is made.
        if (!RequirementChecker.isSatisfied(AppContextHolder.getContext(), vendorConfig.getRequirements())) {
            notifyLoadFailed(AdError.create(14));
            return;
        }
        try {
            // Only the first placement ID is used; an empty array fails with code 15.
            if (vendorConfig.getPlacementIds().length <= 0) {
                AdLog.error("Tapjoy Interstitial Adapter onLoad() must have plamentId");
                notifyLoadFailed(AdError.create(15));
                return;
            }
            AdLog.debug("TapjoyInterstitialAdapter", "Tapjoy Interstitial Adapter onLoad() plamentId ：" + vendorConfig.getPlacementIds()[0]);
            placement = Tapjoy.getPlacement(vendorConfig.getPlacementIds()[0], placementListener);

            onLoadStarted();

            // Begun before requestContent, so listener callbacks triggered by the request find the
            // token set.
            requestToken = AsyncTracker.begin("adapter_request_async", "vendor", "TAPJOYINTERSTITIAL");
            placement.requestContent();

        } catch (Throwable e) {
            // Any Throwable from the SDK calls above becomes a load failure with code 9 and the
            // stack trace.
            notifyLoadFailed(AdError.create(9, "Unexpected exception " + Log.getStackTraceString(e)));
        }
    }
}
