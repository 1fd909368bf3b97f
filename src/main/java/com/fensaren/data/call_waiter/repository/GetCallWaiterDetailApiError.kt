/*
 * Fetches one call-waiter record by recordId behind an offline check, the service call, and a
 * file-private handleApiError that converts any thrown failure into a BaseModel. Log entries under
 * "apiError" carry phase 0 for offline, 1 for a thrown failure and 2 for a reply with a non-zero
 * code, each tagged with the caller's stackTrace.
 */
package com.fensaren.data.call_waiter.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.call_waiter.model.CallWaiterDetailModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import java.util.concurrent.CancellationException

suspend fun getCallWaiterDetailApiError(
    repo: CallWaiterRepository,
    stackTrace: String,
    recordId: String
): BaseModel<CallWaiterDetailModel> {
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
            // Throwing here rather than returning lets the offline case reuse handleApiError, so
            // it gets the same ApiException mapping and phase 1 log as a real network error after
            // its phase 0 entry.
            throw UnknownHostException("Network disconnect")
        }
        repo.apiService.getCallWaiterRecord(recordId)
    } catch (e: Throwable) {
        // Rethrowing cancellation lets the coroutine stop; every other throwable ends up as a
        // returned error model.
        if (e is CancellationException) throw e
        return handleApiError(e, stackTrace)
    }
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
    // Returned whether or not code is 0; a non-zero code has only been logged.
    return response
}

private fun <T> handleApiError(e: Throwable, stackTrace: String): BaseModel<T> {
    var xid: String? = null
    var httpMsg: String? = null
    if (e is HttpException) {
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
                    // With no Authorization header this is null, and null differs from any
                    // non-null current token, so such a 401 inside the refresh window is ignored
                    // rather than clearing the token.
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
        // Taken from every HttpException, not only 401; when the header is absent the log uses
        // TidInterceptor.getLastTid() instead.
        xid = e.response()?.headers()?.get("x-tid")
        httpMsg =
            e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                source.read(
                    // contentLength() is -1 when the length is unknown
                    buffer, if (contentLength < 0) 1024L * 8 else minOf(
                        1024L * 8,
                        contentLength
                    )
                )
                // The source is closed by use after one read of at most 8192 bytes, so a long
                // error body is cut off; for non-HTTP failures httpMsg stays null.
                buffer.readUtf8()
            }
    }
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
