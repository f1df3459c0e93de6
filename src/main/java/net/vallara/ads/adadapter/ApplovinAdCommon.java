/*
 * Starts the AppLovin SDK once per process, sets its GDPR consent, and turns its numeric error
 * codes into names for logging. initialize does the SDK work on the thread of the handler passed
 * in and posts the finish callback back to the thread that called it. A volatile flag, read by
 * isInitialized and initialize, records success.
 */
package net.vallara.ads.adadapter;

import android.app.Application;
import android.os.Handler;
import android.util.Log;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;

import net.vallara.AppCloudConfig;
import net.vallara.ads.base.trace.ApiTracer;
import net.vallara.ads.common.utils.AdLog;
import net.vallara.ads.common.utils.AppContextHolder;

public class ApplovinAdCommon {

    private static volatile boolean initialized = false;

    public static synchronized boolean isInitialized() {
        return initialized;
    }


    /**
     * When already initialized, finish runs at once on the caller's thread; otherwise it is posted
     * later. The Handler created below binds to the calling thread's Looper, so the caller must be
     * on a thread that has one.
     */
    public static synchronized void initialize(final Application application, final Runnable finish, Handler handler) {
        if (initialized) {
            if (finish != null) {
                finish.run();
            }
            return;
        }

        final Handler callbackHandler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Checked again because several calls can queue runnables before the first one
                    // sets the flag; only the first of them does the SDK work.
                    if (!initialized) {
                        AdLog.debug("ApplovinAdCommon", "initialize");
                        String token = ApiTracer.begin("adapter_init", "vendor", "APPLOVIN");
                        try {
                            AppLovinSdk.initializeSdk(application.getApplicationContext());
                        } finally {
                            ApiTracer.end(token);
                        }

                        // If the SDK start or this consent call throws, the flag below stays false
                        // and a later call tries again.
                        setGdprConsent(AppCloudConfig.getInstance().isGdprConsentGranted());

                        initialized = true;
                    }

                } catch (Throwable t) {
                    AdLog.error("ApplovinAdCommon", "init exception:  " + Log.getStackTraceString(t));
                } finally {
                    // Placed in finally so a non-null finish is posted whether setup succeeded or
                    // threw.
                    if (finish != null) {
                        callbackHandler.post(finish);
                    }
                }


            }
        });
    }

    public static synchronized void setGdprConsent(boolean consent) {
        String token = ApiTracer.begin("adapter_init_gdpr", "vendor", "APPLOVIN");
        try {
            AppLovinPrivacySettings.setHasUserConsent(consent, AppContextHolder.getContext());
        } finally {
            ApiTracer.end(token);
        }
    }


    /**
     * Maps a code to its constant name through an explicit table, for example 204 gives "NO_FILL";
     * any code not listed, including 0, gives "UNSPECIFIED_ERROR".
     */
    public static String errorName(int errorCode) {
        switch (errorCode) {
            case -102:
                return "FETCH_AD_TIMEOUT";
            case -8:
                return "INVALID_AD_TOKEN";
            case -900:
                return "INVALID_URL";
            case -7:
                return "INVALID_ZONE";
            case -600:
                return "INCENTIVIZED_USER_CLOSED_VIDEO";
            case -500:
                return "INCENTIVIZED_SERVER_TIMEOUT";
            case -400:
                return "INCENTIVIZED_UNKNOWN_SERVER_ERROR";
            case -300:
                return "INCENTIVIZED_NO_AD_PRELOADED";
            case 204:
                return "NO_FILL";
            case -800:
                return "INVALID_RESPONSE";
            case -22:
                return "SDK_DISABLED";
            case -200:
                return "UNABLE_TO_PRECACHE_RESOURCES";
            case -201:
                return "UNABLE_TO_PRECACHE_IMAGE_RESOURCES";
            case -202:
                return "UNABLE_TO_PRECACHE_VIDEO_RESOURCES";
            case -103:
                return "NO_NETWORK";
            case -6:
                return "UNABLE_TO_RENDER_AD";
            case -702:
                return "NATIVE_AD_IMPRESSION_ALREADY_TRACKED";
            case -700:
                return "UNABLE_TO_PREPARE_NATIVE_AD";
            default:
                return "UNSPECIFIED_ERROR";
        }
    }
}
