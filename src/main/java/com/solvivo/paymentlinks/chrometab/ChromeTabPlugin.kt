/*
 * Opens a checkout URL in a browser Custom Tab or Trusted Web Activity on behalf of a
 * CheckoutActivity. openCheckout validates the parameters, resolves a capable browser package and
 * binds a ChromeTabServiceConnection. The actual launch happens later, in that connection's
 * callback. The connection also writes back into this plugin's internal state: the session, the
 * connected flag, the relationship flag and the launcher.
 */
package com.solvivo.paymentlinks.chrometab

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsSession
import androidx.lifecycle.DefaultLifecycleObserver
import com.solvivo.paymentlinks.CheckoutActivity
import com.solvivo.paymentlinks.constants.ErrorCode
import com.solvivo.paymentlinks.plugins.ICheckoutPlugin
import com.solvivo.paymentlinks.plugins.chrometab.ChromeTabLifecycleObserver
import com.google.androidbrowserhelper.trusted.TwaLauncher

/**
 * IPC Plugin Interface that connects ChromeTabs with the CheckoutSDK.
 * A plugin controls its CheckoutActivity.
 *
 * @see ChromeTabServiceConnection
 */

class ChromeTabPlugin : ICheckoutPlugin() {

    override fun getType(): String {
        return "plugin_checkout_chrome_tab"
    }

    override fun getVersion(): String {
        return "1.0.0"
    }

    override fun isCompatible(context: Context): Boolean {
        // Compatible only when a browser package resolves. openCheckout repeats the same lookup at
        // launch time.
        return BrowserResolver.getCustomTabsPackage(context) != null
    }

    override val lifecycleObserver: DefaultLifecycleObserver
        get() = ChromeTabLifecycleObserver(this)

    var isPluginReady = false
        internal set

    var isConnected = false
        internal set

    /**
     * Assigned only on the TWA path of the connection, so reading it before a TWA launch throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mTwaLauncher: TwaLauncher
        internal set

    internal var relationshipValidated = false
    internal var customTabsSession: CustomTabsSession? = null
    internal var connection: ChromeTabServiceConnection? = null

    override fun openCheckout(parent: CheckoutActivity, params: Bundle) {

        val url = params.getString("plugin_param_url")
        val isTwa = params.getBoolean("plugin_param_is_twa", false)

        if (url == null) {
            callback.onError(ErrorCode.BROWSER_COULD_NOT_BE_OPENED, null, true)
        } else {
            log("ChromeTabPlugin.openCustomTab", "Attempting to open (${if (isTwa) "TWA" else "CCT"}): $url")

            val browser : String? = BrowserResolver.getCustomTabsPackage(parent)

            if (browser == null) {
                parent.finish()
                callback.onError(ErrorCode.BROWSER_DISABLED_OR_NOT_AVAILABLE, null, true)
            } else {
                val customTabsUri = Uri.parse(url)
                // Only the host is kept and the scheme is forced to https, so the port, path and
                // query are dropped. A URL without a host yields the literal text null as the
                // host.
                val originUri = Uri.parse("https://${customTabsUri.host}")

                log("ChromeTabPlugin.openCustomTab", "Available Browser: $browser")

                // Stored on the plugin before binding so that onServiceDisconnected can unbind
                // this same object.
                connection = ChromeTabServiceConnection(this, isTwa, originUri, customTabsUri, parent, url)

                // The bind result is only logged; a false return is not acted on here.
                log("ChromeTabPlugin.openCustomTab", "Service bound: ${CustomTabsClient.bindCustomTabsService(parent, browser, connection!!)}")
            }
        }
    }
}
