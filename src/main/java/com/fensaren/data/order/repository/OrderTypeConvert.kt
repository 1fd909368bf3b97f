/*
 * Sends a caller-built parameter map to the order API's type-conversion endpoint and returns the
 * BaseModel carrying OrderTypeConvertExtraData. The connectivity check, phase logging, 401 token
 * handling and error-body sampling follow the same steps as the pay-channel update. Except for
 * coroutine cancellation, every thrown error is mapped through ApiException into a typed error
 * model, so callers branch on code rather than catching exceptions.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.ws.model.OrderTypeConvertExtraData
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun OrderRepository.orderTypeConvert(
    stackTrace: String,
    params: Map<String, String>
): BaseModel<OrderTypeConvertExtraData> {
    return try {
        // The thrown exception lands in this function's own catch, so an offline call produces two
        // log entries and returns an error model.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace,
                ),
                force = true
            )
            throw UnknownHostException("Network disconnect")
        }

        // The params map is passed as is; no keys are added or checked here.
        orderApi.convertOrderType(params).also {
            // A non-zero code is logged, but the response is still returned to the caller.
            if (it.code != 0) {
                LogUtils.writeLog(
                    "apiError", mapOf(
                        "phase" to 2,
                        "code" to it.code,
                        "msg" to it.msg,
                        "reason" to it.reason,
                        "data" to it.data,
                        "xid" to (it.xid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTrace,
                    ),
                    force = true
                )
            }
        }
    } catch (e: Throwable) {
        // Rethrown first, so a cancelled coroutine is never reported as an API error.
        if (e is CancellationException) throw e
        val (xid, httpMsg) = if (e is HttpException) {
            if (e.code() == 401) {
                // Outside the recent-refresh window, any 401 invalidates the token at once.
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        //PIN登录过程中被判定401
                        LogUtils.writeLog(
                            "Exception", mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace,
                            )
                        )
                    } else {
                        // Strips the "Bearer " prefix so the raw token can be compared with
                        // TokenManager's current token; a mismatch means a stale request, and its
                        // 401 is only logged.
                        val reqToken =
                            e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        if (reqToken != TokenManager.getCurrentToken()) {
                            LogUtils.writeLog(
                                "Exception", mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace,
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
            e.response()?.headers()?.get("x-tid") to e.response()?.errorBody()?.source()?.use { source ->
                // Only the first 8 KB of the error body are logged
                val buffer = Buffer()
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // contentLength() is -1 when the length is unknown
                val prefixSize = minOf(8192L, if (contentLength < 0L) 8192L else contentLength)
                source.read(buffer, prefixSize)
                buffer.readUtf8()
            }
        } else {
            null to null
        }

        // The type parameter here must match the function's return type so the error model fits
        // BaseModel<OrderTypeConvertExtraData>.
        val apiException = ApiException.from(e)
        apiException.toResponse<OrderTypeConvertExtraData>().also {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 1,
                    "exception" to e.javaClass.simpleName,
                    "e.code" to (if (e is HttpException) e.code() else ""),
                    "code" to it.code,
                    "msg" to it.msg,
                    "httpMsg" to httpMsg,
                    "type" to apiException.type.name,
                    "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace,
                ),
                force = true
            )
        }
    }
}
