package com.solvivo.paymentlinks.plugins.chrometab

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.solvivo.paymentlinks.CheckoutActivity
import com.solvivo.paymentlinks.chrometab.ChromeTabPlugin

/**
 * Marks the plugin ready while its CheckoutActivity lives, and releases a browser binding that is
 * still connected when the activity is destroyed.
 */
class ChromeTabLifecycleObserver(private val plugin: ChromeTabPlugin) : DefaultLifecycleObserver {

    override fun onCreate(owner: LifecycleOwner) {
        plugin.isPluginReady = true
    }

    override fun onDestroy(owner: LifecycleOwner) {
        plugin.isPluginReady = false

        if (plugin.isConnected) {
            plugin.connection?.let { (owner as CheckoutActivity).unbindService(it) }
            plugin.customTabsSession = null
            plugin.isConnected = false
        }
    }
}
