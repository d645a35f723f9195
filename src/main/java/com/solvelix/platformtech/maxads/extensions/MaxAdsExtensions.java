/*
 * Removes one interstitial ad unit from the AppLovin MAX Unity plugin by reading the ad manager's
 * private interstitials map through reflection and destroying the ad found there.
 */
package com.solvelix.platformtech.maxads.extensions;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.unity.MaxUnityAdManager;
import com.applovin.mediation.unity.MaxUnityPlugin;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MaxAdsExtensions {
    private static final Logger logger = Logger.getLogger(MaxAdsExtensions.class.getName());
    /**Removes an interstitial adUnit from the MaxPlugin and destroys it.*/
    static public void DestroyAd(String adUnitId) {
        try {
            logger.log(Level.INFO, "Attempting to destroy adUnit: " + adUnitId);

            // Depends on MaxUnityAdManager declaring a field named interstitials; if it is absent
            // or the manager is null, the exception is caught below and only logged.
            Field interstitialMapField = MaxUnityAdManager.class.getDeclaredField("interstitials");
            interstitialMapField.setAccessible(true);
            Map<String, MaxInterstitialAd> interstitialAds = (Map<String, MaxInterstitialAd>) interstitialMapField.get(MaxUnityPlugin.getAdManager());

            MaxInterstitialAd ad = interstitialAds.get(adUnitId);
            // The map entry is removed before the ad is torn down, and listeners are cleared
            // before destroy; an unknown adUnitId changes nothing.
            if (ad != null) {
                    interstitialAds.remove(adUnitId);
                    ad.setRevenueListener(null);
                    ad.setListener(null);
                    ad.setAdReviewListener(null);
                    ad.destroy();
            }

            // Logged even when no ad was found for the id.
            logger.log(Level.INFO, "AdUnit destroyed: " + adUnitId);

        }catch (Exception e)
        {
            logger.log(Level.SEVERE, "Exception was thrown trying to destroy an ad", e);
        }
    }
}
