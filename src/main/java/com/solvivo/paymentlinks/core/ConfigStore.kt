/*
 * Keeps ConfigManager.bootResponse filled from two sources: the body kept in storage, parsed once
 * when the object is first touched, and fetchConfig, which downloads on the IO dispatcher.
 * fetchConfig parses the body first and stores it only afterwards. ConfigManager.storage must
 * therefore be usable before ConfigStore is first accessed.
 */
package com.solvivo.paymentlinks.core

import android.util.Log
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.logging.AppLogger
import com.solvivo.paymentlinks.models.BootResponseDTO
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Fetches the boot settings. Until a fetch succeeds, the response kept at the last launch stands.
 */
object ConfigStore {
    private const val BOOT_RESPONSE_KEY = "boot_response"

    /**
     * Runs once, on first access to ConfigStore; with nothing kept, bootResponse is left as it
     * was.
     */
    init {
        ConfigManager.storage.getString(BOOT_RESPONSE_KEY)?.let {
            ConfigManager.bootResponse = parseBootResponse(it)
        }
    }

    /**
     * A failed fetch is logged and leaves bootResponse and the kept response as they were.
     */
    suspend fun fetchConfig() = withContext(Dispatchers.IO) {
        try {
            val connection = URL(ConfigManager.config.bootUrl).openConnection() as HttpURLConnection
            val body = try {
                // Any status other than 200, redirects included, becomes an exception, so the
                // outer catch logs it like a network failure.
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    throw IllegalStateException("HTTP ${connection.responseCode}")
                }
                connection.inputStream.bufferedReader().use { it.readText() }
            } finally {
                connection.disconnect()
            }

            // Parsing before putString means a body that is not valid JSON throws here and never
            // replaces the kept one.
            ConfigManager.bootResponse = parseBootResponse(body)
            ConfigManager.storage.putString(BOOT_RESPONSE_KEY, body)
        } catch (e: Exception) {
            AppLogger.log(Log.ERROR, "ConfigStore.fetchConfig", "Boot settings not fetched: $e")
        }
    }

    private fun parseBootResponse(json: String): BootResponseDTO {
        // Absent objects stay null: without "settings" the DTO has settings null, and without
        // "presentation" the Settings holds presentation null.
        val settings = JSONObject(json).optJSONObject("settings")
        val presentation = settings?.optJSONObject("presentation")
        return BootResponseDTO(
            settings = settings?.let {
                BootResponseDTO.Settings(
                    presentation?.let { BootResponseDTO.Presentation(it.optString("browserMode", null)) }
                )
            }
        )
    }
}
