package com.solvivo.paymentlinks.plugins

import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import com.solvivo.paymentlinks.CheckoutActivity
import com.solvivo.paymentlinks.logging.AppLogger

/**
 * A way of showing a checkout. CheckoutActivity hands itself to the plugin it was given.
 */
abstract class ICheckoutPlugin {
    lateinit var callback: ICheckoutCallback

    abstract fun getType(): String

    abstract fun getVersion(): String

    abstract fun isCompatible(context: Context): Boolean

    abstract val lifecycleObserver: DefaultLifecycleObserver

    abstract fun openCheckout(parent: CheckoutActivity, params: Bundle)

    fun log(tag: String, message: String) {
        AppLogger.log(Log.DEBUG, tag, message)
    }
}
