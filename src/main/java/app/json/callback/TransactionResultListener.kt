package app.json.callback

import callback.AppListener
import org.json.JSONObject

/** A transaction succeeds, fails in the payment app, or the app cannot be launched; the request echo is ignored. */
abstract class TransactionResultListener : AppListener {
    abstract fun onTransactionSuccess(response: JSONObject)
    abstract fun onTransactionFailed(response: JSONObject)
    abstract fun onApplicationLaunchFailed(response: JSONObject)

    override fun onRequest(json: JSONObject) {}
    override fun onResult(json: JSONObject) = onTransactionSuccess(json)
    override fun onError(json: JSONObject) = onTransactionFailed(json)
    override fun onLaunchError(json: JSONObject) = onApplicationLaunchFailed(json)
}
