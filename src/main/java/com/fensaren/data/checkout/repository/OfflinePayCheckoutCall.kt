/*
 * Submits an offline payment for a checkout and returns the server's BaseModel, or an error model
 * built from the caught exception. The arguments are assembled into a parameter map, with optional
 * fields added only when present, and posted through repository.ghlPayApi.offlinePay. Error
 * handling follows the same sequence as the change-device call: a connectivity check, a phase 2
 * log for nonzero business codes, a rethrow for cancellation, token invalidation on qualifying
 * 401s, and a phase 1 log with the truncated error body and x-tid.
 */
package com.fensaren.data.checkout.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.checkout.model.CheckoutOfflinePayResultModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun offlinePayCheckoutCall(
    stackTrace: String,
    amount: Long,
    paymentId: String?,
    paymentChannel: String,
    currency: String,
    innerCheckoutData: Map<String, Any>,
    shopId: String,
    isLastCheckout: Boolean,
    accountNo: String,
    deviceId: String?,
    paymentMethod: String,
    tipsAmount: Long?,
    commissionFeeAmount: Long?,
    commissionFeeName: String?,
    edcType: String?,
    paymentRecordId: String?,
    repository: CheckoutRepository,
): BaseModel<CheckoutOfflinePayResultModel> {
    return try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true)
            // The thrown exception is caught by this function's own catch, so a disconnected
            // device still gets an error result, not an exception.
            throw UnknownHostException("Network disconnect")
        }
        // payment_id is sent under its key even when null, device_type is always the fixed value
        // tablet, and inner_checkout_data is sent as a JSON string, not as a nested map.
        val params = mutableMapOf<String, Any?>(
            "amount" to amount,
            "payment_id" to paymentId,
            "payment_channel" to paymentChannel,
            "currency" to currency,
            "inner_checkout_data" to GsonUtils.toJson(innerCheckoutData),
            "shop_id" to shopId,
            "is_last_checkout" to isLastCheckout,
            "device_type" to "tablet"
        )
        // account_no takes precedence, so account_no and device_id are never both sent: for
        // example, a blank accountNo with deviceId D1 sends only device_id, while a non-blank
        // accountNo drops deviceId.
        if (accountNo.isNotBlank()) {
            params["account_no"] = accountNo
        } else if (!deviceId.isNullOrBlank()) {
            params["device_id"] = deviceId
        }

        // Blank strings are dropped here, but the nullable fields below are dropped only when
        // null, so an empty commissionFeeName or edcType is still sent.
        if (paymentMethod.isNotBlank()) {
            params["payment_method"] = paymentMethod
        }

        tipsAmount?.let { params["tips_amount"] = it }
        commissionFeeAmount?.let { params["commission_fee_amount"] = it }
        commissionFeeName?.let { params["commission_fee_name"] = it }
        edcType?.let { params["edc_type"] = it }

        // This check differs from the deviceId check: a whitespace-only paymentRecordId passes
        // isNullOrEmpty and is sent.
        if (!paymentRecordId.isNullOrEmpty()) {
            params["payment_record_id"] = paymentRecordId
        }

        val response = repository.ghlPayApi.offlinePay(params)
        // A nonzero code is logged but returned as is, so the caller decides how a rejected
        // payment is handled.
        if (response.code != 0) {
            LogUtils.writeLog(
                "apiError", mapOf(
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
    } catch (e: Throwable) {
        // Rethrown so that cancelling the coroutine aborts the payment call instead of producing
        // an error model.
        if (e is CancellationException) throw e
        var httpMsg: String? = null
        var tid: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                // During the grace period after a refresh, a 401 is ignored if a refresh is
                // requested or if the request carried a stale token; otherwise, and for any 401
                // outside that period, the token is invalidated.
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    } else {
                        // 求请携带的token是否与当前存储的就token一致
                        val requestToken = e.response()
                            ?.raw()
                            ?.request
                            ?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        // A missing header makes requestToken null, which counts as stale unless
                        // the current token is null too.
                        if (requestToken != TokenManager.getCurrentToken()) {
                            LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                        } else {
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    TokenManager.invalidateToken()
                }
            }

            // The x-tid header of the failed response is preferred in the log;
            // TidInterceptor.getLastTid is only the fallback.
            tid = e.response()?.headers()?.get("x-tid")

            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // Reads at most 8192 bytes: an unknown length of -1 reads up to 8192, a
                    // 300-byte body reads 300, and a 0-byte body yields an empty string.
                    val bytesToRead = if (contentLength < 0L) 8192L else minOf(8192L, contentLength)
                    source.read(buffer, bytesToRead)
                    buffer.readUtf8()
                }
        }
        val apiException = ApiException.from(e)
        // httpMsg only goes to the log; the typed result is built solely from the ApiException, so
        // the error body never reaches the caller.
        val result = apiException.toResponse<CheckoutOfflinePayResultModel>()
        LogUtils.writeLog(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to ((e as? HttpException)?.code() ?: ""),
                "code" to result.code,
                "msg" to result.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (tid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        result
    }
}
