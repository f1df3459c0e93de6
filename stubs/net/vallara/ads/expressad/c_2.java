// Stand-in for the ad SDK's express (banner) ad view (net.vallara.ads.expressad.c_2). The banner is never ready: a() is
// false and prepare a(listener) never calls back; setters and destroy are no-ops.
package net.vallara.ads.expressad;

import android.content.Context;
import android.widget.RelativeLayout;

import net.vallara.ads.base.ContainerView;

public class c_2 extends RelativeLayout {

    public interface a_2 {
        void a(c_2 view);

        void b(c_2 view);
    }

    public interface b {
        void a(c_2 view, float price);

        void a(c_2 view, net.vallara.ads.common.i.c exception);
    }

    public c_2(Context context, String placement) {
        super(context);
    }

    public void setAutoSwitchAd(int seconds) {
    }

    public void setCustomLayout(ContainerView.a_2 layout) {
    }

    public void setExpressAdViewListener(a_2 listener) {
    }

    public boolean a() {
        return false;
    }

    public void a(b listener) {
    }

    public void b() {
    }
}
