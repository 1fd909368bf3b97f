package callback

import org.json.JSONObject

/** Replies of the DeJaVoo payment app to a transaction or tip adjustment. */
interface AppListener {
    fun onRequest(json: JSONObject)
    fun onResult(json: JSONObject)
    fun onError(json: JSONObject)
    fun onLaunchError(json: JSONObject)
}
