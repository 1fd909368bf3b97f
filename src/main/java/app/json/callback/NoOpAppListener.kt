/*
 * Ignores every JSON object it receives; it is open so subclasses can override the callback.
 */
package app.json.callback

import listener.AppListener
import org.json.JSONObject

open class NoOpAppListener : AppListener {
    override fun onJsonReceived(json: JSONObject) {
        // Default no-op implementation
    }
}
