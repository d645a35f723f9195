/*
 * Reads and writes strings in the private ac_sdk_prefs file; apply updates memory at once and
 * writes to disk asynchronously.
 */
package com.solvivo.paymentlinks.core

import android.content.Context

/**
 * The library's own SharedPreferences.
 */
class PreferencesStore(context: Context) {
    private val preferences = context.getSharedPreferences("ac_sdk_prefs", Context.MODE_PRIVATE)

    fun getString(key: String): String? {
        return preferences.getString(key, null)
    }

    fun putString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }
}
