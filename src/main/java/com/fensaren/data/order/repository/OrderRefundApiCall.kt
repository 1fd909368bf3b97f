/*
 * Sends a refund request and turns request failures into a BaseModel, rethrowing only coroutine
 * cancellation. A non-empty bill id selects the bill refund endpoint, and an empty id selects the
 * order refund endpoint. Failures are converted through ApiException and logged with phase 1, and
 * a 401 may invalidate the token held by TokenManager. Responses whose code is not 0 are logged
 * with phase 2 but still returned to the caller.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun orderRefundApiCall(
    stackTrace: String,
    billId: String,
    repository: OrderRepository,
    params: MutableMap<String, Any?>
): BaseModel<out Any> {
    val result = try {
        // Throwing here sends the offline case through the catch block below, so it gets a phase 0
        // log, a phase 1 log and a converted response.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace,
                ),
                force = true,
            )
            throw UnknownHostException("Network disconnect")
        }
        // Only an empty id picks refundOrder. A whitespace-only bill id is not empty, so it still
        // goes to refundBill.
        if (billId.isNotEmpty()) {
            repository.orderApi.refundBill(params)
        } else {
            repository.orderApi.refundOrder(params)
        }
    } catch (ex: Throwable) {
        if (ex is CancellationException) throw ex
        // A 401 is left without invalidating the token in two cases: during the grace period while
        // a refresh is requested, or during the grace period when the request carried a token
        // other than the current one.
        if (ex is HttpException && ex.code() == 401) {
            // Right after a token refresh, a 401 caused by an outdated request is only logged
            if (TokenManager.isRecentlyRefreshed()) {
                if (TokenManager.isRefreshRequested()) {
                    LogUtils.writeLog(
                        "Exception",
                        mapOf(
                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace
                        )
                    )
                } else {
                    // The Authorization header of the original request is read from the raw OkHttp
                    // request attached to the response.
                    val requestAuth = ex.response()?.raw()?.request
                        ?.header("Authorization")?.removePrefix("Bearer ")
                    if (requestAuth != TokenManager.getCurrentToken()) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf(
                                "msg" to "宽限期内收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        TokenManager.invalidateToken()
                    }
                }
            } else {
                TokenManager.invalidateToken()
            }
        }
        val (tid, httpMsg) = if (ex is HttpException) {
            val tid = ex.response()?.headers()?.get("x-tid")
            val httpMsg = ex.response()?.errorBody()?.source()?.use {
                val buffer = Buffer()
                val length = ex.response()?.errorBody()?.contentLength() ?: 0L
                // The error body is read in one call capped at 8192 bytes; for example, a length
                // of 500 requests 500 bytes. The source is closed by use afterwards.
                it.read(buffer, if (length < 0L) 8192L else minOf(8192L, length))
                buffer.readUtf8()
            }
            tid to httpMsg
        } else null to null

        val parsed = ApiException.from(ex)
        // The failure is returned in place of a thrown exception, so callers distinguish errors
        // only by code and msg.
        val response = parsed.toResponse<Any>()
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to ex::class.java.simpleName,
                "e.code" to if (ex is HttpException) ex.code() else "",
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to parsed.type.name,
                "cause" to (ex.cause?.let { it::class.java.simpleName } ?: "null"),
                "xid" to (tid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace,
            ),
            force = true,
        )
        return response
    }
    // Non-zero codes are logged together with reason, data and xid, and the result is then
    // returned unchanged.
    when (result.code) {
        0 -> return result
        else -> {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to result.code,
                    "msg" to result.msg,
                    "reason" to result.reason,
                    "data" to result.data,
                    "xid" to (result.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace,
                ),
                force = true,
            )
        }
    }
    return result
}
