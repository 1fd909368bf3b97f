/*
 * Adapts TransactionResultListener events to two optional lambdas, and logs the response on either
 * failure path before it runs onFailure.
 */
package app.pay.dejavoo

import app.json.callback.TransactionResultListener
import com.blankj.utilcode.util.LogUtils
import org.json.JSONObject

class PaymentCallbacks(
    private val onSuccess: (() -> Unit)?,
    private val onFailure: (() -> Unit)?
) : TransactionResultListener() {

    override fun onTransactionSuccess(response: JSONObject) {
        onSuccess?.invoke()
    }

    override fun onTransactionFailed(response: JSONObject) {
        LogUtils.i("IntentExtras", "onTransactionFailed $response")
        onFailure?.invoke()
    }

    /**
     * A launch failure is reported the same way as a declined transaction, and a null onFailure
     * makes both of them do nothing.
     */
    override fun onApplicationLaunchFailed(response: JSONObject) {
        LogUtils.i("IntentExtras", "onApplicationLaunchFailed $response")
        onFailure?.invoke()
    }
}
