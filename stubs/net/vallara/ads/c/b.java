// Stand-in for the ad SDK's rewarded-video entry point (net.vallara.ads.c.b). Always has ads: the stand-in ads play nothing
// and report rewarded.
package net.vallara.ads.c;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.m;

public class b {

    public static List<m> a(String placement, int count) {
        List<m> ads = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ads.add(new m());
        }
        return ads;
    }

    public static a_2 a(String placementId) {
        return new a_2(placementId);
    }
}
