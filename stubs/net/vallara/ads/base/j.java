// Stand-in for the ad SDK's interstitial ad (net.vallara.ads.base.j). Plays no ad: j() reports closed at once, posted to the main thread.
package net.vallara.ads.base;

import android.os.Handler;
import android.os.Looper;

public class j {

    public interface a_2 {
        void a();

        void b();

        void a(net.vallara.ads.common.i.c adException);

        void c();
    }

    /** Vendor information of the ad; s() is its id. */
    public static class Vendor {
        public String s() {
            return "none";
        }
    }

    private a_2 listener;

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public void j() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.c();
                }
            }
        });
    }

    public void T_() {
    }

    public Vendor v() {
        return new Vendor();
    }
}
