/*
 * Asks orderApi to count sub-orders for the given params map and returns the BaseModel reply,
 * turning network and HTTP failures into an error model instead of throwing, while rethrowing
 * coroutine cancellation. Control runs in one pass. An offline check logs phase 0 and throws.
 * Otherwise the API is called. The catch path first settles the token state on a 401, then logs
 * phase 1 with the error body, trace id and exception type. A reply with a non-zero code counts as
 * a result, not a failure, and is only logged as phase 2.
 */
package com.fensaren.data.order.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.order.model.SubOrderQuantityModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

/**
 * 查询子订单数量
 */
internal suspend fun OrderRepository.fetchUnconfirmedSubOrderQuantity(
    stackTrace: String,
    params: Map<String, Any?>,
): BaseModel<SubOrderQuantityModel> {

    // Every failure leaves the function through the return inside catch or a rethrow, so result is
    // only ever a server reply.
    val result = try {
        if (NetworkUtils.isConnected()) {
            orderApi.countSubOrders(params)
        } else {
            LogUtils.writeLog(
                "apiError",
                data = mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                force = true
            )
            // Raising UnknownHostException sends the offline case through the catch below, so
            // ApiException.from builds its error model as for any other exception.
            throw UnknownHostException("Network disconnect")
        }
    } catch (e: Throwable) {
        // Rethrowing keeps the calling coroutine's cancellation intact; otherwise the Throwable
        // catch would convert it into an error response.
        if (e is CancellationException) throw e
        // 401错误处理 - 根据是否在登录中采取不同策略
        if (e is HttpException && e.code() == 401) {
            // A 401 soon after a token refresh may come from a request sent with the earlier
            // token, so invalidation depends on the refresh state.
            if (TokenManager.isRecentlyRefreshed()) {
                // 如果PIN登录已在进行中，跳过本次401处理
                if (TokenManager.isRefreshRequested()) {
                    LogUtils.writeLog(
                        "Exception",
                        mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace),
                    )
                }
                // 如果宽限期内的401错误被带来的旧Token与现在的Token不一致，该401也可以被视为旧的可以忽略
                else {
                    // Stripping the Bearer prefix makes the sent token comparable with
                    // TokenManager's value. A request without the header yields null and is
                    // treated as stale whenever a current token exists.
                    val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    val currentToken = TokenManager.getCurrentToken()
                    if (requestToken != currentToken) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace),
                        )
                    }
                    // Token一致，说明不是旧请求的问题，使Token失效
                    else {
                        TokenManager.invalidateToken()
                    }
                }
            } else {
                // Outside the refresh window every 401 invalidates the token, with no token
                // comparison.
                TokenManager.invalidateToken()
            }
        }

        // A server-sent x-tid header overrides TidInterceptor's last id in the phase 1 log entry.
        val xTid = if (e is HttpException) e.response()?.headers()?.get("x-tid") else null
        val httpMsg: String? = if (e is HttpException) {
            e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // The body read is capped at 8192 bytes. For example, a 20000-byte body reads
                // 8192, a 300-byte body reads 300, and an unknown length of -1 reads up to 8192.
                val maxBytes = e.response()?.errorBody()?.contentLength() ?: 0L
                val maxLength = 8192L
                // contentLength() is -1 when the length is unknown
                source.read(buffer, if (maxBytes < 0) maxLength else minOf(maxLength, maxBytes))
                buffer.readUtf8()
            }
        } else null
        // The same ApiException provides the returned model's code and msg and the type name
        // written to the log.
        val apiException = ApiException.from(e)
        val errorResponse = apiException.toResponse<SubOrderQuantityModel>()
        LogUtils.writeLog(
            "apiError", data = mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xTid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        return errorResponse
    }
    // Non-zero codes are logged with the server's reason, data and xid, then handed back unchanged
    // for the caller to inspect.
    return result.also {
        if (it.code != 0) {
            LogUtils.writeLog(
                "apiError", data = mapOf(
                    "phase" to 2,
                    "code" to it.code,
                    "msg" to it.msg,
                    "reason" to it.reason,
                    "data" to it.data,
                    "xid" to (it.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ),
                force = true
            )
        }
    }
}
