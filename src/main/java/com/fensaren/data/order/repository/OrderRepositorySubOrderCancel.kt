/*
 * Sends a sub-order cancel request through orderApi and hands every outcome back as a BaseModel,
 * throwing only on coroutine cancellation. An offline check runs first, then the call. Any failure
 * is caught: a 401 may clear the token depending on TokenManager's refresh state, and up to 8192
 * bytes of the error body are read for logging. ApiException then turns the failure into the
 * returned response. Log phases mark the path taken: 0 offline, 1 caught failure, 2 non-zero
 * server code.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * stackTrace is never inspected; it is only copied into each log entry so failures can be traced
 * to their caller.
 */
internal suspend fun OrderRepository.subOrderCancel(
    stackTrace: String,
    subOrderId: String
): BaseModel<Any> {
    val result = try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                force = true
            )
            // 构造一个网络错误响应
            // Throwing here sends the offline case through the same catch, so it also gets a phase
            // 1 report and an ApiException-built response.
            throw UnknownHostException("Network disconnect")    // 强制走catch分支
        }

        orderApi.cancelSubOrder(mapOf("sub_order_id" to subOrderId))
    } catch (e: Throwable) {
        // Rethrowing keeps structured cancellation working instead of turning a cancelled
        // coroutine into an error response.
        if (e is CancellationException) throw e
        var xid: String? = null
        var httpMsg: String? = null

        if (e is HttpException) {
            if (e.code() == 401) {
                // Outside the recent-refresh window a 401 always invalidates the token. Inside it,
                // the 401 is ignored while a refresh is requested, and otherwise only when it came
                // from an older token.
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
                        // If the request had no Authorization header, oldToken is null and matches
                        // only when getCurrentToken also returns null.
                        val oldToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        val newToken = TokenManager.getCurrentToken()
                        // A mismatch means the request went out with a token that has since been
                        // replaced, so its 401 says nothing about the current token.
                        if (oldToken != newToken) {
                            LogUtils.writeLog(
                                "Exception",
                                mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else TokenManager.invalidateToken()
                    }
                } else TokenManager.invalidateToken()
            }

            // xid stays null when there is no HTTP response; the log then falls back to
            // TidInterceptor.getLastTid().
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = e.response()?.errorBody()?.source()?.use {
                val buffer = Buffer()
                // Worked cases: contentLength 300 reads up to 300 bytes, 20000 is capped at 8192,
                // and a missing body length becomes 0, so nothing is read.
                val length = e.response()?.errorBody()?.contentLength() ?: 0L
                // 长度未知时（-1）最多读取 8192 字节
                val toRead = if (length < 0L) 8192L else minOf(8192L, length)
                // A single read may return fewer than toRead bytes, so httpMsg can be a truncated
                // prefix of the body.
                it.read(buffer, toRead)
                buffer.readUtf8()
            }
        }

        val apiException = ApiException.from(e)
        val response = apiException.toResponse<Any>()
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        return response
    }
    // Phase 2 covers calls that completed but carry a non-zero business code; the model is still
    // returned unchanged.
    if (result.code != 0) {
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to result.code,
                "msg" to result.msg,
                "reason" to result.reason,
                "data" to result.data,
                "xid" to (result.xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
    }
    return result
}
