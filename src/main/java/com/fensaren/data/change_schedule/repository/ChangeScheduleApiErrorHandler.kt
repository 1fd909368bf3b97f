/*
 * Turns any failure of a schedule-change API call into an error BaseModel and writes one forced
 * "apiError" log entry at phase 1. For an HTTP 401 it uses TokenManager's refresh flags and the
 * Bearer token the failed request carried to decide whether to invalidate the current token or
 * just log and ignore the response. It also takes the x-tid response header and up to 8192 bytes
 * of the error body for the log entry only. The returned model comes from ApiException.from, not
 * from the body read here.
 */
package com.fensaren.data.change_schedule.repository

import app.log.LogUtils
import app.log.TidInterceptor
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import okio.Buffer
import retrofit2.HttpException

internal fun handleApiError(
    e: Throwable,
    stackTrace: String,
): BaseModel<Any> {
    // xid is non-null only for an HttpException whose response has an x-tid header; otherwise the
    // log falls back to TidInterceptor.getLastTid().
    val xid = e.takeIf { it is HttpException }?.run { e as HttpException }?.run {
        if (code() == 401) {
            // 捕获时已经是过期token
            // 捕获时已经触发token刷新
            if (TokenManager.isRecentlyRefreshed()) {
                //而且是捕获刷新进行时，发起刷新时的过期token，只返回错误给前端，不调用invalidateToken
                if (TokenManager.isRefreshRequested()) {
                    LogUtils.writeLog(
                        "Exception",
                        mapOf(
                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace,
                        )
                    )
                } else {
                    //如果捕获时，旧token的过期请求标识与现token不一致，则不调用invalidateToken。否则调用invalidateToken
                    val expiredToken =
                        response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")

                    // A request sent without an Authorization header gives a null expiredToken,
                    // which matches only when the current token is also null; any other mismatch
                    // means the 401 belongs to a token already replaced.
                    if (expiredToken == TokenManager.getCurrentToken()) {
                        TokenManager.invalidateToken()
                    } else {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf(
                                "msg" to "宽限期内收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace,
                            )
                        )
                    }
                }
            } else {
                //捕获时，未触发token刷新，则调用invalidateToken
                TokenManager.invalidateToken()
            }
        }
        // Runs for every HttpException, 401 or not, so the tid is captured whatever token branch
        // was taken.
        response()?.headers()?.get("x-tid")
    }
    val httpMsg = (e as? HttpException)
        ?.run {
            response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // The cap works out as: a length of 300 reads 300 bytes, 20000 reads 8192. read
                // may return fewer bytes than asked, and only those are decoded.
                val contentLength = response()?.errorBody()?.contentLength() ?: 0L
                // an unknown length (-1) still reads up to 8192 bytes
                source.read(buffer, minOf(8192L, if (contentLength < 0L) 8192L else contentLength))
                buffer.readUtf8()
            }
        }
    // httpMsg is used only for logging; the code and msg returned to the caller come from this
    // conversion.
    val ae = ApiException.from(e)
    val errorResponse = ae.toResponse<Any>()

    LogUtils.writeLog(
        "apiError",
        mapOf(
            "phase" to 1,
            "exception" to e::class.java.simpleName,
            "e.code" to ((e as? HttpException)?.code() ?: ""),
            "code" to errorResponse.code,
            "msg" to errorResponse.msg,
            "httpMsg" to httpMsg,
            "type" to ae.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
        ),
        force = true
    )
    return errorResponse
}
