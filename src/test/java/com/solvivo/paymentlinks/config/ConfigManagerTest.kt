/*
 * Checks ConfigManager.initialize and the boot settings fetched through ConfigStore against local
 * BootSettingsServer instances. The initialize helper nulls bootResponse first. A later non-null
 * value therefore comes from this test's fetch or from a kept response, not from an earlier test.
 */
package com.solvivo.paymentlinks.config

import android.content.Context
import com.solvivo.paymentlinks.core.ConfigStore
import com.solvivo.paymentlinks.core.PreferencesStore
import com.solvivo.paymentlinks.models.ConfigModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.BootSettingsServer

@RunWith(RobolectricTestRunner::class)
class ConfigManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val webview = BootSettingsServer("""{"settings":{"presentation":{"browserMode":"webview"}}}""")
    /**
     * Stopped at once, so its url refuses connections and every fetch from it fails.
     */
    private val unreachableUrl = BootSettingsServer("{}").apply { stop() }.url

    @After
    fun stopServer() {
        webview.stop()
    }

    private fun initialize(url: String) {
        ConfigManager.bootResponse = null
        ConfigManager.initialize(context, ConfigModel(url), "customer-1", "unity-1.0")
    }

    @Test
    fun initializeSetsDeviceInfoKeepsThePlayerGuidAndFetchesBootSettings() {
        initialize(webview.url)
        val guid = ConfigManager.deviceInfoModel.playerGuid
        assertEquals("android", ConfigManager.deviceInfoModel.osName)
        assertEquals(context.packageName, ConfigManager.versionInfo.packageName)

        initialize(webview.url)
        assertEquals(guid, ConfigManager.deviceInfoModel.playerGuid)

        // The fetch started by initialize completes asynchronously, so the test polls for up to
        // five seconds.
        val deadline = System.currentTimeMillis() + 5000
        while (ConfigManager.bootResponse == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
        }
        assertTrue(ConfigManager.isWebViewMode)
    }

    @Test
    fun anEmptyStoredGuidIsReplaced() {
        // An empty stored GUID must be replaced by a fresh one, which is written back under the
        // same key; the fetch fails harmlessly against unreachableUrl.
        val preferences = context.getSharedPreferences("ac_app_prefs", Context.MODE_PRIVATE)
        preferences.edit().putString("ac_player_guid", "").commit()

        initialize(unreachableUrl)

        assertNotEquals("", ConfigManager.deviceInfoModel.playerGuid)
        assertEquals(ConfigManager.deviceInfoModel.playerGuid, preferences.getString("ac_player_guid", null))
    }

    @Test
    fun webViewModeOnlyForTheWebviewBrowserMode() {
        val tab = BootSettingsServer("""{"settings":{"presentation":{"browserMode":"tab"}}}""")
        initialize(tab.url)
        // A direct fetch awaited with runBlocking makes the result certain without polling.
        runBlocking { ConfigStore.fetchConfig() }
        tab.stop()

        assertEquals("tab", ConfigManager.bootResponse?.settings?.presentation?.browserMode)
        assertFalse(ConfigManager.isWebViewMode)
    }

    /** A sandbox of its own, so that ConfigStore starts anew in it, as at a launch. */
    @Test
    @Config(instrumentedPackages = ["com.solvivo.paymentlinks.core"])
    fun theResponseKeptAtTheLastLaunchStandsWhenTheFetchFails() {
        // Written before initialize, so ConfigStore parses it when first touched in this sandbox,
        // and webview mode holds even though the fetch fails.
        PreferencesStore(context).putString("boot_response", """{"settings":{"presentation":{"browserMode":"webview"}}}""")

        initialize(unreachableUrl)
        assertTrue(ConfigManager.isWebViewMode)

        val kept = ConfigManager.bootResponse
        runBlocking { ConfigStore.fetchConfig() }
        // assertSame shows that a failed fetch does not replace the object, not even with an equal
        // one.
        assertSame(kept, ConfigManager.bootResponse)
    }
}
