// Stand-in for the AppLovin MAX Unity plug-in's ad manager (an ad service, not rebuilt): it keeps
// the interstitials that the game loaded, by ad unit id. No ad is fetched.
package com.applovin.mediation.unity;

import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.HashMap;
import java.util.Map;

public class MaxUnityAdManager {
    private final Map<String, MaxInterstitialAd> interstitials = new HashMap<>();

    public void loadInterstitial(String adUnitId) {
        interstitials.put(adUnitId, new MaxInterstitialAd());
    }
}
