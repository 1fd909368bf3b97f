package callback

import org.json.JSONObject

/** Replies of the DeJaVoo payment app to a device (TPN) query. */
interface DeviceListener {
    fun onRequest(json: JSONObject)
    fun onResult(json: JSONObject)
    fun onError(json: JSONObject)
}
