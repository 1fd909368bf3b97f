/*
 * Calls the start-shift endpoint and returns a BaseModel<StartShiftResultModel> for every outcome
 * except coroutine cancellation. A lost connection, a nonzero server code and a caught exception
 * are each logged under "apiError" with phase 0, 2 or 1, along with the caller's stack trace.
 * Caught exceptions become the returned model through ApiException, and an HTTP 401 may first
 * clear TokenManager's token.
 */
package com.fensaren.data.change_schedule.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.change_schedule.model.StartShiftResultModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import okio.Buffer
import kotlin.coroutines.cancellation.CancellationException

suspend fun ChangeScheduleRepository.startShiftWithErrorHandling(currentStackTrace: String, params: Map<String, Any?>): BaseModel<StartShiftResultModel> {
    return try {
        // The exception thrown here lands in the catch below, so a disconnect logs phase 0, then
        // phase 1, and still returns a built response.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to currentStackTrace), force = true)
            throw UnknownHostException("Network disconnect")
        }
        val response = api.startShift(params as Map<String, Any>)
        // A nonzero code is only logged; the response is returned unchanged.
        if (response.code != 0) {
            LogUtils.writeLog(
                "apiError", mapOf(
                    "phase" to 2,
                    "code" to response.code,
                    "msg" to response.msg,
                    "reason" to response.reason,
                    "data" to response.data,
                    "xid" to (response.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to currentStackTrace
                ),
                force = true
            )
        }
        response
    } catch (e: Throwable) {
        // Rethrown so cancellation reaches the coroutine scope instead of becoming a response.
        if (e is CancellationException) throw e
        // On 401, drop the token unless the request is an outdated one
        var xid: String? = null
        var msg: String? = null
        if (e is retrofit2.HttpException) {
            if (e.code() == 401) {
                if (!TokenManager.isRecentlyRefreshed()) {
                    TokenManager.invalidateToken()
                } else if (TokenManager.isRefreshRequested()) {
                    LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to currentStackTrace))
                } else {
                    // With no Authorization header this is null, which never equals the current
                    // token, so the 401 is ignored.
                    val requestAuthToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    val currentToken = TokenManager.getCurrentToken()
                    if (requestAuthToken != currentToken) {
                        LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to currentStackTrace))
                    } else {
                        TokenManager.invalidateToken()
                    }
                }
            }
            // Falls back to the interceptor's last tid when the header is absent.
            xid = e.response()?.headers()?.get("x-tid")
            msg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // Caps the read at 8192 bytes: a length of 300 reads up to 300, a length of 20000
                // reads 8192, and an unknown length (-1) also allows 8192.
                source.read(buffer, minOf(8192L, (e.response()?.errorBody()?.contentLength() ?: 0L).let { if (it < 0L) 8192L else it }))
                buffer.readUtf8()
            }
        }
        val ex = ApiException.from(e)
        val response = ex.toResponse<StartShiftResultModel>()
        LogUtils.writeLog(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to ((e as? retrofit2.HttpException)?.code() ?: ""),
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to msg,
                "type" to ex.type.name,
                "cause" to (e.cause?.let { it::class.java.simpleName } ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to currentStackTrace
            ),
            force = true
        )
        response
    }
}
