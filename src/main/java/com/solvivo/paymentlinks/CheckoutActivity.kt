/*
 * Runs a checkout screen that reports its own lifecycle to the plugin held in the companion
 * object. onCreate moves the registry to created, attaches the plugin's observer and calls
 * openCheckout with the intent extras. The later callbacks raise their events after super on the
 * way up and before super on the way down.
 */
package com.solvivo.paymentlinks

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.solvivo.paymentlinks.plugins.ICheckoutPlugin

/**
 * Hosts a checkout: it hands itself and its extras to the plugin set before it is started.
 */
class CheckoutActivity : Activity(), LifecycleOwner {
    companion object {
        /**
         * Shared by every instance and read in onCreate, so it must be assigned before the
         * activity is started.
         */
        lateinit var plugin: ICheckoutPlugin
    }

    private val lifecycleRegistry = LifecycleRegistry(this)

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        // Added after ON_CREATE, so the registry replays onCreate to the observer at once, before
        // openCheckout runs.
        lifecycleRegistry.addObserver(plugin.lifecycleObserver)
        plugin.openCheckout(this, intent.extras ?: Bundle())
    }

    override fun onStart() {
        super.onStart()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun onResume() {
        super.onResume()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onPause() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        super.onPause()
    }

    override fun onStop() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        super.onStop()
    }

    override fun onDestroy() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        super.onDestroy()
    }
}
