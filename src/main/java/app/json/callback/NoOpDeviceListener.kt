/*
 * Drops each JSON object passed to it; it is open so a subclass can override the handler.
 */
package app.json.callback

import listener.DeviceListener
import org.json.JSONObject

open class NoOpDeviceListener : DeviceListener {
    override fun onJsonReceived(json: JSONObject) {
        // Default no-op implementation
    }
}
