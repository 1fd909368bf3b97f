package app.pay.dejavoo

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import app.json.callback.DeviceResultListener
import app.launcher.PaymentAppLauncher
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.denovo.app.invokeiposgo.models.IposGo
import com.fensaren.data.pay.dejavoo.model.DeJaVooDeviceModel
import com.fensaren.data.pay.dejavoo.model.DeJaVooDeviceResponse
import com.fensaren.data.pay.dejavoo.model.DeJaVooResultModel
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import kotlin.coroutines.resume

/**
 * Owns the Dejavoo ActivityResult launcher, IposGo SDK wiring, and TPN state.
 * Construct via [create] with the host Activity or Fragment so it can register its result launcher.
 * Call [resolveTpn] to get the TPN (from cache, or by fetching from SDK).
 * Call [startPayment] with a pre-built URI to launch the Dejavoo pay screen.
 */
class DeJaVooPaymentLauncher private constructor(
    owner: LifecycleOwner,
    private val callback: (Boolean, DeJaVooResultModel?) -> Unit
) {

    companion object {
        fun create(
            owner: LifecycleOwner,
            callback: (Boolean, DeJaVooResultModel?) -> Unit
        ): DeJaVooPaymentLauncher = DeJaVooPaymentLauncher(owner, callback)
    }

    var tpn: String? = null
    var deviceModel: String? = null
    private var pending = false
    private val intentFactory = ViewIntentFactory()

    /**
     * Registration happens during construction, so create must run before the host reaches
     * STARTED; any other owner type throws here.
     */
    private val launcher: ActivityResultLauncher<Intent> = when (owner) {
        is ComponentActivity -> owner.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> handleActivityResult(result) }
        is Fragment -> owner.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> handleActivityResult(result) }
        else -> throw IllegalArgumentException("Unsupported LifecycleOwner. Must be an Activity or Fragment.")
    }

    init {
        // IposGo.paymentLauncher is shared, so each new instance replaces it for all callers.
        IposGo.paymentLauncher = PaymentAppLauncher(Utils.getApp())
    }

    /** Builds the denovopay:// URI for a payment or pre-auth. */
    fun buildPayUri(
        amount: String,
        refId: String,
        isPreAuth: Boolean? = false,
        tipAmount: String? = null,
        isDebitCard: Boolean? = false
    ): String {
        val data = JSONObject()
            .put("amount", amount)
            .put("type", if (isPreAuth == true) "PRE_AUTH" else "SALE")
            .put("applicationType", "DVPAYLITE")
            .put("refId", refId)
            .put("showTipScreen", "No")

        if (isDebitCard == true) {
            data.put("paymentType", "DEBIT")
        } else {
            data.put("paymentType", "CREDIT")
        }

        // The "tip" key is sent only when tipAmount is non-null.
        tipAmount?.let { data.put("tip", it) }

        // The JSON travels as one query parameter, so it is URL-encoded; a body starting {"amount"
        // begins %7B%22amount%22.
        val encoded = URLEncoder.encode(data.toString(), StandardCharsets.UTF_8.toString())
        return "denovopay://pay?data=$encoded"
    }

    /**
     * Queries the device info. On success stores the TPN and device model, then runs [onDeviceReady];
     * on failure reports a failed payment to the callback.
     */
    fun queryDeviceInfo(onDeviceReady: () -> Unit) {
        val data = JSONObject().put("applicationType", "DVPAYLITE")

        IposGo.paymentLauncher.setDeviceListener(object : DeviceResultListener() {
            override fun onSuccess(response: JSONObject?) {
                // The response is parsed twice: its data field holds a JSON string that is parsed
                // again into the device model.
                val json = GsonUtils.fromJson(
                    GsonUtils.fromJson(response.toString(), DeJaVooDeviceResponse::class.java).data,
                    DeJaVooDeviceModel::class.java
                )
                tpn = json.tpn
                deviceModel = json.model
                onDeviceReady()
            }

            override fun onFailure(response: JSONObject?) {
                // On failure, onDeviceReady never runs, so no payment screen opens; the callback
                // sees a failed payment with no model.
                callback.invoke(false, null)
            }
        })

        IposGo.paymentLauncher.getDevice(data, launcher)
    }

    /**
     * Fetches the TPN from the Dejavoo SDK.
     * Queues concurrent callers so only one SDK request is in flight at a time.
     * Returns null if the SDK fails or an exception is thrown.
     */
    suspend fun fetchTpn(): String? = suspendCancellableCoroutine { cont ->
        if (pending) {
            // A caller arriving while a request is in flight waits for that request's result
            // instead of starting another.
            pendingWaiters.add(cont)
        } else {
            // Set before the SDK call so that any call made while it runs is queued.
            pending = true
            pendingWaiters.add(cont)

            val data = JSONObject().put("applicationType", "DVPAYLITE")

            IposGo.paymentLauncher.setDeviceListener(object : DeviceResultListener() {
                override fun onSuccess(response: JSONObject?) {
                    completeDeviceRequests(response)
                }

                override fun onFailure(response: JSONObject?) {
                    completeDeviceRequests(null)
                }
            })

            try {
                IposGo.paymentLauncher.getDevice(data, launcher)
            } catch (_: Exception) {
                // A synchronous throw must still resume every waiter, otherwise they stay
                // suspended.
                completeDeviceRequests(null)
            }
        }
    }

    private fun completeDeviceRequests(response: JSONObject?) {
        // Cleared before resuming, so a later call starts a fresh request.
        pending = false
        // This local shadows the tpn property; the field is set only by queryDeviceInfo, never
        // here.
        val tpn = if (response != null) {
            try {
                val json = GsonUtils.fromJson(
                    GsonUtils.fromJson(response.toString(), DeJaVooDeviceResponse::class.java).data,
                    DeJaVooDeviceModel::class.java
                )
                json.tpn
            } catch (_: Exception) {
                null
            }
        } else null

        pendingWaiters.forEach { it.resume(tpn) }
        pendingWaiters.clear()
    }

    /**
     * Not synchronized; pending and this list stay consistent only if calls and SDK callbacks
     * share one thread.
     */
    private val pendingWaiters = mutableListOf<kotlin.coroutines.Continuation<String?>>()

    /** Checks whether a package is installed. */
    fun isPackageInstalled(packageName: String): Boolean {
        return try {
            Utils.getApp().packageManager.getPackageInfo(packageName, 0)
            true
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Resolves the TPN: returns cached value if available, checks if app is installed,
     * fetches from SDK if needed. Returns null if app not installed, SDK fails, or exception thrown.
     */
    suspend fun resolveTpn(): String? {
        // An empty cached TPN counts as missing and triggers a fetch.
        if (tpn?.isNotEmpty() == true) return tpn
        if (!isPackageInstalled("com.denovo.app.denovopay")) return null
        return fetchTpn()
    }

    /** Queries the device info, then launches the Dejavoo payment screen with the given URI. */
    fun startPayment(uri: String) {
        // The device query runs first so tpn and deviceModel are refreshed before paying.
        queryDeviceInfo {
            val intent = intentFactory.createViewIntent(uri).apply {
                putExtra("DE_TYPE", "DE_TYPE_PAY")
            }
            launcher.launch(intent)
        }
    }

    fun adjustTip(
        amount: String,
        tipAmount: String,
        refId: String,
        onSuccess: (() -> Unit)?,
        onFailure: (() -> Unit)?
    ) {
        val data = JSONObject()
            .put("applicationType", "DVPAYLITE")
            .put("amount", amount)
            .put("type", "TIP ADJUST")
            .put("tip", tipAmount)
            .put("refId", refId)
        IposGo.paymentLauncher.setListener(PaymentCallbacks(onSuccess, onFailure))
        IposGo.paymentLauncher.adjustTip(data, launcher)
    }

    private fun handlePayResult(result: ActivityResult) {
        val data = result.data
        val transactionResult = data?.getStringExtra("transactionResult")
        val transactionResultJson = data?.getStringExtra("transactionResultJson")

        // Only the exact string "Success" counts; a missing intent or any other value is a failure
        // with no model.
        val paymentSuccess = transactionResult == "Success"
        val resultModel = if (paymentSuccess)
            GsonUtils.fromJson(transactionResultJson, DeJaVooResultModel::class.java)
        else null

        callback.invoke(paymentSuccess, resultModel)
    }

    private fun handleActivityResult(result: ActivityResult) {
        val intent = result.data
        val extras = intent?.extras

        if (extras != null) {
            for (key in extras.keySet()) {
                val value = extras.get(key)
                LogUtils.i("IntentExtras", "key: $key, value: $value (${value?.javaClass?.name})")
            }
        } else {
            LogUtils.i("IntentExtras", "No extras found.")
        }

        // A result with no action is treated as the pay screen's; SDK actions go to IposGo so its
        // listeners fire; other actions are ignored.
        when (intent?.action) {
            null -> handlePayResult(result)

            "ACTION_GET_DEVICE",
            "ACTION_PERFORM_TRANSACTION",
            "ACTION_ADJUST_TIP" -> {
                IposGo.paymentLauncher.onActivityResult(result)
            }
        }
    }
}
