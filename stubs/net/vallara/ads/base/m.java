// Stand-in for the ad SDK's rewarded video ad (net.vallara.ads.base.m). Plays no ad: l() posts displayed, rewarded and closed
// to the main thread, delivered to the listener set at delivery time.
package net.vallara.ads.base;

import android.os.Handler;
import android.os.Looper;

public class m {

    public interface a_2 {
        void a();

        void a(int i);

        void b();

        void c();

        void a(net.vallara.ads.common.i.c adException);
    }

    private a_2 listener;

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public void l() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                a_2 l = listener;
                if (l != null) {
                    l.c();
                    l.a(1);
                    l.b();
                }
            }
        });
    }

    public void T_() {
    }
}
