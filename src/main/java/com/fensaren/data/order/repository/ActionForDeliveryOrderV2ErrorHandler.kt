/*
 * Calls the delivery API's actionForDeliveryOrderV2 with the given params and turns every failure
 * except cancellation into a BaseModel error response instead of throwing. Failures are logged
 * under "apiError" with a phase number: 0 when no network is detected before the call, 1 for any
 * caught exception, and 2 when the call completes with a non-zero code. For an HTTP failure it may
 * invalidate the token through TokenManager, and it logs the x-tid header and up to 8192 bytes of
 * the error body.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun OrderRepository.actionForDeliveryOrderV2ErrorHandler(
    stackTrace: String,
    params: Map<String, Any>
): BaseModel<Void> {
    val result = try {
        // The UnknownHostException thrown here is caught below, so a disconnect is logged twice:
        // once as phase 0 and once as phase 1.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog("apiError", mapOf(
                "phase" to 0,
                "msg" to "Network disconnect",
                "stackTrace" to stackTrace
            ), force = true)
            throw UnknownHostException("Network disconnect")
        }
        deliveryApi.actionForDeliveryOrderV2(params)
    } catch (e: Throwable) {
        // Rethrown so that coroutine cancellation keeps propagating instead of being turned into
        // an error response.
        if (e is CancellationException) throw e
        val (xid, httpMsg) = (e as? HttpException)?.run {
            // A 401 only drops the token when it was sent with the current one
            if (code() == 401) {
                // Inside the recent-refresh window, a 401 is only logged while a refresh is
                // requested or when a stale token was sent.
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    } else {
                        val sendToken = response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        val currentToken = TokenManager.getCurrentToken()
                        if (sendToken != currentToken) {
                            LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                        } else {
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    TokenManager.invalidateToken()
                }
            }
            val xid = response()?.headers()?.get("x-tid")
            val message = response()?.errorBody()?.source()?.use { responseBody ->
                val buffer = Buffer()
                val contentLength = response()?.errorBody()?.contentLength()?:0L
                // contentLength() is -1 when the length is unknown
                responseBody.read(buffer, if (contentLength < 0L) 8192L else minOf(8192L, contentLength))
                buffer.readUtf8()
            }
            xid to message
        } ?: (null to null)
        val exception = ApiException.from(e)
        val response = exception.toResponse<Void>()
        LogUtils.writeLog("apiError", mapOf(
            "phase" to 1,
            "exception" to e::class.java.simpleName,
            "e.code" to (if (e is HttpException) e.code() else ""),
            "code" to response.code,
            "msg" to response.msg,
            "httpMsg" to httpMsg,
            "type" to exception.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
        ), force = true)
        // This returns from the whole function, so the phase 2 check below only sees calls that
        // completed.
        return response
    }
    if (result.code != 0) {
        LogUtils.writeLog("apiError", mapOf(
            "phase" to 2,
            "code" to result.code,
            "msg" to result.msg,
            "reason" to result.reason,
            "data" to result.data,
            "xid" to (result.xid?:TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
        ), force = true)
    }
    return result
}
