package com.solvivo.paymentlinks.plugins

import com.solvivo.paymentlinks.constants.ErrorCode

/**
 * Implemented by the game, which hands it to the plugin to hear of errors and analytic events.
 */
interface ICheckoutCallback {
    fun onError(errorCode: ErrorCode, message: String?, isFatal: Boolean)

    fun onAnalyticEvent(name: String, message: String, code: Int, data: Map<String, String>?)
}
