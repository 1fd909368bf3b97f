/*
 * Calls api.updateTransactionSettle and converts every outcome except cancellation into a
 * BaseModel<Any>, so callers check its code instead of catching exceptions. No connection, a
 * thrown call and a server code other than 0 each write a forced "apiError" entry tagged phase 0,
 * 1 or 2. A 401 is checked against TokenManager's refresh state before the token is invalidated.
 */
package com.fensaren.data.change_schedule.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import java.net.UnknownHostException
import kotlin.coroutines.cancellation.CancellationException

suspend fun ChangeScheduleRepository.updateTransactionSettle(
    stackTrace: String, params: Map<String, Any?>
): BaseModel<Any> {
    val result = try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mutableMapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                force = true
            )
            // Reaching the catch this way means an offline call produces two log entries, phase 0
            // here and phase 1 below.
            throw UnknownHostException("Network disconnect")
        }
        api.updateTransactionSettle(params as Map<String, Any>)
    } catch (e: Throwable) {
        // Cancellation is checked first inside the catch-all and rethrown, so the coroutine still
        // stops instead of receiving an error model.
        if (e is CancellationException) throw e
        var xid: String? = null
        var httpBody: String? = null
        if (e is HttpException) {
            val code = e.code()

            if (code == 401) {
                // A 401 answering a request sent with an outdated token is only logged
                if (TokenManager.isRecentlyRefreshed()) {
                    // While a refresh is requested inside the recent-refresh window, a 401 is only
                    // logged and the token is left alone.
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            "Exception",
                            mutableMapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        val requestBeforeToken =
                            e.response()?.raw()
                                ?.request?.header("Authorization")
                                ?.removePrefix("Bearer ")
                        if (requestBeforeToken != TokenManager.getCurrentToken()) {
                            LogUtils.writeLog(
                                "Exception",
                                mutableMapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            // Reached only when the rejected request used the token that is still
                            // current.
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    // Outside the recent-refresh window, every 401 invalidates the token,
                    // whichever token the request carried.
                    TokenManager.invalidateToken()
                }
            }
            // The transaction id from the error response. When it is absent, the log falls back to
            // TidInterceptor's last id.
            xid = e.response()?.headers()?.get("x-tid")
            val body = e.response()?.errorBody()
            // Reads at most the first 8 KB of the error body
            httpBody = body?.source()?.use { source ->
                val buffer = Buffer()
                val length = body.contentLength()
                // The source is closed by use after this one read, which is capped at 8192 bytes
                // whether or not the body's length is known.
                source.read(buffer, if (length < 0) 8192L else minOf(8192L, length))
                buffer.readUtf8()
            }
        }

        val apiException = ApiException.from(e)

        // On failure the caller receives this model built from the exception, not any body the
        // server sent.
        val baseModel = apiException.toResponse<Any>()

        LogUtils.writeLog(
            "apiError",
            mutableMapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to baseModel.code,
                "msg" to baseModel.msg,
                "httpMsg" to httpBody,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        return baseModel
    }
    // Only calls that returned without throwing reach this check; a code of 0 is returned without
    // logging.
    if (result.code != 0) {
        LogUtils.writeLog(
            "apiError",
            mutableMapOf(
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
