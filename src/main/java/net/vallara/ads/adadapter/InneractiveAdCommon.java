/*
 * Starts the Inneractive SDK once with an app id from ad config and forwards GDPR consent to it.
 * initialize works on the supplied handler's thread and posts finish back to the caller's thread.
 * It sets a volatile flag that later calls check first.
 */
package net.vallara.ads.adadapter;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;

import net.vallara.ads.adadapter.InneractiveBannerAdapter.InneractiveBannerAdapter;
import net.vallara.ads.base.config.ConfigReader;
import net.vallara.ads.base.trace.ApiTracer;
import net.vallara.ads.common.utils.AdLog;

public class InneractiveAdCommon {

    private volatile static boolean initialized = false;

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * If already initialized, finish runs synchronously on the caller's thread; otherwise the new
     * Handler, bound to the calling thread's Looper, delivers it after the queued work.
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
                    if (!initialized) {
                        AdLog.debug("InneractiveAdCommon", "initialize");
                        // Banner app id first, interstitial as the fallback.
                        String appId = ConfigReader.getString("", "adAdapter", "inneractivebanner", "appid");
                        if (TextUtils.isEmpty(appId)) {
                            appId = ConfigReader.getString("", "adAdapter", "inneractiveinterstitial", "appid");
                        }

                        if (!TextUtils.isEmpty(appId)) {
                            String token = ApiTracer.begin("adapter_init", "vendor", "INNERACTIVE");
                            try {
                                InneractiveAdManager.initialize(application.getApplicationContext(), appId);
                            } finally {
                                ApiTracer.end(token);
                            }
                            InneractiveAdManager.setLogLevel(2);
                            AdLog.debug(InneractiveBannerAdapter.class.getName(), "InneractiveAdManager initialize");
                            // Set only when an app id was found and the start returned, so with no
                            // id, or after a throw, every call queues another attempt.
                            initialized = true;
                        }
                    }
                } catch (Throwable t) {
                    AdLog.error("InneractiveAdCommon", "init exception:  " + Log.getStackTraceString(t));
                } finally {
                    if (finish != null) {
                        // In finally so finish is posted even when setup threw.
                        callbackHandler.post(finish);
                    }
                }
            }
        });
    }

    /**
     * Runs on the caller's thread and calls the SDK directly, wrapped in a trace span.
     */
    public static synchronized void setGdprConsent(boolean consent) {
        String token = ApiTracer.begin("adapter_init_gdpr", "vendor", "INNERACTIVE");
        try {
            InneractiveAdManager.setGdprConsent(consent);
        } finally {
            ApiTracer.end(token);
        }
    }
}
