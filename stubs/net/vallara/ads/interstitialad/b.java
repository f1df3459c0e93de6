// Stand-in for the ad SDK's interstitial entry point (net.vallara.ads.interstitialad.b). Always has an ad; the ad reports
// closed at once. Placement scores are 0 (the caller keeps its placement); preload is a no-op.
package net.vallara.ads.interstitialad;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.j;

public class b {

    public static float a(String placement) {
        return 0;
    }

    public static List<j> a(String placement, int count) {
        List<j> ads = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ads.add(new j());
        }
        return ads;
    }

    public static void a(int count, String placement) {
    }
}
