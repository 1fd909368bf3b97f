/*
 * Calls the print-shift endpoint and hands back a BaseModel in place of throwing. Only coroutine
 * cancellation is rethrown. An offline device is turned into an exception on purpose, so it runs
 * through the same catch path as a real network failure. Inside that catch, a 401 may invalidate
 * the shared TokenManager token unless it looks like a stale request from just after a refresh.
 * The x-tid header and up to 8192 bytes of the error body are captured, and the throwable is
 * converted with ApiException. Phase 0 logs are written for offline, 1 for thrown failures and 2
 * for non-zero business codes.
 */
package com.fensaren.data.change_schedule.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun cloudPrintShiftDetail(
    repository: ChangeScheduleRepository,
    stackTrace: String,
    params: Map<String, @JvmSuppressWildcards Any?>,
): BaseModel<Any?> {
    return try {
        // The phase 0 log is written first, then the throw. That means an offline call leaves both
        // a phase 0 and a phase 1 entry.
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
            throw UnknownHostException("Network disconnect")
        }
        val response = repository.api.printShift(params as Map<String, Any>)
        // A request that succeeded over HTTP can still carry a non-zero business code. It is only
        // logged and then returned unchanged. The xid falls back to the last tid when the response
        // has none.
        if (response.code != 0) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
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
        // Cancellation must escape, or a cancelled coroutine would keep running and get an error
        // response back.
        if (e is CancellationException) throw e
        val isHttpException = e is HttpException

        var xid: String? = null
        var errorBody: String? = null
        if (isHttpException) {
            val httpException = e as HttpException
            // Only a 401 touches the token. Other HTTP codes go straight to xid and body capture.
            if (httpException.code() == 401) {
                when {
                    // 如果刚刚刷新过token，检查是否是并发的request旧请求
                    TokenManager.isRecentlyRefreshed() -> {
                        // While a refresh is requested, a 401 is only logged and the token is
                        // kept.
                        if (TokenManager.isRefreshRequested()) {
                            LogUtils.writeLog(
                                "Exception",
                                mapOf(
                                    "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            // The token the failed request actually sent, with "Bearer " stripped
                            // so it can be compared with the stored one. A missing header gives
                            // null, which differs from any non-null current token and so counts as
                            // stale.
                            val currentRequestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                            val currentToken = TokenManager.getCurrentToken()
                            if (currentRequestToken != currentToken) {
                                // 宽限期内收到旧请求的401
                                LogUtils.writeLog(
                                    "Exception",
                                    mapOf(
                                        "msg" to "宽限期内收到旧请求的401，已忽略",
                                        "stackTrack" to stackTrace
                                    )
                                )
                            } else {
                                // The request used the current token, so the 401 applies to it.
                                TokenManager.invalidateToken()
                            }
                        }
                    }

                    else -> {
                        // Outside the recent-refresh window, every 401 invalidates the token.
                        TokenManager.invalidateToken()
                    }
                }
            }
            xid = e.response()?.headers()?.get("x-tid")
            errorBody = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // A null response or body gives 0 here, so nothing is read.
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // An unknown length (-1) still reads at most 8192 bytes
                val maxBytes = if (contentLength < 0L) 8192L else minOf(8192L, contentLength)
                // One read of at most maxBytes. A length of 20000 reads up to 8192 bytes; a length
                // of 300 reads up to 300. A single read may return fewer bytes, so the log can
                // hold only a prefix.
                source.read(buffer, maxBytes)
                buffer.readUtf8()
            }
        }

        // The throwable is converted into a response that the caller receives as the result.
        val apiException = ApiException.from(e)
        val apiResponse = apiException.toResponse<Any?>()
        // For non-HTTP failures, e.code is logged as an empty string. A header xid wins over the
        // last tid.
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (isHttpException) (e as HttpException).code() else "",
                "code" to apiResponse.code,
                "msg" to apiResponse.msg,
                "httpMsg" to errorBody,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        apiResponse
    }
}
