/*
 * Calls the transfer-dishes-to-table endpoint and returns failures as a BaseModel rather than
 * throwing, with cancellation as the one exception. Offline and HTTP failures both reach one catch
 * block. That block may invalidate the session token on a 401, captures the trace id and up to
 * 8192 bytes of the error body, and logs them as phase 1. It then returns the response built by
 * ApiException. Calls that return normally but carry a code other than 0 are logged as phase 2.
 */
package com.fensaren.data.order.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

private suspend fun moveDishToOtherTableErrorHandler(stackTrace: String,
                                                     repository: OrderRepository,
                                                     params: Map<String, Any>): BaseModel<Any> {
    return try {
        // Connectivity is checked before each call, and when it is missing no request is sent.
        if (NetworkUtils.isConnected()) {
            repository.orderApi.transferDishesToTable(params)
        } else {
            LogUtils.writeLog(
                "apiError", mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ), force = true
            )
            // Offline is thrown as an UnknownHostException so it goes through the same catch. That gives
            // a phase 0 log and then a phase 1 log.
            throw UnknownHostException("Network disconnect")
        }
    } catch (e: Throwable) {
        // Cancellation must escape here, because catching it would turn a cancelled coroutine into
        // an ordinary error response.
        if (e is CancellationException) throw e
        // 增强错误日志
        var errorBodyStr: String? = null
        var xid: String? = null
        // Only HttpException carries a response, so other failures leave xid and errorBodyStr
        // null, and the log falls back to TidInterceptor.getLastTid().
        if (e is HttpException) {
            if (e.code() == 401) {
                // Within the grace window after a refresh, a 401 invalidates the token only when
                // no PIN login is pending and the request was sent with the current token. Outside
                // that window every 401 invalidates it.
                with(TokenManager) {
                    when {
                        // 是最近刷新了token的401
                        isRecentlyRefreshed() -> {
                            when {
                                // 是PIN登录进行中收到旧请求的401，忽略
                                isRefreshRequested() -> {
                                    LogUtils.writeLog(
                                        "Exception", mapOf(
                                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                            "stackTrack" to stackTrace
                                        )
                                    )
                                }
                                // 是旧token发起的请求收到的401，忽略
                                e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ") != getCurrentToken() -> {
                                    // A request without an Authorization header yields null in the
                                    // comparison above, so it counts as an old request unless
                                    // getCurrentToken() also returns null.
                                    LogUtils.writeLog(
                                        "Exception", mapOf(
                                            "msg" to "宽限期内收到旧请求的401，已忽略",
                                            "stackTrack" to stackTrace
                                        )
                                    )
                                }
                                // 是当前token的401，使token失效
                                else -> {
                                    invalidateToken()
                                }
                            }
                        }
                        // 未处于宽限期时，直接使token失效
                        else -> {
                            invalidateToken()
                        }
                    }
                }
            }
            // 获取错误日志
            xid = e.response()?.headers()?.get("x-tid")
            // 最多读取8192字节的错误体
            errorBodyStr = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // Asks for min(8192, contentLength) bytes, or 8192 when the length is unknown: a
                // 20000-byte body gives 8192, a 300-byte body gives 300, and an empty body gives
                // nothing. One read may return fewer bytes.
                source.read(buffer, minOf(8192L, e.response()?.errorBody()?.contentLength()?.takeIf { it >= 0L } ?: 8192L))
                // The use block closes the source afterwards, so the body is read only once. At
                // end of stream the buffer stays empty and this returns an empty string.
                buffer.readUtf8()
            }
        }
        // ApiException.from maps the throwable, including the synthetic UnknownHostException, to a
        // type and code. toResponse turns these into the model handed back to the caller.
        val exception = ApiException.from(e)
        val errResponse = exception.toResponse<Any>()
        LogUtils.writeLog(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to errResponse.code,
                "msg" to errResponse.msg,
                "httpMsg" to errorBodyStr,
                "type" to exception.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ), force = true
        )
        // This returns from the function directly, so the also block below never runs for caught
        // failures. Phase 2 therefore covers only responses the endpoint actually returned.
        return errResponse
    }.also {
        // A code other than 0 is logged as a business error, and the response's own xid is
        // preferred over the interceptor's last tid.
        if (it.code != 0) {
            LogUtils.writeLog(
                "apiError", mapOf(
                    "phase" to 2,
                    "code" to it.code,
                    "msg" to it.msg,
                    "reason" to it.reason,
                    "data" to it.data,
                    "xid" to (it.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ), force = true
            )
        }
    }
}
