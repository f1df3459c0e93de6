// Stand-in for the ad SDK's rewarded-video loader (net.vallara.ads.c.a_2). a(count, listener) posts the loaded ads to the
// main thread; it never fails. Cancel is a no-op.
package net.vallara.ads.c;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

import net.vallara.ads.base.m;

public class a_2 {

    public interface a_3 {
        void a(a_2 loader, List<m> ads);

        void a(a_2 loader, net.vallara.ads.common.i.c adException);
    }

    private final String placementId;
    private int waitSec;

    a_2(String placementId) {
        this.placementId = placementId;
    }

    public void a(int waitSec) {
        this.waitSec = waitSec;
    }

    public void a(final int count, final a_3 listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(a_2.this, b.a(placementId, count));
            }
        });
    }

    public void c() {
    }
}
