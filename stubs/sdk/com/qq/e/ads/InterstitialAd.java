package com.qq.e.ads;

/**
 * Stand-in for the interstitial ad class of the outside ad SDK (package com.qq.e.ads, not served by
 * any registry). The ad SDK only checks that it is present (RandomInterstitialAdManager keeps the
 * config's network 2 when it is).
 */
public class InterstitialAd {
}
