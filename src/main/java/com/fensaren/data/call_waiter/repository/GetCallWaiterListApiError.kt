/*
 * Queries a list of call-waiter records with the given params and hands failures to the caller as
 * a BaseModel rather than an exception. getCallWaiterListApiError checks connectivity before
 * calling the service and delegates caught failures to this file's own handleApiError. That
 * function handles 401 token invalidation, pulls the x-tid header and a capped error-body excerpt,
 * and logs everything under "apiError" before returning ApiException's model.
 */
package com.fensaren.data.call_waiter.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.call_waiter.model.CallWaiterListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun getCallWaiterListApiError(
    repo: CallWaiterRepository,
    stackTrace: String,
    params: Map<String, Any>
): BaseModel<CallWaiterListModel> {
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
            throw UnknownHostException("Network disconnect")
        }
        repo.apiService.queryCallWaiterRecords(params)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        return handleApiError(e, stackTrace)
    }
    // A reply that arrives with a non-zero code is not converted; it is logged as phase 2 with its
    // xid, or the last tid when the reply has none, and returned as is.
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

/**
 * Private to this file, so the identically named copies in the other files of this package do not
 * clash.
 */
private fun <T> handleApiError(e: Throwable, stackTrace: String): BaseModel<T> {
    var xid: String? = null
    var httpMsg: String? = null
    if (e is HttpException) {
        // Worked cases: a 401 outside the recently-refreshed window invalidates the token; inside
        // it, a requested refresh means the 401 is only logged; otherwise the token is invalidated
        // only if the request carried the current token.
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
                // Requested size worked through: length 500 reads 500, length 50000 is capped at
                // 8192, unknown length (-1) asks for 8192, and length 0 reads nothing.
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
