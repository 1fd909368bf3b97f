/*
 * Updates the tip amount on a checkout record and returns a BaseModel, turning every failure
 * except cancellation into an error response. The flow matches the split checkout call: a network
 * check, a body built from the arguments, a call through checkoutApi, logging when the code is not
 * 0, and a catch that handles 401s through TokenManager and logs the exception.
 */
package com.fensaren.data.checkout.repository

import app.log.LogUtils
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import java.net.UnknownHostException
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun CheckoutRepository.orderTipsUpdateCall(
    stackTrace: String,
    amount: Long,
    checkoutRecordId: String,
    shopId: String,
    paymentMethod: String,
    transactionId: String?
): BaseModel<Any?> {
    // Both the success path and the catch produce the returned value.
    return try {
        // The disconnect exception is caught below and converted like any other failure.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true)
            throw UnknownHostException("Network disconnect")
        }
        val body = LinkedHashMap<String, Any?>().apply {
            put("amount", amount)
            put("checkout_record_id", checkoutRecordId)
            put("shop_id", shopId)
            // Only "cash" and "non_cash" are sent as they are. Any other value, such as an empty
            // string, is sent as payment_method "third_party_payment", with the original string
            // placed in sub_payment_method.
            when (paymentMethod) {
                "cash", "non_cash" -> {
                    put("payment_method", paymentMethod)
                }
                else -> {
                    put("payment_method", "third_party_payment")
                    put("sub_payment_method", paymentMethod)
                }
            }
            // The transaction id is added only when it has non-blank text.
            if (!transactionId.isNullOrBlank()) {
                put("transaction_id", transactionId)
            }
        }
        val response = checkoutApi.updateOrderTips(body)
        // A code other than 0 is logged as phase 2, but the response is still returned to the
        // caller as it is.
        if (response.code != 0) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to response.code,
                    "msg" to response.msg,
                    "reason" to response.reason,
                    "data" to response.data,
                    "xid" to (response.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ),
                force = true
            )
        }
        response
    } catch (th: Throwable) {
        // Rethrowing cancellation stops this function from swallowing coroutine cancellation.
        if (th is CancellationException) throw th
        // A 401 from a request sent with an outdated token is ignored while a refresh is in progress
        if (th is HttpException && th.code() == 401) {
            // A 401 invalidates the token unless a refresh happened recently and either a refresh
            // is requested or the failed request's bearer token differs from the current one; in
            // those two cases it is only logged.
            when {
                !TokenManager.isRecentlyRefreshed() ->
                    TokenManager.invalidateToken()
                TokenManager.isRefreshRequested() -> LogUtils.writeLog(
                    "Exception", mapOf(
                        "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                        "stackTrack" to stackTrace
                    )
                )
                th.response()?.raw()?.request?.header("Authorization")
                    ?.removePrefix("Bearer ") != TokenManager.getCurrentToken() ->
                    LogUtils.writeLog(
                        "Exception", mapOf(
                            "msg" to "宽限期内收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace
                        )
                    )
                else -> TokenManager.invalidateToken()
            }
        }
        val (errTid, httpMsg) = when (th) {
            is HttpException -> {
                // The x-tid header from the failed response is logged; when it is absent, the last
                // tid from TidInterceptor is used instead.
                val tid = th.response()?.headers()?.get("x-tid")
                val errBody = th.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    // An unknown length of -1 allows up to 8192 bytes, a known length reads at
                    // most that many bytes, and an unavailable body defaults to 0, so nothing is
                    // read.
                    val contentLength = th.response()?.errorBody()?.contentLength() ?: 0L
                    // An unknown length is reported as -1; read up to the limit then
                    source.read(buffer, if (contentLength < 0) 8192L else minOf(8192L, contentLength))
                    buffer.readUtf8()
                }
                tid to errBody
            }
            else -> null to null
        }
        // The error type and the response code come from the ApiException mapping, not from the
        // raw HTTP status.
        val apiError = ApiException.from(th)
        val resp = apiError.toResponse<Any?>()
        LogUtils.writeLog("apiError", mapOf(
            "phase" to 1,
            "exception" to th::class.java.simpleName,
            "e.code" to if (th is HttpException) th.code() else "",
            "code" to resp.code,
            "msg" to resp.msg,
            "httpMsg" to httpMsg,
            "type" to apiError.type.name,
            "cause" to (th.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (errTid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
        ), force = true)
        resp
    }
}
