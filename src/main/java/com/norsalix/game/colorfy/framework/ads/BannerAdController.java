/*
 * Puts one express banner view, held in expressAdView, into a given container and tells a listener
 * when a banner is ready. The constructor sets up the view's layout and an impression logger.
 * startListening must come before anything that can call shownListener: it stores the listener,
 * adds a session-start observer, and attaches a one-shot c_2.b listener. show() swaps the view
 * into the container only when expressAdView.a() is true. destroy() removes the observer and calls
 * b() on the view.
 */
package com.norsalix.game.colorfy.framework.ads;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.bongolight.pixelcoloring.R;
import com.norsalix.game.colorfy.framework.autopilot.AutopilotHelper;

import java.util.HashMap;
import java.util.Map;

import net.vallara.ads.base.ContainerView;
import net.vallara.ads.expressad.c_2;

public class BannerAdController {

    public interface BannerShownListener {
        void onBannerShown(boolean shown);
    }

    private FrameLayout container;
    private c_2 expressAdView;
    private c_2.b bannerListener;
    private BannerShownListener shownListener;

    public BannerAdController(String placement, FrameLayout container) {
        this.container = container;
        this.expressAdView = new c_2(com.ihs.app.framework.AppFramework.getContext(), placement);
        expressAdView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        expressAdView.setAutoSwitchAd(3);
        expressAdView.setBackgroundColor(Color.TRANSPARENT);
        expressAdView.setBackgroundColor(0);
        // Maps the custom layout's title, action, icon, content and choice view ids onto the
        // builder in that order.
        ContainerView.a_2 customLayout = new ContainerView.a_2(R.layout.acb_express_ad_custom_layout_1)
                .a(R.id.title)
                .b(R.id.action)
                .d(R.id.icon)
                .f(R.id.content)
                .c(R.id.choice);
        expressAdView.setCustomLayout(customLayout);

        expressAdView.setExpressAdViewListener(new c_2.a_2() {
            @Override
            public void a(c_2 expressAdView) {
                // Runs on the view listener's a(); it logs a banner event and an autopilot
                // impression, and does nothing more.
                Map<String, String> paras2 = new HashMap<>();
                paras2.put("banner", "onAdShown");
                com.ihs.app.analytics.AnalyticsTracker.logEvent("CG_AD_Banner", paras2);
                AutopilotHelper.logAppEvent("ad_banner_impression");
            }

            @Override
            public void b(c_2 expressAdView) {
            }
        });
    }

    /**
     * The non-null check stops a second listener from being attached while one is pending. Both
     * callbacks clear the field, so the next session start or startListening can attach a fresh
     * one. The success callback uses shownListener without a null check, so it relies on
     * startListening having set it first.
     */
    private void attachBannerListener() {
        if (bannerListener != null) {
            return;
        }
        bannerListener = new c_2.b() {
            @Override
            public void a(c_2 expressAdView, float price) {
                shownListener.onBannerShown(true);
                bannerListener = null;
            }

            @Override
            public void a(c_2 expressAdView, final net.vallara.ads.common.i.c exception) {
                bannerListener = null;
            }
        };
        expressAdView.a(bannerListener);
    }

    public void startListening(BannerShownListener listener) {
        this.shownListener = listener;
        // The observer is created once and reused, so a later startListening only swaps the
        // listener it reports to.
        if (sessionStartListener == null) {
            sessionStartListener = new com.ihs.commons.notification.NotificationObserver() {
                @Override
                public void onReceive(String s, com.ihs.commons.utils.DataBundle notification) {
                    // Retry loading the banner on a new session if none is ready yet
                    if (!expressAdView.a()) {
                        attachBannerListener();
                    }
                }
            };
        }
        com.ihs.commons.notification.NotificationCenter.addObserver("hs.app.session.SESSION_START", sessionStartListener);
        attachBannerListener();
    }


    /**
     * removeAllViews runs first, so the banner is the container's only child and fills it; when
     * a() is false the container is left as it was.
     */
    public boolean show() {
        if (expressAdView.a()) {
            container.removeAllViews();
            container.addView(expressAdView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            return true;
        }
        return false;
    }

    private com.ihs.commons.notification.NotificationObserver sessionStartListener;

    /**
     * The observer is removed only if startListening ever created it.
     */
    public void destroy() {
        if(sessionStartListener != null) {
            com.ihs.commons.notification.NotificationCenter.removeObserver("hs.app.session.SESSION_START", sessionStartListener);
        }
        expressAdView.b();
    }
}
