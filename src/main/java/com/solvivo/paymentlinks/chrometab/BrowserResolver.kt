package com.solvivo.paymentlinks.chrometab

import android.content.Context
import androidx.browser.customtabs.CustomTabsClient

object BrowserResolver {
    /**
     * The package of a browser that offers a Custom Tabs service, the default browser first, or
     * null when there is none.
     */
    fun getCustomTabsPackage(context: Context): String? {
        return CustomTabsClient.getPackageName(context, null)
    }
}
