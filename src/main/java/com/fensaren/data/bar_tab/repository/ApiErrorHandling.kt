/*
 * Turns any throwable from a bar-tab API call into a `BaseModel` error result and records it. An
 * HTTP 401 is first checked against `TokenManager`'s refresh state to decide whether the current
 * token is invalidated or the response is only logged as stale. The error body and transaction id
 * are then collected. `ApiException.from(e).toResponse()` builds the returned model, and a forced
 * phase-1 `apiError` log ties both together.
 */
package com.fensaren.data.bar_tab.repository

import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException

internal fun <T> handleApiError(e: Throwable, stack: String): BaseModel<T> {
    // 401：宽限期内或 PIN 登录中收到的旧请求只记录，否则令牌失效
    if (e is HttpException && e.code() == 401) {
        // With no recent refresh, a 401 means the current token itself was rejected.
        if (!TokenManager.isRecentlyRefreshed()) {
            TokenManager.invalidateToken()
        } else if (TokenManager.isRefreshRequested()) {
            LogUtils.writeLog(
                "Exception",
                mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stack)
            )
        } else {
            // This is the token the failed request actually carried, so it can be compared with
            // the current one; a mismatch means the request predates the refresh.
            val requestToken = e.response()?.raw()?.request
                ?.header("Authorization")
                ?.removePrefix("Bearer ")
            if (requestToken != TokenManager.getCurrentToken()) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stack)
                )
            } else {
                TokenManager.invalidateToken()
            }
        }
    }
    // A per-response `x-tid` header takes precedence over `TidInterceptor.getLastTid()` in the
    // log.
    val headerXtid = if (e is HttpException) e.response()?.headers()?.get("x-tid") else null
    // 读取错误响应体，最多 8192 字节
    val httpMsg = if (e is HttpException) e.response()?.errorBody()?.source()?.use { source ->
        val buffer = Buffer()
        // This reads at most 8192 bytes: an unknown length (-1) reads up to 8192, 20000 is capped
        // to 8192, 300 stays 300, and a missing body length gives 0.
        source.read(buffer, (e.response()?.errorBody()?.contentLength() ?: 0L).let { if (it < 0L) 8192L else minOf(8192L, it) })
        buffer.readUtf8()
    } else null
    val err = ApiException.from(e)
    val model: BaseModel<T> = err.toResponse()
    LogUtils.writeLog(
        "apiError",
        mapOf(
            "phase" to 1,
            "exception" to e::class.java.simpleName,
            "e.code" to (if (e is HttpException) e.code() else ""),
            "code" to model.code,
            "msg" to model.msg,
            "httpMsg" to httpMsg,
            "type" to err.type.name,
            "cause" to (e.cause?.let { it::class.java.simpleName } ?: "null"),
            "xid" to (headerXtid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stack
        ),
        force = true
    )
    return model
}
