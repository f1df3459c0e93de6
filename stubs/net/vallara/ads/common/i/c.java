// Stand-in for the ad SDK's ad error type (net.vallara.ads.common.i.c). The stand-in SDK never fails, so nothing creates one.
package net.vallara.ads.common.i;

public class c extends Exception {
}
