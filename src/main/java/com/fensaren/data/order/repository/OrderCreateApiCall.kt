/*
 * Sends an order-creation request and turns request failures into a BaseModel instead of throwing
 * them; only coroutine cancellation is rethrown. A given bar tab id sends the request to the
 * bar-tab API, and otherwise it goes to the POS order API. A transport or HTTP failure is
 * converted by ApiException and logged as phase 1. A 401 can also invalidate the token held by
 * TokenManager. A response with a non-zero code is logged as phase 2 and returned unchanged.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.order.model.confirm.OrderCreateResultModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun orderCreateApiCall(
    stackTrace: String,
    barTabId: String?,
    repository: OrderRepository,
    params: Map<String, Any?>
): BaseModel<OrderCreateResultModel> {
    val result = try {
        // A missing connection is raised as UnknownHostException so that it takes the same catch
        // path. That case writes a phase 0 entry here and then a phase 1 entry with the converted
        // response.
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
        // Null, empty and whitespace-only ids all select the POS endpoint, so an id of "  " goes
        // to createPosOrder.
        if (barTabId.isNullOrBlank()) {
            repository.orderApi.createPosOrder(params)
        } else {
            repository.barTabApi.createBarTabOrder(params)
        }
    } catch (ex: Throwable) {
        // Cancellation is rethrown so that it propagates instead of becoming an error response.
        if (ex is CancellationException) throw ex
        // Outside the grace period, every 401 invalidates the token. Inside it, the token is
        // invalidated only when no refresh is requested and the failed request carried the current
        // token.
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
                    // This is the token the failed request sent, with its "Bearer " prefix
                    // removed. A missing header gives null, which differs from any non-null
                    // current token.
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
                // One read of at most 8192 bytes is made. An unknown length (-1) uses the 8192
                // cap, a 20000-byte body is capped at 8192, and a 300-byte body asks for 300. With
                // no error body, httpMsg stays null.
                it.read(buffer, if (length < 0L) 8192L else minOf(8192L, length))
                buffer.readUtf8()
            }
            tid to httpMsg
        } else null to null

        val parsed = ApiException.from(ex)
        val response = parsed.toResponse<OrderCreateResultModel>()
        // The x-tid response header is preferred. Non-HTTP failures, or a response without that
        // header, fall back to the last tid from TidInterceptor.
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

    // Code 0 means success. Any other code is logged, but the same result is still returned, so
    // the caller decides how to react to it.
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
