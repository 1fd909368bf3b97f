/*
 * Turns a failed API call's Throwable into a BaseModel, built by
 * ApiException.from(...).toResponse(), and writes one forced "apiError" log marked phase 1. There
 * are two entry points: a plain function and a Throwable extension. Both apply the same steps. For
 * an HTTP 401 they decide whether to invalidate the stored token, using TokenManager's
 * recent-refresh and refresh-requested flags and the request's bearer token. For any HttpException
 * they also collect the x-tid header and up to 8192 bytes of the error body, but these only go
 * into the log.
 */
package com.fensaren.data.crm.repository

import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import kotlin.math.min

/**
 * The stackTrace string is only written to the logs. It does not affect the returned model.
 */
internal fun <T> handleApiError(e: Throwable, stackTrace: String): BaseModel<T> {
    var tid: String? = null
    var httpMsg: String? = null
    (e as? HttpException)?.let {
        if (it.code() == 401) {
            // 宽限期内的401可能来自旧请求，需区分后再决定是否清理token
            if (TokenManager.isRecentlyRefreshed()) {
                // While a refresh is requested inside the grace window, the 401 is only logged and
                // the token is kept.
                if (TokenManager.isRefreshRequested()) {
                    LogUtils.writeLog(
                        "Exception",
                        mapOf(
                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace
                        )
                    )
                } else {
                    // 只有携带当前token的请求返回401时才清理
                    val auth = it.response()?.raw()?.request?.header("Authorization")
                    val currentToken = TokenManager.getCurrentToken()
                    // This compares the token with its "Bearer " prefix stripped. A request
                    // without the header gives null, which counts as an old request unless the
                    // current token is also null.
                    if (auth?.removePrefix("Bearer ") != currentToken) {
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
                // Outside the grace window, every 401 invalidates the token.
                TokenManager.invalidateToken()
            }
        }

        // When this header is absent, the log falls back to TidInterceptor.getLastTid().
        tid = it.response()?.headers()?.get("x-tid")
        // The read is capped at 8192 bytes. An unknown length of -1 becomes 8192, a length of 300
        // reads up to 300, and a length of 20000 reads up to 8192. The use block closes the source
        // afterwards.
        httpMsg = it.response()?.errorBody()?.source()?.use { source ->
            val buffer = Buffer()
            source.read(
                buffer,
                min(
                    8192L,
                    (it.response()?.errorBody()?.contentLength() ?: 0L).let { len -> if (len < 0) 8192L else len }
                )
            )
            buffer.readUtf8()
        }
    }
    // The returned model comes from ApiException mapping the Throwable, not from the HTTP error
    // body read above.
    val apiErrorMsg = ApiException.from(e)
    val bodyData = apiErrorMsg.toResponse<T>()
    LogUtils.writeLog(
        "apiError",
        mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to if (e is HttpException) e.code() else "",
            "code" to bodyData.code,
            "msg" to bodyData.msg,
            "httpMsg" to httpMsg,
            "type" to apiErrorMsg.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (tid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
        ),
        force = true
    )
    return bodyData
}

/**
 * Both functions take a Throwable and a String on the JVM. The distinct JvmName keeps their JVM
 * signatures from clashing in the same file class.
 */
@JvmName("throwableHandleApiError")
internal fun <T> Throwable.handleApiError(stack: String): BaseModel<T> {
    var httpMsg: String? = null
    var xid: String? = null
    if (this is HttpException) {
        if (code() == 401) {
            if (TokenManager.isRecentlyRefreshed()) {
                if (TokenManager.isRefreshRequested()) {
                    LogUtils.writeLog(
                        tag = "Exception", data = mapOf(
                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to stack
                        )
                    )
                } else {
                    // This branch is the same token check as the plain function: a bearer token
                    // that differs from the current one is treated as coming from an old request.
                    val response = response()
                    val requestToken = response?.raw()?.request?.run {
                        header("Authorization")?.removePrefix("Bearer ")
                    }
                    if (requestToken != TokenManager.getCurrentToken()) {
                        LogUtils.writeLog(
                            tag = "Exception", data = mapOf(
                                "msg" to "宽限期内收到旧请求的401，已忽略",
                                "stackTrack" to stack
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
        xid = response()?.headers()?.get("x-tid")
        httpMsg = response()?.errorBody()?.source()?.use {
            val buffer = Buffer()
            val contentLength = response()?.errorBody()?.contentLength() ?: 0L
            // An unknown length (-1) is read as up to 8192 bytes
            it.read(buffer, if (contentLength < 0) 8192L else min(8192L, contentLength))
            buffer.readUtf8()
        }
    }
    // As in the plain function, httpMsg and xid feed only the log, never the result.
    val ex = ApiException.from(this)
    val result: BaseModel<T> = ex.toResponse()
    LogUtils.writeLog(
        tag = "apiError", data = mapOf(
            "phase" to 1,
            "exception" to this::class.java.simpleName,
            "e.code" to if (this is HttpException) this.code() else "",
            "code" to result.code,
            "msg" to result.msg,
            "httpMsg" to httpMsg,
            "type" to ex.type.name,
            "cause" to (cause?.let { it::class.java.simpleName } ?: "null"),
            "xid" to (xid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stack
        ), force = true
    )
    return result
}
