package app.json.callback

import callback.DeviceListener
import org.json.JSONObject

/** A device query either answers (onSuccess) or fails (onFailure); the request echo is ignored. */
abstract class DeviceResultListener : DeviceListener {
    abstract fun onSuccess(response: JSONObject?)
    abstract fun onFailure(response: JSONObject?)

    override fun onRequest(json: JSONObject) {}
    override fun onResult(json: JSONObject) = onSuccess(json)
    override fun onError(json: JSONObject) = onFailure(json)
}
