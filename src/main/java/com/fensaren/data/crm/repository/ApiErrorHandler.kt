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
 * Turns any failure into a BaseModel built by ApiException and uploads a phase-1 log. A 401 may
 * also clear the stored token.
 */
internal fun <T> handleApiError(e: Throwable, stackTrace: String): BaseModel<T> {
    var tid: String? = null
    var httpMsg: String? = null
    (e as? HttpException)?.let {
        if (it.code() == 401) {
            // 宽限期内的401可能来自旧请求，需区分后再决定是否清理token
            if (TokenManager.isRecentlyRefreshed()) {
                // While a refresh is requested, every 401 in the grace period is ignored without
                // checking which token it carried.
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
                    // A request with no Authorization header counts as stale unless the current
                    // token is null too.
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
                // Outside the grace period, any 401 clears the token, whatever token the request
                // carried.
                TokenManager.invalidateToken()
            }
        }

        // The response's x-tid header is preferred over TidInterceptor.lastTid in the log.
        tid = it.response()?.headers()?.get("x-tid")
        // Logs at most 8192 bytes of the error body from a single read. With no error body,
        // httpMsg stays null.
        httpMsg = it.response()?.errorBody()?.source()?.use { source ->
            val buffer = Buffer()
            source.read(
                buffer,
                min(
                    8192L,
                    it.response()?.errorBody()?.contentLength() ?: 0L
                )
            )
            buffer.readUtf8()
        }
    }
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
