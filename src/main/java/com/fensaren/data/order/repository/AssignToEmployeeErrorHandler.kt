/*
 * Calls the order API to assign work to an employee and returns a BaseModel in every case, so
 * callers never get an exception except coroutine cancellation. A connectivity check runs first:
 * when offline it writes a phase-0 log and throws, so the offline case goes through the same catch
 * path as other failures. A body with a non-zero code is logged as phase 2 and still returned
 * unchanged. In the catch block, a 401 may invalidate the token through TokenManager, the x-tid
 * header and error body are captured, a phase-1 log is written and a converted error model is
 * returned.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

/**
 * stackTrace is used only in log entries, and params is passed to orderApi.assignToEmployee
 * unchanged.
 */
internal suspend fun OrderRepository.assignToEmployeeWithErrorHandling(
    stackTrace: String,
    params: Map<String, Any?>
): BaseModel<Any> {
    return try {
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
            // Because this throws instead of returning, the offline case is converted by
            // ApiException.from like any other error, and it is logged twice: once as phase 0 here
            // and once as phase 1 in the catch block.
            throw UnknownHostException("Network disconnect")
        }
        // also keeps the API response as the return value; code 0 counts as success, and any other
        // code is logged with the response xid or, when that is null, the last tid.
        orderApi.assignToEmployee(params).also { response ->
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
        }
    } catch (e: Throwable) {
        // Cancellation has to propagate; without this the catch-all would turn a cancelled
        // coroutine into an ordinary error response.
        if (e is CancellationException) throw e
        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                // A 401 outside the recent-refresh window always invalidates the token; inside the
                // window it is ignored while a refresh is requested, and otherwise the decision
                // depends on which token the request carried.
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf(
                                "msg" to "PIN\u767b\u5f55\u8fdb\u884c\u4e2d\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        // This is the Authorization header of the failed request with the "Bearer
                        // " prefix removed; it is null when there is no raw response or no header.
                        val tokenUsed = e.response()?.raw()
                            ?.request
                            ?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        // A 401 for a request sent with an older token leaves the current token in
                        // place, and only a rejection of the current token invalidates it.
                        if (tokenUsed != TokenManager.getCurrentToken()) {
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
            // This HTTP response header, when present, replaces the last tid in the phase-1 log.
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // Worked example: a length of 20000 gives a read of 8192 bytes, a length of 300
                // gives 300, and an unknown length (-1) gives 8192.
                val limit = e.response()?.errorBody()?.contentLength() ?: 0L
                // contentLength() is -1 when the length is unknown
                source.read(buffer, if (limit < 0L) 8192L else minOf(8192L, limit)) // 只读取前8KB
                buffer.readUtf8()
            }
        }
        val apiException = ApiException.from(e)
        val errorResponse = apiException.toResponse<Any>()
        val cause = e.cause
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        // Failures come back as an error model, so callers check code instead of catching.
        errorResponse
    }
}
