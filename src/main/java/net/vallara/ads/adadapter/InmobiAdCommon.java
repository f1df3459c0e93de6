/*
 * Starts the InMobi SDK once with an account id from ad config and a GDPR consent object, and
 * later pushes consent changes to it on a background thread. initialize works on the supplied
 * handler's thread and posts finish back to the caller's thread. A volatile flag guards against
 * repeat starts.
 */
package net.vallara.ads.adadapter;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.inmobi.sdk.InMobiSdk;

import net.vallara.AppCloudConfig;
import net.vallara.ads.base.config.ConfigReader;
import net.vallara.ads.base.trace.ApiTracer;
import net.vallara.ads.common.utils.AdLog;
import net.vallara.ads.common.utils.TaskDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

public class InmobiAdCommon {

    private static volatile boolean initialized = false;

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * When already initialized, finish runs at once on the caller's thread; for the posted case
     * the Handler made below binds to the calling thread's Looper.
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
                        AdLog.debug("InmobiAdCommon", "initialize");
                        // Banner account id first, interstitial as the fallback.
                        String accountId = ConfigReader.getString("", "adAdapter", "inmobibanner", "accountid");
                        if (TextUtils.isEmpty(accountId)) {
                            accountId = ConfigReader.getString("", "adAdapter", "inmobiinterstitial", "accountid");
                        }

                        if (!TextUtils.isEmpty(accountId)) {
                            final JSONObject consentObject = new JSONObject();
                            consentObject.put("gdpr_consent_available", AppCloudConfig.getInstance().isGdprConsentGranted());
                            // The "gdpr" field is fixed at 1 here and in setGdprConsent; only the
                            // consent field varies with the app's setting.
                            consentObject.put("gdpr", 1);
                            String token = ApiTracer.begin("adapter_init", "vendor", "INMOBI");
                            try {
                                InMobiSdk.init(application.getApplicationContext(), accountId, consentObject);
                            } finally {
                                ApiTracer.end(token);
                            }
                        }
                        // Set even when no account id is configured, so the SDK is then never
                        // started and later calls finish immediately; a throw leaves it false for
                        // a retry.
                        initialized = true;
                    }

                } catch (Throwable t) {
                    AdLog.error("InmobiAdCommon", "init exception:  " + Log.getStackTraceString(t));
                } finally {
                    // Posted from finally so finish is delivered whether setup succeeded or threw.
                    if (finish != null) {
                        callbackHandler.post(finish);
                    }
                }
            }
        });
    }

    /**
     * Returns at once; the consent object is built and sent later on the shared background
     * handler, and a JSONException there is only logged.
     */
    public static synchronized void setGdprConsent(final boolean consent) {

        TaskDispatcher.getInstance().getBackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject consentObject = new JSONObject();
                    consentObject.put("gdpr_consent_available", consent);
                    consentObject.put("gdpr", 1);
                    String token = ApiTracer.begin("adapter_init_gdpr", "vendor", "INMOBI");
                    try {
                        InMobiSdk.updateGDPRConsent(consentObject);
                    } finally {
                        ApiTracer.end(token);
                    }
                } catch (JSONException e) {
                    AdLog.debug("InmobiAdCommon", "JSONObject is exception = " + e.getMessage());
                }
            }
        });
    }
}
