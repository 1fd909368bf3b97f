/*
 * Runs the ongoing-shift query and always returns a BaseModel<ShiftInfoModel> instead of throwing,
 * except when the coroutine is cancelled. The public function checks connectivity, calls the API
 * and passes any thrown error to the private handler. On a 401 the handler may invalidate the
 * token; it then reads the HTTP error body and the x-tid header and builds the response through
 * ApiException. Each path writes an "apiError" log with a phase number: 0 for no network, 1 for a
 * thrown error and 2 for a reply whose code is not 0.
 */
package com.fensaren.data.change_schedule.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.change_schedule.model.ShiftInfoModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun ChangeScheduleRepository.queryCurrentShiftApiErrorHandler(
    stackTrace: String, body: Map<String, Any?>,
): BaseModel<ShiftInfoModel> {
    // A thrown error leaves through the catch with the handler's response, so result only ever
    // holds a model the server actually returned.
    val result = try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError", mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ), force = true
            )
            // Throwing here sends the offline case through the same catch, so it gets the same
            // ApiException-based response as a real host lookup failure.
            throw UnknownHostException("Network disconnect")
        }
        api.queryOngoingShift(body as Map<String, Any>)
    } catch (e: Throwable) {
        // Cancellation is rethrown so the caller's coroutine stops instead of receiving an error
        // model.
        if (e is CancellationException) throw e
        return handleCurrentShiftError(e, stackTrace)
    }
    // apply returns the server model unchanged; a non-zero code is logged but not converted into
    // an exception.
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

private fun ChangeScheduleRepository.handleCurrentShiftError(
    e: Throwable,
    stackTrace: String
): BaseModel<ShiftInfoModel> {
    val httpException = e as? HttpException
    var xid: String? = null
    var errorBody: String? = null
    if(httpException!=null){
        // A recent refresh with a pending refresh request, or a request token that differs from
        // the current one, means the 401 is only logged; every other 401 invalidates the token.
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
                    // The "Bearer " prefix is stripped so the header value compares directly with
                    // the stored token.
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
        // 处理HttpException
        xid = httpException.response()?.headers()?.get("x-tid")
        // use closes the error body's source after the bounded read.
        errorBody = httpException.response()?.errorBody()?.source()?.use { source ->
            val buffer = Buffer()
            val contentLength = httpException.response()?.errorBody()?.contentLength() ?: 0L
            // Caps the read at 8192 bytes: an unknown length of -1 gives 8192, 300 gives 300 and
            // 20000 gives 8192; a single read may still return fewer bytes than requested.
            val readSize = if (contentLength < 0L) 8192L else minOf(8192L, contentLength)
            source.read(buffer, readSize)
            buffer.readUtf8()
        }
    }
    val apiException = ApiException.from(e)
    val errorResponse: BaseModel<ShiftInfoModel> = apiException.toResponse()
    val cause = e.cause
    // "e.code" is an empty string for non-HTTP errors, and xid falls back to the last tid from
    // TidInterceptor when the response has no x-tid header.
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
