/*
 * Drives the haptic helper, the ad extension and the checkout library from one host activity under
 * Robolectric and prints a line per call instead of asserting. run builds the activity, stores it
 * in UnityPlayer.currentActivity, where the haptic helper finds its vibrator and view, and then
 * runs the four steps in order. Results are read back from Robolectric shadows or, by reflection,
 * from private fields.
 */
package com.solvelix.wordsolitaire

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.Vibrator
import android.view.HapticFeedbackConstants
import android.widget.FrameLayout
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdReviewListener
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.unity.MaxUnityPlugin
import com.obvero.VersionedHapticHelper
import com.solvelix.platformtech.maxads.extensions.MaxAdsExtensions
import com.solvivo.paymentlinks.CheckoutActivity
import com.solvivo.paymentlinks.chrometab.ChromeTabPlugin
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.constants.ErrorCode
import com.solvivo.paymentlinks.models.ConfigModel
import com.solvivo.paymentlinks.plugins.ICheckoutCallback
import com.unity3d.player.UnityPlayer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVibrator
import org.robolectric.util.ReflectionHelpers.getField
import org.robolectric.util.ReflectionHelpers.getStaticField
import standin.BootSettingsServer
import standin.StubBrowser

/**
 * The start: does the Unity game's part under Robolectric, and prints what each call did. Run it
 * with the README's start command; the test command leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class UnityHostExample {
    private lateinit var activity: Activity

    @Test
    fun run() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setContentView(FrameLayout(activity))
        UnityPlayer.currentActivity = activity

        playHaptics()
        destroyAnInterstitial()
        initializeCheckout()
        openCheckouts()
    }

    private fun playHaptics() {
        val haptics = VersionedHapticHelper.newInstance()
        println("== Haptics: ${haptics.javaClass.simpleName} on API ${haptics.apiLevel}, " +
            "manufacturer ${haptics.manufacturer}, hasVibrator ${haptics.hasVibrator()}, " +
            "hasAmplitudeControl ${haptics.hasAmplitudeControl()}")
        // One haptic() call per id, so each printed line shows only that id's effect.
        for (id in listOf(0, 1, 3, 4, 9)) {
            haptic("trigger($id)") { haptics.trigger(id) }
        }
        // The returned id is replayed below; 42 was never returned, so it shows the ignored case.
        val shape = haptics.registerShape(longArrayOf(0, 30, 20, 60), intArrayOf(0, 120, 0, 255))
        println("registerShape -> id $shape")
        haptic("triggerShape($shape)") { haptics.triggerShape(shape) }
        haptic("triggerShape(42)") { haptics.triggerShape(42) }
        // Stopping right after triggering shows up as the "then cancelled" suffix.
        haptic("triggerRaw then stopVibrating") {
            haptics.triggerRaw(longArrayOf(0, 40, 10, 80), intArrayOf(0, 90, 0, 200))
            haptics.stopVibrating()
        }
    }

    /**
     * The vibrator shadow is reset first, so the segments come only from action. The decor view's
     * feedback is not reset, so it is compared with its value before the call to print "none" when
     * the call touched no view.
     */
    private fun haptic(call: String, action: () -> Unit) {
        val vibrator = shadowOf(activity.getSystemService(Vibrator::class.java))
        val view = shadowOf(activity.window.decorView)
        val feedbackBefore = view.lastHapticFeedbackPerformed()
        ShadowVibrator.reset()
        action()
        val played: List<Any> = getStaticField(ShadowVibrator::class.java, "vibrationEffectSegments")
        val feedback = when (view.lastHapticFeedbackPerformed()) {
            feedbackBefore -> "none"
            HapticFeedbackConstants.CONFIRM -> "CONFIRM"
            HapticFeedbackConstants.REJECT -> "REJECT"
            else -> view.lastHapticFeedbackPerformed().toString()
        }
        println("$call -> vibrator played ${if (played.isEmpty()) "nothing" else played}" +
            "${if (vibrator.isCancelled) ", then cancelled" else ""}; view feedback $feedback")
    }

    /**
     * Loads two ads. Only level-end gets listeners, because only it is inspected after DestroyAd.
     */
    private fun destroyAnInterstitial() {
        val adManager = MaxUnityPlugin.getAdManager()
        adManager.loadInterstitial("level-end")
        adManager.loadInterstitial("shop-exit")
        val interstitials: Map<String, MaxInterstitialAd> = getField(adManager, "interstitials")
        println("== Ads: loaded ${interstitials.keys.sorted()}")
        val ad = interstitials.getValue("level-end")
        ad.setListener(object : MaxAdListener {})
        ad.setRevenueListener(object : MaxAdRevenueListener {})
        ad.setAdReviewListener(object : MaxAdReviewListener {})

        MaxAdsExtensions.DestroyAd("level-end")
        // An id that was never loaded leaves the map unchanged, so the remaining keys are the ones
        // left after destroying level-end.
        MaxAdsExtensions.DestroyAd("never-loaded")

        // Read after the destroy call, when each listener field is expected to be null.
        val listeners = listOf("listener", "revenueListener", "adReviewListener").map { getField<Any?>(ad, it) }
        println("DestroyAd(level-end), DestroyAd(never-loaded) -> remaining ${interstitials.keys.sorted()}; " +
            "level-end destroyed ${getField<Boolean>(ad, "destroyed")}, listeners $listeners")
    }

    private fun initializeCheckout() {
        val server = BootSettingsServer("""{"settings":{"presentation":{"browserMode":"webview"}}}""")
        // Two initialize calls with the same arguments show that the second call keeps the GUID
        // from the first.
        ConfigManager.initialize(activity, ConfigModel(server.url), "customer-42", "unity-${BuildConfig.VERSION_NAME}")
        val guid = ConfigManager.deviceInfoModel.playerGuid
        ConfigManager.initialize(activity, ConfigModel(server.url), "customer-42", "unity-${BuildConfig.VERSION_NAME}")
        // The boot fetch completes in the background, so this waits up to five seconds for
        // bootResponse before stopping the server; after a timeout the printed response is null.
        val deadline = System.currentTimeMillis() + 5000
        while (ConfigManager.bootResponse == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
        }
        server.stop()
        println("== Checkout library: player GUID $guid, kept by a second initialize: " +
            "${guid == ConfigManager.deviceInfoModel.playerGuid}")
        println("device ${ConfigManager.deviceInfoModel}")
        println("version ${ConfigManager.versionInfo}")
        // The served browserMode is webview, so isWebViewMode is expected to print true.
        println("boot settings from ${server.url}: ${ConfigManager.bootResponse}; isWebViewMode ${ConfigManager.isWebViewMode}")
    }

    private fun openCheckouts() {
        val browser = StubBrowser.install()
        // Assigned to the companion before any CheckoutActivity is built, because onCreate reads
        // it; the callback only prints.
        CheckoutActivity.plugin = ChromeTabPlugin().apply {
            callback = object : ICheckoutCallback {
                override fun onError(errorCode: ErrorCode, message: String?, isFatal: Boolean) {
                    println("  callback onError($errorCode, $message, $isFatal)")
                }

                override fun onAnalyticEvent(name: String, message: String, code: Int, data: Map<String, String>?) {
                    println("  callback onAnalyticEvent($name, $message, $code, $data)")
                }
            }
        }
        println("== Checkout: compatible ${CheckoutActivity.plugin.isCompatible(activity)}")
        // Three opens with a browser present: a Custom Tab, a Trusted Web Activity, and a null
        // url, which starts nothing and reports BROWSER_COULD_NOT_BE_OPENED.
        openCheckout("https://pay.example/checkout?order=1", false)
        openCheckout("https://pay.example/checkout?order=2", true)
        openCheckout(null, false)
        // Lists the calls the browser received over all three opens.
        println("the stand-in browser was asked: ${browser.asked}")

        // Without the browser the plugin reports incompatible, and the next open reports
        // BROWSER_DISABLED_OR_NOT_AVAILABLE and finishes the checkout.
        StubBrowser.uninstall()
        println("no browser: compatible ${CheckoutActivity.plugin.isCompatible(activity)}")
        openCheckout("https://pay.example/checkout?order=3", false)
    }

    private fun openCheckout(url: String?, isTwa: Boolean) {
        println("open checkout url=$url, twa=$isTwa")
        // startActivity only records the intent on the host's shadow. nextStartedActivity hands
        // that intent to buildActivity, so the checkout sees exactly these extras.
        activity.startActivity(Intent(activity, CheckoutActivity::class.java)
            .putExtra("plugin_param_url", url)
            .putExtra("plugin_param_is_twa", isTwa))
        val checkout = Robolectric.buildActivity(CheckoutActivity::class.java, shadowOf(activity).nextStartedActivity)
            .setup().get()
        // Lets work posted during onCreate run before the results are read.
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(checkout).nextStartedActivity
        // A Trusted Web Activity is told apart by the LAUNCH_AS_TRUSTED_WEB_ACTIVITY extra, read
        // as false when absent.
        println(if (started == null) "  started nothing" else "  started ${started.dataString} in ${started.`package`}, " +
            "Trusted Web Activity ${started.getBooleanExtra("android.support.customtabs.extra.LAUNCH_AS_TRUSTED_WEB_ACTIVITY", false)}")
        // Expected true only for the open made without a browser.
        println("  checkout finishing ${checkout.isFinishing}")
    }
}
