/*
 * Adapts the Unity Ads SDK to the k base class as a process-wide singleton. Its initialization
 * override looks up a game id under the key path adAdapter/unityinterstitial/gameid, falling back
 * to unityrewardedvideo. It initializes UnityAds with that id, installs one extended listener and
 * pushes the GDPR consent flag. The listener forwards SDK events by placement id to inherited
 * methods and, on finish, closes the activity that showed the ad. Showing goes through
 * AcbUnityActivity: a callback is stored on it, the activity is started, and the callback shows
 * the ad on the activity it receives.
 */
package net.vallara.ads.adadapter.UnityAdapterCommon;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.unity3d.ads.metadata.MetaData;

import net.vallara.ads.base.c_2;
import net.vallara.ads.base.k;
import net.vallara.ads.common.j.f;
import net.vallara.ads.common.j.h;

public class AcbUnityManager extends k {

    /**
     * Created and read only under the AcbUnityManager class lock in getInstance(Context).
     */
    private static AcbUnityManager instance = null;
    protected Context context;
    /**
     * Assigned only when the show callback runs. onUnityAdsFinish calls finish on whichever
     * activity it holds at that moment.
     */
    protected Activity activity;

    private IUnityAdsExtendedListener listener = new IUnityAdsExtendedListener() {
        @Override
        public void onUnityAdsClick(String s) {
            c(s);
        }

        @Override
        public void onUnityAdsReady(String s) {
            a(s);
        }

        @Override
        public void onUnityAdsStart(String s) {
            b(s);
        }

        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
            h.b(getClass().getSimpleName(), "onUnityAdsFinish");
            // ERROR and SKIPPED share an empty branch, so only COMPLETED calls e. All three states
            // then continue to the close path below.
            switch (finishState) {
                case ERROR:
                case SKIPPED:
                    break;
                case COMPLETED:
                    h.b(getClass().getSimpleName(), "onUnityAdsReward");
                    e(s);
                    break;
            }
            h.b(getClass().getSimpleName(), "onUnityAdsClosed");
            d(s);
            // Runs after d for every finish state, so the hosting activity closes even when the ad
            // errored or was skipped.
            activity.finish();
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
            h.b(getClass().getSimpleName(), "onUnityAdsError");
            a(s, new f(6, unityAdsError.name()));
        }

        @Override
        public void onUnityAdsPlacementStateChanged(String s, UnityAds.PlacementState placementState, UnityAds.PlacementState placementState1) {

        }
    };

    /**
     * A null context leaves the field unset, so a later getInstance(context) call can still fill
     * it in.
     */
    protected AcbUnityManager(Context context) {
        if (context != null) {
            this.context = context;
        }
    }

    public static AcbUnityManager getInstance() {
        return getInstance(null);
    }

    /**
     * The first call creates the instance even when the context is null. A later call supplies the
     * context only while it is still null, so this method never replaces an existing one. The
     * no-argument overload therefore never sets a context.
     */
    public static AcbUnityManager getInstance(Context context) {
        synchronized (AcbUnityManager.class) {
            if (instance == null) {
                if (instance == null) {
                    instance = new AcbUnityManager(context);
                }
            } else if (instance.context == null) {
                instance.context = context;
            }
        }
        return instance;
    }

    @Override
    protected void a(Application application, Handler handler, Runnable runnable) {
        String applicationId = net.vallara.ads.base.b.a_2.a("", new String[]{"adAdapter", "unityinterstitial", "gameid"});
        if (TextUtils.isEmpty(applicationId)) {
            applicationId = net.vallara.ads.base.b.a_2.a("", new String[]{"adAdapter", "unityrewardedvideo", "gameid"});
        }
        // Initialization is skipped when no id was found, when UnityAds is already initialized, or
        // when c_2.b() returns null. In each of those cases the handler and runnable go to b
        // instead of a.
        if (!TextUtils.isEmpty(applicationId) && !UnityAds.isInitialized() && c_2.b() != null) {
            // The four-argument initialize passes true as the SDK test-mode flag, chosen only when
            // h.b() is true.
            if (h.b()) {
                UnityAds.initialize(c_2.b(), applicationId, null, true);
            } else {
                UnityAds.initialize(c_2.b(), applicationId, null);
            }
            // The listener is set after initialize, replacing the null listener passed into it.
            UnityAds.setListener(listener);
            updateGdprConsentGranted(net.vallara.a_2.a().b());
            a(handler, runnable);
            h.b(getClass().getSimpleName(), "Unity Ad has initialized");
        } else {
            b(handler, runnable);
        }
    }

    public void updateGdprConsentGranted(boolean isGdprConsentGranted) {
        MetaData metaData = new MetaData(net.vallara.ads.common.j.a_2.b());
        // The consent value is stored under the gdpr.consent metadata key and takes effect only on
        // commit.
        metaData.set("gdpr.consent", isGdprConsentGranted);
        metaData.commit();
    }

    interface ShowUnityInterstitialCallback {
        void show(Activity activity);
    }

    @Override
    protected void a(final String placementId, k.b_2 placement) {
        // When the placement is not ready, this method does nothing and no inherited callback is
        // called for the request.
        if (UnityAds.isReady(placementId)) {
            h.b(getClass().getSimpleName(), "Unity Ad is ready, just load");
            a(placementId);
        }
    }

    @Override
    protected void b(String placementId, k.b_2 placement) {
    }

    @Override
    protected void a(final String placementId, k.a_2 placement) {
        if (UnityAds.isReady(placementId)) {
            // AcbUnityActivity hands itself back so the ad is shown on it and it can be finished when the ad closes.
            AcbUnityActivity.a = new ShowUnityInterstitialCallback() {
                @Override
                public void show(Activity activity) {
                    AcbUnityManager.this.activity = activity;
                    UnityAds.show(activity, placementId);
                }
            };
            Intent intent = new Intent(context, AcbUnityActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity, such
            // as an application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            h.b(getClass().getSimpleName(), "Unity Ad still not ready");
        }
    }

    @Override
    protected void b(String placementId, k.a_2 placement) {
    }
}
