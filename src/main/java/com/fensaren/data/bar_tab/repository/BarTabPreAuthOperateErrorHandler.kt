/*
 * Calls the pre-auth operate endpoint and always hands back a BaseModel; only coroutine
 * cancellation escapes. A reply with a non-zero code is logged as phase 2 and returned unchanged.
 * Any thrown error lands in one catch block, including the offline case, which is thrown on
 * purpose. There a 401 may invalidate the session through TokenManager, the error body and trace
 * id are gathered, and ApiException turns the error into a response that is logged as phase 1 and
 * returned.
 */
package com.fensaren.data.bar_tab.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.bar_tab.model.BarTabPreAuthOperateResp
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.Response
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun BarTabRepository.barTabPreAuthOperate(
    stackTrace: String,
    params: kotlin.collections.Map<*, *>,
): BaseModel<BarTabPreAuthOperateResp> {
    return try {
        // Being offline is logged as phase 0 and then thrown, so it reaches the caller through the
        // same ApiException conversion as a failed request.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true
            )
            throw UnknownHostException("Network disconnect")
        } else {
            barTabApi.operatePreAuth(params as Map<String, Any?>)
        }.also {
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
    } catch (e: Throwable) {
        // Cancellation must keep propagating; turning it into an error response would let a
        // cancelled coroutine carry on as if it had a result.
        if (e is CancellationException) throw e
        if (e is HttpException) {
            // A 401 from a request sent with an outdated token is ignored instead of invalidating the session
            if (e.code() == 401) {
                // Outside the recently-refreshed window every 401 invalidates the token; inside
                // it, the 401 is checked further before acting.
                if (TokenManager.isRecentlyRefreshed()) {
                    // While a refresh is requested, the 401 is only logged and the token is left
                    // alone.
                    if (!TokenManager.isRefreshRequested()) {
                        val usedToken = e.response()?.raw()?.request
                            ?.header("Authorization")?.removePrefix("Bearer ")
                        // A mismatch means the request carried a token other than the current one,
                        // so only the log entry is written.
                        if (usedToken != TokenManager.getCurrentToken()) {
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
                    } else {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    }
                } else {
                    TokenManager.invalidateToken()
                }
            }
        }
        // The server's x-tid header is preferred over the last trace id seen by TidInterceptor in
        // the phase 1 log.
        val xidHeader = (e as? retrofit2.HttpException)?.response()?.headers()?.get("x-tid")
        val httpMsg = (e as? HttpException)?.let { httpException ->
            httpException.response()?.errorBody()?.source()?.use { source ->
                val buffer = okio.Buffer()
                // At most 8192 bytes are requested from the error body: a 20000-byte body asks for
                // 8192, a 300-byte body for 300.
                val contentLength = httpException.response()?.errorBody()?.contentLength() ?: 0L
                // An unknown length (-1) is read up to the cap
                source.read(buffer, if (contentLength < 0L) 8192L else minOf(8192L, contentLength))
                buffer.readUtf8()
            }
        }
        // ApiException classifies the error, and toResponse builds the BaseModel that callers
        // receive, so they check its code instead of catching.
        val e2 = ApiException.from(e)
        val r = e2.toResponse<BarTabPreAuthOperateResp>()
        LogUtils.writeLog(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to ((e as? HttpException)?.code() ?: ""),
                "code" to r.code,
                "msg" to r.msg,
                "httpMsg" to httpMsg,
                "type" to e2.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xidHeader ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ), force = true
        )
        r
    }
}
