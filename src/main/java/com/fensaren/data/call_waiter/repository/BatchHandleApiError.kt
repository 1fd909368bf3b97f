/*
 * Wraps the batch-handle call-waiter request so that failures come back as a BaseModel instead of
 * being thrown, and logs each failure under "apiError" with a phase number. batchHandleApiError
 * checks connectivity, calls the service, and passes any caught throwable other than cancellation
 * to handleApiError. handleApiError may invalidate the stored token on an HTTP 401, captures the
 * x-tid header and part of the error body, then builds the returned model through ApiException.
 */
package com.fensaren.data.call_waiter.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import java.net.UnknownHostException
import kotlin.coroutines.cancellation.CancellationException

suspend fun batchHandleApiError(
    repo: CallWaiterRepository,
    stackTrace: String,
    params: Map<String, Any?>
): BaseModel<Any> {
    val response = try {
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
            // Thrown inside the try so the offline case takes the same handleApiError path as a
            // real network failure.
            throw UnknownHostException("Network disconnect")
        }
        repo.apiService.batchHandleCallWaiterRecords(params)
    } catch (e: Throwable) {
        // Cancellation is rethrown so the coroutine really stops; otherwise a cancelled call would
        // be turned into an error response.
        if (e is CancellationException) throw e
        return handleApiError(e, stackTrace)
    }
    // Only code 0 passes silently; any other code is logged as phase 2, but the response is still
    // returned unchanged, so callers must check code themselves.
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
    return response
}

private fun <T> handleApiError(e: Throwable, stackTrace: String): BaseModel<T> {
    var xid: String? = null
    var httpMsg: String? = null
    if (e is HttpException) {
        // Only a 401 touches TokenManager: outside the recently-refreshed window the token is
        // invalidated at once, while inside it the 401 is ignored if a refresh is requested or if
        // the request's token differs from the current one.
        if (e.code() == 401) {
            // A 401 for a request that still carried an outdated token leaves the current token alone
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
                    val requestToken = e.response()?.raw()?.request?.header("Authorization")
                        ?.removePrefix("Bearer ")
                    if (requestToken != TokenManager.getCurrentToken()) {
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
        xid = e.response()?.headers()?.get("x-tid")
        httpMsg =
            e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // Length 0 makes the read ask for 0 bytes, so httpMsg is empty. Worked sizes:
                // length 300 reads 300, length 20000 is capped at 8192, and -1 asks for up to
                // 8192.
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                source.read(
                    // contentLength() is -1 when the length is unknown
                    buffer, if (contentLength < 0) 1024L * 8 else minOf(
                        1024L * 8,
                        contentLength
                    )
                )
                buffer.readUtf8()
            }
    }
    // The code and msg returned come from ApiException's mapping, not the raw HTTP status, which
    // is logged separately as e.code.
    val apiException = ApiException.from(
        e
    )
    val response: BaseModel<T> = apiException.toResponse()
    LogUtils.writeLog(
        "apiError",
        mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to (if (e is HttpException) e.code() else ""),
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
