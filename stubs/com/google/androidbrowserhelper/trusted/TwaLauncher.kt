// Stand-in for the Android Browser Helper's TwaLauncher, which no registry serves: it launches a
// Trusted Web Activity through androidx.browser, in the browser that offers a Custom Tabs service.
package com.google.androidbrowserhelper.trusted

import android.content.ComponentName
import android.content.Context
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.trusted.TrustedWebActivityIntentBuilder

class TwaLauncher(private val context: Context) {

    /** No splash screen is shown: splash is taken as it is passed and not used. */
    fun launch(
        builder: TrustedWebActivityIntentBuilder,
        callback: CustomTabsCallback?,
        splash: Any?,
        completion: Runnable?
    ) {
        val browser = CustomTabsClient.getPackageName(context, null) ?: return
        CustomTabsClient.bindCustomTabsService(context, browser, object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
                val session = client.newSession(callback) ?: return
                builder.build(session).launchTrustedWebActivity(context)
                completion?.run()
            }

            override fun onServiceDisconnected(name: ComponentName) {}
        })
    }
}
