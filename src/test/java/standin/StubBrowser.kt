package standin

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import androidx.browser.customtabs.CustomTabsService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Installs the stand-in browser in Robolectric's package manager: a browsable activity for http and
 * https and a Custom Tabs service, whose binder answers every bindService.
 */
object StubBrowser {
    const val PACKAGE = "org.standin.browser"
    private val service = ComponentName(PACKAGE, StubBrowserService::class.java.name)

    fun install(): StubBrowserService {
        val application = RuntimeEnvironment.getApplication()
        val packageManager = shadowOf(application.packageManager)
        val activity = ComponentName(PACKAGE, "$PACKAGE.BrowserActivity")
        packageManager.addActivityIfNotPresent(activity)
        packageManager.addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addCategory(Intent.CATEGORY_BROWSABLE)
            addDataScheme("http")
            addDataScheme("https")
        })
        packageManager.addServiceIfNotPresent(service)
        packageManager.addIntentFilterForService(service, IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION))

        val browser = Robolectric.setupService(StubBrowserService::class.java)
        val binder = browser.onBind(Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION))
        shadowOf(application).setComponentNameAndServiceForBindService(service, binder)
        return browser
    }

    /** Takes the Custom Tabs service away, as when the browser is disabled. */
    fun uninstall() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).removeService(service)
    }
}
