/*
 * Sends a change-device request for a pre-checkout record and turns failures into a BaseModel
 * instead of letting them escape, except coroutine cancellation. A connectivity check runs first,
 * then the parameter map goes to repository.ghlPayApi.changeDevice, and a nonzero business code is
 * logged as phase 2 with the response xid or the last tid. Any caught throwable becomes a result
 * through ApiException.from and toResponse, after an HTTP 401 may invalidate the TokenManager
 * token and the error body and x-tid header are captured for a phase 1 log.
 */
package com.fensaren.data.checkout.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun offlinePayChangeDeviceCall(
    stackTrace: String,
    preCheckoutModel: PreCheckoutModel,
    paymentChannel: String,
    currency: String,
    shopId: String,
    repository: CheckoutRepository,
): BaseModel<Any> {
    return try {
        // Being offline is raised as an UnknownHostException so it is caught below and mapped by
        // ApiException.from like any other network failure, after its own phase 0 log.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true)
            throw UnknownHostException("Network disconnect")
        }
        val params = mutableMapOf(
            "payment_id" to preCheckoutModel.preCheckoutRecordId,
            "payment_channel" to paymentChannel,
            "currency" to currency,
            "shop_id" to shopId
        )
        val response = repository.ghlPayApi.changeDevice(params)
        // Only code 0 counts as success, but a nonzero response is still returned unchanged; it is
        // only logged here, so callers must inspect code themselves.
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
        // Cancellation has to propagate so the calling coroutine stops; without this rethrow,
        // catching Throwable would turn it into an error result.
        if (e is CancellationException) throw e
        var httpMsg: String? = null
        var tid: String? = null
        if (e is HttpException) {
            // A 401 invalidates the token unless TokenManager reports a recent refresh; in that
            // case it is ignored while a refresh is requested, or when the rejected request
            // carried a different token from the current one.
            if (e.code() == 401) {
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
                        // With no Authorization header, requestToken is null, so the 401 is
                        // ignored unless getCurrentToken also returns null.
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

            tid = e.response()?.headers()?.get("x-tid")

            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // Caps the logged body at 8192 bytes: an unknown length of -1 reads up to
                    // 8192, a 500-byte body reads 500, a 20000-byte body reads 8192, and a length
                    // of 0 reads nothing, which gives an empty string.
                    val bytesToRead = if (contentLength < 0L) 8192L else minOf(8192L, contentLength)
                    source.read(buffer, bytesToRead)
                    buffer.readUtf8()
                }
        }
        // The returned code and msg and the logged type all come from this one ApiException, so
        // the log matches what the caller receives.
        val apiException = ApiException.from(e)
        val result = apiException.toResponse<Any>()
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
