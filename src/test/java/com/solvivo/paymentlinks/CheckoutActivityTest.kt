/*
 * Runs CheckoutActivity with a real ChromeTabPlugin whose callback records error codes and event
 * names. The tests check the intent it starts, the calls StubBrowser received and the plugin's
 * connection flags. open assigns the companion plugin, drives the activity through setup to
 * resumed, and idles the main looper so that work posted in onCreate has run. Tests that skip
 * StubBrowser.install cover the case where no browser is found.
 */
package com.solvivo.paymentlinks

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.browser.customtabs.CustomTabsService
import androidx.browser.trusted.TrustedWebActivityIntentBuilder
import com.solvivo.paymentlinks.chrometab.ChromeTabPlugin
import com.solvivo.paymentlinks.constants.ErrorCode
import com.solvivo.paymentlinks.plugins.ICheckoutCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.StubBrowser

@RunWith(RobolectricTestRunner::class)
class CheckoutActivityTest {
    private val application = RuntimeEnvironment.getApplication()
    private val url = "https://pay.example:8443/checkout?order=7"
    private val errors = mutableListOf<ErrorCode>()
    private val events = mutableListOf<String>()
    /**
     * One plugin per test instance, so the once-per-plugin relationship check shows across two
     * opens in the same test.
     */
    private val plugin = ChromeTabPlugin().apply {
        callback = object : ICheckoutCallback {
            override fun onError(errorCode: ErrorCode, message: String?, isFatal: Boolean) {
                errors += errorCode
            }

            override fun onAnalyticEvent(name: String, message: String, code: Int, data: Map<String, String>?) {
                events += name
            }
        }
    }

    private fun open(url: String?, isTwa: Boolean): ActivityController<CheckoutActivity> {
        CheckoutActivity.plugin = plugin
        val intent = Intent(application, CheckoutActivity::class.java)
            .putExtra("plugin_param_url", url)
            .putExtra("plugin_param_is_twa", isTwa)
        val controller = Robolectric.buildActivity(CheckoutActivity::class.java, intent).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    @Test
    fun opensACustomTab() {
        // For the custom tab, the test expects a plain ACTION_VIEW for the url aimed at
        // StubBrowser's package, with no orientation extra. It also expects warmup then newSession
        // on the browser and a single CHECKOUT_SDK_CCT event.
        val browser = StubBrowser.install()

        val activity = open(url, false).get()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(url, started.dataString)
        assertEquals(StubBrowser.PACKAGE, started.`package`)
        assertFalse(started.hasExtra(TrustedWebActivityIntentBuilder.EXTRA_SCREEN_ORIENTATION))
        assertEquals(listOf("warmup", "newSession"), browser.asked)
        assertEquals(listOf("CHECKOUT_SDK_CCT"), events)
        assertTrue(plugin.isConnected)
        assertTrue(plugin.isPluginReady)
    }

    @Test
    fun opensATrustedWebActivityAndValidatesRelationshipsOncePerPlugin() {
        val browser = StubBrowser.install()

        val activity = open(url, true).get()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(url, started.dataString)
        assertEquals(StubBrowser.PACKAGE, started.`package`)
        assertTrue(started.getBooleanExtra("android.support.customtabs.extra.LAUNCH_AS_TRUSTED_WEB_ACTIVITY", false))
        // The started intent is expected to carry orientation 7.
        assertEquals(7, started.getIntExtra(TrustedWebActivityIntentBuilder.EXTRA_SCREEN_ORIENTATION, 0))
        val relationshipChecks = listOf(
            "validateRelationship(${CustomTabsService.RELATION_HANDLE_ALL_URLS}, https://pay.example)",
            "validateRelationship(${CustomTabsService.RELATION_USE_AS_ORIGIN}, https://pay.example)"
        )
        assertEquals(relationshipChecks, browser.asked.filter { it.startsWith("validate") })
        assertEquals(listOf("CHECKOUT_SDK_TWA"), events)

        // Opening again with the same plugin must not add validate calls.
        open(url, true)
        assertEquals(relationshipChecks, browser.asked.filter { it.startsWith("validate") })
    }

    @Test
    fun reportsAMissingBrowserOrUrl() {
        // Before StubBrowser is installed the plugin is incompatible, and the activity finishes
        // without starting anything.
        assertFalse(plugin.isCompatible(application))
        val withoutBrowser = open(url, false).get()
        assertTrue(withoutBrowser.isFinishing)
        assertNull(shadowOf(withoutBrowser).nextStartedActivity)

        StubBrowser.install()
        assertTrue(plugin.isCompatible(application))
        // With a browser but a null url nothing starts and the activity stays open; errors holds
        // both codes in the order they were reported.
        val withoutUrl = open(null, false).get()
        assertFalse(withoutUrl.isFinishing)
        assertNull(shadowOf(withoutUrl).nextStartedActivity)

        assertEquals(listOf(ErrorCode.BROWSER_DISABLED_OR_NOT_AVAILABLE, ErrorCode.BROWSER_COULD_NOT_BE_OPENED), errors)
    }

    @Test
    fun aServiceDisconnectUnbindsAndDropsTheSession() {
        StubBrowser.install()
        open(url, false)
        val connection = plugin.connection!!

        // Simulates the service dropping, which must unbind, clear the session and reset
        // isConnected while the activity lives on.
        connection.onServiceDisconnected(ComponentName(StubBrowser.PACKAGE, "Service"))

        assertTrue(shadowOf(application).unboundServiceConnections.contains(connection))
        assertNull(plugin.customTabsSession)
        assertFalse(plugin.isConnected)
    }

    @Test
    fun theObserverReleasesTheBrowserWhenTheActivityIsDestroyed() {
        StubBrowser.install()
        val controller = open(url, false)
        assertTrue(plugin.isPluginReady)

        // Reaching destroyed runs ChromeTabLifecycleObserver.onDestroy, which clears isPluginReady
        // and, because the plugin is connected, unbinds and drops the session.
        controller.pause().stop().destroy()

        assertFalse(plugin.isPluginReady)
        assertTrue(shadowOf(application).unboundServiceConnections.contains(plugin.connection))
        assertNull(plugin.customTabsSession)
        assertFalse(plugin.isConnected)
    }
}
