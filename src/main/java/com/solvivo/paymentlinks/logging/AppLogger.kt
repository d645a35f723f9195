/*
 * Writes one message to logcat at the given priority and tag.
 */
package com.solvivo.paymentlinks.logging

import android.util.Log

object AppLogger {
    fun log(priority: Int, tag: String, message: String) {
        Log.println(priority, tag, message)
    }
}
