/*
 * Holds process-wide SDK state in a singleton: the configuration, version and device details,
 * storage, boot logging state and the server boot response. initialize must run before any
 * lateinit field is read, since reading one earlier throws. It fills these fields from the Context
 * and its arguments and creates or reuses a persisted player GUID. It then starts a background
 * config fetch without waiting for it to finish.
 */
package com.solvivo.paymentlinks.config

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.Log
import com.solvivo.paymentlinks.logging.AppLogger
import com.solvivo.paymentlinks.core.ConfigStore
import com.solvivo.paymentlinks.core.PreferencesStore
import com.solvivo.paymentlinks.core.VersionInfoProvider
import com.solvivo.paymentlinks.models.BootLogModel
import com.solvivo.paymentlinks.models.BootResponseDTO
import com.solvivo.paymentlinks.models.ConfigModel
import com.solvivo.paymentlinks.models.DeviceInfoModel
import com.solvivo.paymentlinks.models.ScreenInfoModel
import com.solvivo.paymentlinks.models.VersionInfoModel
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object ConfigManager {
    /**
     *  Configuration
     */

    lateinit var config: ConfigModel

    /**
     * Version Info
     */

    lateinit var versionInfo: VersionInfoModel

    lateinit var deviceInfoModel: DeviceInfoModel

    var isFirstLaunch = false

    /**
     * SDK Internals
     */

    lateinit var storage: PreferencesStore

    var bootLog: BootLogModel = BootLogModel(
        type = "https://bootlog.example/dev/src/app.ts",
        msg = "",
        level = "info"
    )
    var isBootLogged = false

    var bootResponse: BootResponseDTO? = null

    /**
     * False whenever bootResponse or any nested field is null. True only for the exact lowercase
     * value webview.
     */
    val isWebViewMode: Boolean
        get() = bootResponse?.settings?.presentation?.browserMode == "webview"

    lateinit var platformIntegrationVersion: String

    var isEnabled: Boolean = true

    lateinit var customerId: String

    @SuppressLint("HardwareIds")
    fun initialize(
        context: Context,
        config: ConfigModel,
        customerId: String,
        platformIntegrationVersion: String
    ) {
        // Each call overwrites every field assigned below, so calling initialize again replaces
        // the earlier state.
        this.config = config
        this.storage = PreferencesStore(context)
        this.versionInfo = VersionInfoProvider.getVersionInfo(context)

        // Pixel sizes follow the display's current orientation, so width and height swap when the
        // device is rotated.
        val screenWidth = context.resources.displayMetrics.widthPixels
        val screenHeight = context.resources.displayMetrics.heightPixels
        val screenDensity = context.resources.displayMetrics.densityDpi
        // Any orientation other than portrait, including undefined, is reported as landscape.
        val screenOrientation =
            if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                "portrait"
            } else {
                "landscape"
            }

        val deviceScreenInfo = ScreenInfoModel(
            width = screenWidth,
            height = screenHeight,
            density = screenDensity,
            orientation = screenOrientation,
        )

        val sharedPreferences = context.getSharedPreferences("ac_app_prefs", Context.MODE_PRIVATE)
        var guid = sharedPreferences.getString("ac_player_guid", null)

        // A missing or empty stored id is replaced by a random UUID, so the same id persists
        // across launches until the app data is cleared. apply writes to disk asynchronously.
        if (guid == null || guid.isEmpty()) {
            // Generate a new UUID if not found in SharedPreferences
            guid = UUID.randomUUID().toString()
            val editor = sharedPreferences.edit()
            editor.putString("ac_player_guid", guid)
            editor.apply()
        }

        val model = Build.MODEL
        val manufacturer = Build.MANUFACTURER
        val osName = "android"
        // The SDK integer rendered as text, for example API level 34 becomes 34.
        val osVersion = Build.VERSION.SDK_INT.toString()

        deviceInfoModel = DeviceInfoModel(
            playerGuid = guid,
            model = model,
            manufacturer = manufacturer,
            osName = osName,
            osVersion = osVersion,
            screen = deviceScreenInfo
        )

        this.customerId = customerId

        this.platformIntegrationVersion = platformIntegrationVersion

        // Ensures the ConfigStore object is initialized
        ConfigStore

        // The fetch runs in a new scope on Dispatchers.Default and is not awaited, so initialize
        // returns and logs before the config arrives.
        CoroutineScope(Dispatchers.Default).launch {
            ConfigStore.fetchConfig()
        }

        AppLogger.log(
            Log.INFO,
            "ConfigManager.initialize",
            "Configuration Initialized"
        )
    }
}
