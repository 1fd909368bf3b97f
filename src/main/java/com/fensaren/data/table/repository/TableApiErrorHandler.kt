/*
 * Converts a thrown API error into a BaseModel through ApiException and logs it as "apiError"
 * phase 1. For an HttpException it first applies the 401 token rules with TokenManager, then takes
 * the x-tid header and the start of the error body for the log entry.
 */
package com.fensaren.data.table.repository

import app.log.LogUtils
import app.log.TidInterceptor
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import okio.Buffer
import retrofit2.HttpException

internal suspend fun handleTableApiError(
    e: Throwable,
    stackTrace: String,
): BaseModel<Any> {
    var sLogInfo: String? = null
    var xid: String? = null
    if (e is HttpException) {
        // Within the grace period after a recent refresh, a 401 only invalidates the token when no
        // refresh is requested and the request's Bearer token matches the current one; otherwise
        // it is logged and ignored. Outside that period every 401 invalidates the token.
        if (e.code() == 401) {
            if (TokenManager.isRecentlyRefreshed()) {
                if (TokenManager.isRefreshRequested()) {
                    LogUtils.writeLog(
                        "Exception",
                        mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                    )
                } else {
                    val usedToken =
                        e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    if (usedToken != TokenManager.getCurrentToken()) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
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
        // 从响应体中提取日志信息
        val body = e.response()?.errorBody()
        body?.source()?.use { source ->
            val buffer = Buffer()
            // The read is capped at 8192 bytes: an unknown length of -1 reads up to 8192, a length
            // of 300 reads at most 300, and 20000 is capped at 8192.
            val contentLength = body?.contentLength() ?: 0L
            // 长度未知（-1）时最多读取 8192 字节
            source.read(buffer, if (contentLength < 0) 8192L else minOf(8192L, contentLength))
            sLogInfo = buffer.readUtf8()
        }
    }

    // The code and msg in the log come from this same converted result, which is what the caller
    // receives.
    val apiException = ApiException.from(e)
    val result = apiException.toResponse<Any>()
    LogUtils.writeLog(
        "apiError",
        mapOf(
            "phase" to 1,
            "exception" to e::class.java.simpleName,

            "e.code" to if (e is HttpException) e.code() else "",
            "code" to result.code,
            "msg" to result.msg,

            "httpMsg" to sLogInfo,
            "type" to apiException.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
        ),
        force = true
    )
    return result
}
