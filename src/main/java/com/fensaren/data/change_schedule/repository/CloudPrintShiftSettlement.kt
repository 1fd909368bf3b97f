/*
 * Does the same as the print-shift detail call, but for the print-shift-settlement endpoint, and
 * its result type holds a non-null Any. The offline check throws, so it is handled like any other
 * failure. Non-zero business codes are logged but still returned. Thrown failures become a
 * BaseModel through ApiException, and cancellation is rethrown. A 401 can invalidate the shared
 * TokenManager token, unless a refresh was just done and the request is judged stale. Each path
 * writes one "apiError" entry per phase: 0 for offline, 1 for a thrown failure, 2 for a non-zero
 * code.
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

internal suspend fun cloudPrintShiftSettlement(
    repository: ChangeScheduleRepository,
    stackTrace: String,
    params: Map<String, @JvmSuppressWildcards Any?>,
): BaseModel<Any> {
    return try {
        // Offline logs phase 0 and then throws, so the catch below also logs phase 1 for the same
        // call.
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
        val response = repository.api.printShiftSettlement(params as Map<String, Any>)
        // A non-zero code means the server rejected the request inside a normal HTTP reply. It is
        // logged, and the caller still gets the response as-is.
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
        // The explicit return leaves the function from inside the try. The catch result below is
        // used only when something was thrown.
        return response
    } catch (e: Throwable) {
        // Rethrowing keeps coroutine cancellation working instead of turning it into an error
        // result.
        if (e is CancellationException) throw e
        val isHttpException = e is HttpException

        var xid: String? = null
        var errorBody: String? = null
        if (isHttpException) {
            val httpException = e as HttpException
            if (httpException.code() == 401) {
                when {
                    // 如果刚刚刷新过token，检查是否是并发的request旧请求
                    TokenManager.isRecentlyRefreshed() -> {
                        // A pending refresh request means this 401 is only logged and the token is
                        // not invalidated.
                        if (TokenManager.isRefreshRequested()) {
                            LogUtils.writeLog(
                                "Exception",
                                mapOf(
                                    "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            // The stripped token from the request's own Authorization header. If
                            // it differs from the current token, the request was sent before the
                            // refresh.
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
                                // The 401 came back for the current token, so that token is
                                // invalidated.
                                TokenManager.invalidateToken()
                            }
                        }
                    }

                    else -> {
                        // With no recent refresh, any 401 invalidates the token straight away.
                        TokenManager.invalidateToken()
                    }
                }
            }
            // The server's x-tid header is kept so the phase 1 log can use it ahead of the last
            // tid.
            xid = e.response()?.headers()?.get("x-tid")
            errorBody = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // A negative length means unknown, and the line below caps that at 8192 bytes. A
                // missing body gives 0 and an empty string.
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // An unknown length (-1) still reads at most 8192 bytes
                val maxBytes = if (contentLength < 0L) 8192L else minOf(8192L, contentLength)
                // Reads once, up to maxBytes. For example, a length of 10000 gives at most 8192
                // bytes. use closes the source afterwards.
                source.read(buffer, maxBytes)
                buffer.readUtf8()
            }
        }

        val apiException = ApiException.from(e)
        // The response built from the exception is what the caller receives as the result.
        val apiResponse = apiException.toResponse<Any>()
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
