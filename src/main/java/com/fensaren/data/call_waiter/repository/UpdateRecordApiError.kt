/*
 * Sends a call-waiter record update and reports the outcome only as a BaseModel.
 * updateRecordApiError does the offline check and service call, and a file-private handleApiError
 * turns any caught failure other than cancellation into an error model. Both write "apiError" log
 * entries with a phase number and the caller's stackTrace.
 */
package com.fensaren.data.call_waiter.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun updateRecordApiError(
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
            // Thrown inside the try, so being offline is logged twice: as phase 0 here and as
            // phase 1 from handleApiError.
            throw UnknownHostException("Network disconnect")
        }
        repo.apiService.updateCallWaiterRecord(params)
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        return handleApiError(e, stackTrace)
    }
    // A non-zero code is logged as phase 2 but not converted, so the caller receives the server's
    // own code, msg and data.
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
        // The 401 branch is the only place these functions change token state; every other status
        // just falls through to the logging and conversion below.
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
                    // Both sides are compared as plain strings after the Bearer prefix is removed;
                    // a match means the current token itself was rejected, so it is invalidated.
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
        // x-tid is read for any HttpException; for other failures it stays null and the log falls
        // back to TidInterceptor.getLastTid().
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
                // httpMsg is at most 8192 bytes decoded as UTF-8, and an empty string when the
                // body reports length 0.
                buffer.readUtf8()
            }
    }
    val apiException = ApiException.from(
        e
    )
    // The model's code and msg come from ApiException, not from the HTTP status, which is kept
    // only in the log as e.code.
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
