/*
 * Checks MaxAdsExtensions.DestroyAd against the ad manager's private interstitials map, reached by
 * reflection through MaxUnityPlugin.getAdManager. Each test starts from the same two loaded ads
 * with all three listeners set. The destroyed ad can then be told apart by its removed key, its
 * destroyed flag and its nulled listeners, while the other ad stays untouched.
 */
package com.solvelix.platformtech.maxads.extensions

import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdReviewListener
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.unity.MaxUnityPlugin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.util.ReflectionHelpers.getField

class MaxAdsExtensionsTest {
    /**
     * A getter, so each read returns the manager's live map rather than a copy taken once.
     */
    private val interstitials: MutableMap<String, MaxInterstitialAd>
        get() = getField(MaxUnityPlugin.getAdManager(), "interstitials")

    @Before
    fun loadTwoInterstitials() {
        // Emptied first so that ads loaded by an earlier test cannot count toward the key
        // assertions.
        interstitials.clear()
        MaxUnityPlugin.getAdManager().loadInterstitial("level-end")
        MaxUnityPlugin.getAdManager().loadInterstitial("shop-exit")
        for (ad in interstitials.values) {
            ad.setListener(object : MaxAdListener {})
            ad.setRevenueListener(object : MaxAdRevenueListener {})
            ad.setAdReviewListener(object : MaxAdReviewListener {})
        }
    }

    @Test
    fun destroyAdRemovesDestroysAndClearsTheListeners() {
        val ad = interstitials.getValue("level-end")
        val other = interstitials.getValue("shop-exit")

        MaxAdsExtensions.DestroyAd("level-end")

        assertEquals(setOf("shop-exit"), interstitials.keys)
        assertSame(other, interstitials["shop-exit"])
        assertTrue(getField(ad, "destroyed"))
        for (listener in listOf("listener", "revenueListener", "adReviewListener")) {
            assertNull(getField(ad, listener))
        }
        assertFalse(getField(other, "destroyed"))
    }

    @Test
    fun anIdNeverLoadedChangesNothing() {
        // toMap copies the entries, so the later comparison detects any change DestroyAd makes to
        // the live map.
        val before = interstitials.toMap()

        MaxAdsExtensions.DestroyAd("never-loaded")

        assertEquals(before, interstitials)
        assertFalse(before.values.any { getField<Boolean>(it, "destroyed") })
    }
}
