/*
 * Receives the Custom Tabs service binding that ChromeTabPlugin starts, and performs the actual
 * checkout launch once the browser connects. On connect it warms up the client, opens a session
 * and stores it on the plugin. It then takes one of two paths: the TWA path validates origin
 * relationships once per plugin and launches through TwaLauncher, while the other path opens a
 * plain Custom Tab. On disconnect it unbinds and resets the plugin's session and connected state.
 */
package com.solvivo.paymentlinks.chrometab

import android.content.ComponentName
import android.net.Uri
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.trusted.ScreenOrientation
import androidx.browser.trusted.TrustedWebActivityIntentBuilder
import com.solvivo.paymentlinks.CheckoutActivity
import com.solvivo.paymentlinks.constants.ErrorCode
import com.google.androidbrowserhelper.trusted.TwaLauncher

class ChromeTabServiceConnection(
    private val plugin : ChromeTabPlugin,
    private val isTwa : Boolean,
    private val originUri : Uri,
    private val targetUri : Uri,
    private val activity : CheckoutActivity,
    private val url : String?
) : CustomTabsServiceConnection() {

    override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
        plugin.log("ChromeTabPlugin", "onCustomTabsServiceConnected(): name- $name, client- $client")

        //"Warm up" the ChromeTabs service, which may improve launch speed once a URL is actually loaded.
        client.warmup(0L)
        // With a null callback, navigation events from the browser are not observed. The session,
        // which may be null, is shared through the plugin by both launch paths.
        plugin.customTabsSession = client.newSession(null)

        plugin.isConnected = true

        if (isTwa) {
            plugin.callback.onAnalyticEvent(
                "CHECKOUT_SDK_TWA",
                "Launching TWA",
                ErrorCode.NONE.code,
                null)

            // The flag lives on the plugin, so both relationships are requested only on the first
            // TWA connection of that plugin instance. The flag is never reset, even after a
            // disconnect.
            if (!plugin.relationshipValidated) {
                plugin.relationshipValidated = true

                plugin.customTabsSession?.validateRelationship(
                    CustomTabsService.RELATION_HANDLE_ALL_URLS,
                    originUri,
                    null
                )

                plugin.customTabsSession?.validateRelationship(
                    CustomTabsService.RELATION_USE_AS_ORIGIN,
                    originUri,
                    null
                )
            }

            val builder = TrustedWebActivityIntentBuilder(targetUri)
                .setScreenOrientation(ScreenOrientation.PORTRAIT)

            // Replaces any earlier launcher stored on the plugin, and is tied to this checkout
            // activity.
            plugin.mTwaLauncher = TwaLauncher(activity)
            plugin.mTwaLauncher.launch(builder, CustomTabsCallback(), null, null)
        }

        else {
            plugin.callback.onAnalyticEvent(
                "CHECKOUT_SDK_CCT",
                "Launching CCT",
                ErrorCode.NONE.code,
                null)

            val customTabsIntent = CustomTabsIntent.Builder(plugin.customTabsSession).build()
            // Parses the raw url string rather than reusing targetUri, which was parsed from the
            // same string.
            customTabsIntent.launchUrl(activity, Uri.parse(url))
        }
    }

    override fun onServiceDisconnected(componentName: ComponentName) {
        plugin.log("ChromeTabPlugin",  "onServiceDisconnected(): name- $componentName")

        // The object stored by openCheckout is this connection instance. It is unbound before the
        // session and connected flag are cleared, and relationshipValidated stays set.
        plugin.connection?.let { activity.unbindService(it) }
        plugin.customTabsSession = null

        plugin.isConnected = false
    }
}
