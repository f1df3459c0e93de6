// Stand-in for the ad SDK's interstitial loader (net.vallara.ads.interstitialad.a_2); only release c() is called (no-op).
package net.vallara.ads.interstitialad;

public class a_2 {

    public void c() {
    }
}
