// Stand-in for a browser (another program): its Custom Tabs service answers warmup, new sessions
// and relationship checks, and remembers what it was asked. Tests and UnityHostExample register it
// with Robolectric so that a Custom Tabs browser can be found and bound.
package standin

import android.net.Uri
import android.os.Bundle
import androidx.browser.customtabs.CustomTabsService
import androidx.browser.customtabs.CustomTabsSessionToken

class StubBrowserService : CustomTabsService() {
    val asked = mutableListOf<String>()

    override fun warmup(flags: Long): Boolean {
        asked += "warmup"
        return true
    }

    override fun newSession(sessionToken: CustomTabsSessionToken): Boolean {
        asked += "newSession"
        return true
    }

    override fun validateRelationship(
        sessionToken: CustomTabsSessionToken,
        relation: Int,
        origin: Uri,
        extras: Bundle?
    ): Boolean {
        asked += "validateRelationship($relation, $origin)"
        return true
    }

    override fun mayLaunchUrl(sessionToken: CustomTabsSessionToken, url: Uri?, extras: Bundle?, otherLikelyBundles: List<Bundle>?) = false

    override fun extraCommand(commandName: String, args: Bundle?): Bundle? = null

    override fun updateVisuals(sessionToken: CustomTabsSessionToken, bundle: Bundle?) = false

    override fun requestPostMessageChannel(sessionToken: CustomTabsSessionToken, postMessageOrigin: Uri) = false

    override fun postMessage(sessionToken: CustomTabsSessionToken, message: String, extras: Bundle?) = RESULT_FAILURE_DISALLOWED

    override fun receiveFile(sessionToken: CustomTabsSessionToken, uri: Uri, purpose: Int, extras: Bundle?) = false
}
