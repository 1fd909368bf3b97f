package com.fensaren.data.printer.repository

import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException

internal fun <T> handleApiError(e: Throwable, stackTrace: String): BaseModel<T> {
    var xid: String? = null
    var httpMsg: String? = null
    if (e is HttpException) {
        if (e.code() == 401) {
            // Within the refresh grace period a 401 clears the token only when the rejected
            // request carried the current token.
            if (TokenManager.isRecentlyRefreshed()) {
                // While a refresh is requested, every 401 is ignored.
                if (TokenManager.isRefreshRequested()) {
                    LogUtils.writeLog(
                        tag = "Exception",
                        data = mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                    )
                } else {
                    // A request sent with an older Bearer token is stale and must not invalidate
                    // the newer one.
                    if (e.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ") != TokenManager.getCurrentToken()
                    ) {
                        LogUtils.writeLog(
                            tag = "Exception",
                            data = mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                        )
                    } else {
                        TokenManager.invalidateToken()
                    }
                }
            } else {
                TokenManager.invalidateToken()
            }
        }

        // When this header is absent, the log falls back to XidProvider.currentXid().
        xid = e.response()?.headers()?.get("x-tid")
        httpMsg = e.response()?.errorBody()?.source()?.use {
            val buffer = Buffer()
            // A missing body yields 0, so nothing is read. A 20000-byte body reads only 8192
            // bytes.
            val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
            // An unknown length (-1) still reads up to the 8 KB cap
            it.read(buffer, if (contentLength < 0L) 8192L else minOf(8192L, contentLength))
            buffer.readUtf8()
        }
    }
    val ex = ApiException.from(e)
    val result = ex.toResponse<T>()
    LogUtils.writeLog(
        tag = "apiError",
        data = mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to (if (e is HttpException) e.code() else ""),
            "code" to result.code,
            "msg" to result.msg,
            "httpMsg" to httpMsg,
            "type" to ex.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
        ),
        force = true
    )
    return result
}
