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
 * Turns any failure into a BaseModel whose code and msg come from ApiException and logs it as
 * phase 1. A 401 may also drop the stored token.
 */
internal fun <T> Throwable.handleApiError(stack: String): BaseModel<T> {
    var httpMsg: String? = null
    var xid: String? = null
    if (this is HttpException) {
        if (code() == 401) {
            // Inside the refresh window a 401 may come from a request sent before the token
            // changed. Dropping the token then would end the new session.
            if (TokenManager.isRecentlyRefreshed()) {
                if (TokenManager.isRefreshRequested()) {
                    LogUtils.writeLog(
                        tag = "Exception", data = mapOf(
                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to stack
                        )
                    )
                } else {
                    val response = response()
                    val requestToken = response?.raw()?.request?.run {
                        header("Authorization")?.removePrefix("Bearer ")
                    }
                    // Compares the Bearer token the failed request carried with the current one. A
                    // request with no Authorization header gives null, so it is ignored unless the
                    // current token is also null.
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
        // When this header is absent, the log falls back to TidInterceptor.tid.
        xid = response()?.headers()?.get("x-tid")
        // One read of at most 8192 bytes: a 300-byte body gives 300, a 20000-byte body gives 8192.
        // use closes the source.
        httpMsg = response()?.errorBody()?.source()?.use {
            val buffer = Buffer()
            val contentLength = response()?.errorBody()?.contentLength() ?: 0L
            // An unknown length (-1) is read as up to 8192 bytes
            it.read(buffer, if (contentLength < 0) 8192L else min(8192L, contentLength))
            buffer.readUtf8()
        }
    }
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
