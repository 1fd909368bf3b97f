/*
 * Runs the unsettled-transaction list query and turns every failure except coroutine cancellation
 * into a BaseModel<UnSettledTransactionListModel> rather than an exception. The entry function
 * checks the network, calls the API, and hands thrown errors to the private handler. For HTTP
 * errors the handler decides whether a 401 should invalidate the token, captures the x-tid header
 * and up to 8192 bytes of the error body, and converts the error through ApiException. Logs use
 * the "apiError" tag with phase 0 for offline, 1 for thrown errors and 2 for non-zero reply codes.
 */
package com.fensaren.data.change_schedule.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.change_schedule.model.UnSettledTransactionListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun ChangeScheduleRepository.queryUnSettledTransactionListApiErrorHandler(
    stackTrace: String,
    body: Map<String, Any?>,
): BaseModel<UnSettledTransactionListModel> {
    // The catch returns directly from the function, so result is only assigned when the API call
    // completes normally.
    val result = try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError", mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ), force = true
            )
            // The offline case becomes an UnknownHostException so it reaches the caller as the
            // same kind of error response as a failed host lookup.
            throw UnknownHostException("Network disconnect")
        }
        api.listUnsettledTransactions(body as Map<String, Any>)
    } catch (e: Throwable) {
        // Rethrowing cancellation keeps structured concurrency working; swallowing it would let a
        // cancelled coroutine continue with an error model.
        if (e is CancellationException) throw e
        return handleUnSettledTransactionListError(e, stackTrace)
    }
    // A reply with a non-zero code is passed back as is after logging its code, msg, reason and
    // data.
    return result.apply {
        if (code != 0) {
            LogUtils.writeLog(
                "apiError", mapOf(
                    "phase" to 2,
                    "code" to code,
                    "msg" to msg,
                    "reason" to reason,
                    "data" to data,
                    "xid" to (xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ), force = true
            )
        }
    }
}

private fun ChangeScheduleRepository.handleUnSettledTransactionListError(
    e: Throwable,
    stackTrace: String
): BaseModel<UnSettledTransactionListModel> {
    // Assigned exactly once, after ApiException converts the error, whether or not it was an HTTP
    // error.
    val errorResponse: BaseModel<UnSettledTransactionListModel>
    val httpException = e as? HttpException
    var xid: String? = null
    var errorBody: String? = null
    if (httpException != null) {
        // Only a 401 touches the token. It is invalidated unless a recent refresh is followed by a
        // pending refresh request, or the request carried a token other than the current one; in
        // those cases the 401 is only logged.
        if (httpException.code() == 401) {
            // 先判断是否为双重401。
            if (TokenManager.isRecentlyRefreshed()) {
                if (TokenManager.isRefreshRequested()) {
                    // PIN登录进行中，收到旧请求的401，已忽略
                    LogUtils.writeLog(
                        "Exception", mapOf(
                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace
                        )
                    )
                } else {
                    // 比较请求所带的token与当前token
                    val requestToken = httpException.response()?.raw()?.request?.header("Authorization")?.removePrefix(
                        "Bearer "
                    )
                    // The request token comes from the Authorization header minus "Bearer ", so
                    // equality means this request used the token still in use.
                    if (requestToken == TokenManager.getCurrentToken()) {
                        // 使token失效
                        TokenManager.invalidateToken()
                    } else {
                        // 双重401，已忽略
                        LogUtils.writeLog(
                            "Exception", mapOf(
                                "msg" to "宽限期内收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    }
                }
            } else {
                TokenManager.invalidateToken()
            }
        }
        xid = httpException.response()?.headers()?.get("x-tid")
        // Reads one chunk from the error body inside use, so the source is closed afterwards even
        // if decoding fails.
        errorBody = httpException.response()?.errorBody()?.source()?.use { source ->
            val buffer = Buffer()
            val contentLength = httpException.response()?.errorBody()?.contentLength() ?: 0L
            // Negative content length means unknown and reads 8192 bytes; otherwise the smaller of
            // the length and 8192, so 500 reads 500 and 10000 reads 8192.
            val readSize = if (contentLength < 0L) 8192L else minOf(8192L, contentLength)
            source.read(buffer, readSize)
            buffer.readUtf8()
        }
    }
    val apiException = ApiException.from(e)
    errorResponse = apiException.toResponse()
    val cause = e.cause
    // Phase 1 logs the HTTP status or an empty string, the converted code and msg, the exception
    // type name and the cause's class or "null".
    LogUtils.writeLog(
        "apiError", mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to (httpException?.code() ?: ""),
            "code" to errorResponse.code,
            "msg" to errorResponse.msg,
            "httpMsg" to errorBody,
            "type" to apiException.type.name,
            "cause" to (cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
        ), force = true
    )
    return errorResponse
}
