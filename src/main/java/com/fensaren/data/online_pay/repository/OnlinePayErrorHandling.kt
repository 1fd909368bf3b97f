/*
 * Turns a failed online-pay call into a BaseModel<PreCheckoutModel> error result and logs it. For
 * an HttpException it first decides whether a 401 should invalidate the stored token. It then
 * reads the x-tid header and up to 8192 bytes of the error body for the log. Every throwable, HTTP
 * or not, is mapped through ApiException, logged as phase 1 and returned.
 */
package com.fensaren.data.online_pay.repository

import app.log.LogUtils
import app.log.TidInterceptor
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import okio.Buffer
import retrofit2.HttpException

internal fun handleOnlinePayError(
    e: Throwable,
    stackTrace: String
): BaseModel<PreCheckoutModel> {
    var xTid: String? = null
    var httpMsg: String? = null
    if (e is HttpException) {
        when (e.code()) {
            // A 401 answered to a request that still carried an outdated token is ignored
            401 -> if (TokenManager.isRecentlyRefreshed()) {
                if (TokenManager.isRefreshRequested()) {
                    LogUtils.writeLog(
                        "Exception",
                        mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                    )
                } else {
                    // This is the token the failed request sent, with the "Bearer " prefix
                    // removed. It is null when the response or the header is missing.
                    val requestToken = e.response()
                        ?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    // Inside the recent-refresh window, the token is invalidated only when the
                    // rejected request used the current token. A 401 for an older token is just
                    // logged.
                    if (requestToken == TokenManager.getCurrentToken()) {
                        TokenManager.invalidateToken()
                    } else {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                        )
                    }
                }
            } else {
                // Outside that window, any 401 invalidates the token, whichever token the request
                // carried. Other status codes leave the token alone.
                TokenManager.invalidateToken()
            }
        }
        xTid = e.response()?.headers()?.get("x-tid")
        // use closes the error-body source after the read.
        httpMsg = e.response()?.errorBody()?.source()?.use { source ->
            val buffer = Buffer()
            // contentLength is -1 when unknown, and then the fallback is 8192. The read is capped
            // at 8192. For example, a 300-byte body requests 300 bytes and a 20000-byte body
            // requests 8192. A single read may return fewer bytes.
            val peekBytes = e.response()?.errorBody()?.contentLength()?.takeIf { it >= 0L } ?: 8192L
            source.read(buffer, minOf(8192L, peekBytes))
            buffer.readUtf8()
        }
    }

    // This runs for non-HTTP throwables too, whose httpMsg and xTid stay null.
    val apiException = ApiException.from(e)
    val response = apiException.toResponse<PreCheckoutModel>()
    // When no x-tid header was read, xid falls back to TidInterceptor.getLastTid().
    LogUtils.writeLog(
        "apiError",
        mapOf(
            "phase" to 1,
            "exception" to e::class.java.simpleName,
            "e.code" to if (e is HttpException) e.code() else "",
            "code" to response.code,
            "msg" to response.msg,
            "httpMsg" to httpMsg,
            "type" to apiException.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xTid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
        ),
        force = true
    )
    return response
}
