/*
 * Wraps the pre-auth tips status call so that callers receive a BaseModel rather than an
 * exception, with coroutine cancellation the only throwable passed through. The flow has three
 * steps. A disconnected device is turned into an UnknownHostException before the API is touched.
 * Any thrown error goes through the 401 token checks, an 8 KB-capped error-body read and
 * ApiException mapping. A returned model with a non-zero code gets its own log entry. All apiError
 * entries are written with force = true and carry the caller-supplied stackTrace.
 */
package com.fensaren.data.change_schedule.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import kotlin.coroutines.cancellation.CancellationException
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response

/**
 * Calls the pre-auth tips status API and turns any failure into a [BaseModel], logging
 * non-zero result codes and errors. A 401 invalidates the token unless it comes from a stale request.
 */
suspend fun ChangeScheduleRepository.updatePreAuthAddTipsStatusWithErrorHandler(
    stackTrace: String?,
    params: Map<String, Any?>,
): BaseModel<Any> {
    val baseModel = try {
        // Phase 0 is logged when NetworkUtils.isConnected() is false, before the tips API is called. Thrown
        // errors log phase 1 and non-zero codes log phase 2.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace,
                ),
                force = true
            )
            // The thrown exception is caught just below, so the offline case ends as an
            // ApiException-based model with a phase-1 log too.
            throw UnknownHostException("Network disconnect")
        }
        // The cast changes only the static type; null values in params are passed through as they
        // are.
        api.preAuthTips(params as Map<String, Any>)
    } catch (e: Throwable) {
        // Cancellation must propagate so the calling coroutine stops; catching Throwable would
        // otherwise absorb it.
        if (e is CancellationException) throw e
        if (e is HttpException && e.code() == 401) {
            // A 401 soon after a token refresh is treated as possibly stale. It is logged and
            // ignored while a refresh is requested, or when the request's token differs from the
            // current one.
            if (TokenManager.isRecentlyRefreshed()) {
                if (TokenManager.isRefreshRequested()) {
                    LogUtils.writeLog(
                        "Exception",
                        mapOf(
                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace
                        )
                    )
                } else {
                    // Missing response, request or Authorization header all yield null here, which
                    // is then compared with the current token.
                    val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    // Example: the request carried the old token X while TokenManager now holds Y,
                    // so X differs from Y and no invalidation happens.
                    if (requestToken != TokenManager.getCurrentToken()) {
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
                // No recent refresh, so the 401 always invalidates the token.
                TokenManager.invalidateToken()
            }
        }
        var xid: String? = null
        var httpMsgBody: String? = null
        if (e is HttpException) {
            // When the response has no x-tid header, the log falls back to
            // TidInterceptor.getLastTid().
            xid = e.response()?.headers()?.get("x-tid")
            httpMsgBody = e.response()
                ?.errorBody()
                ?.source()
                ?.use { src ->
                    // 仅读取最多 8KB
                    val buf = Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // Example: an unknown length (-1) caps the read at 8192 bytes; a declared
                    // 1000-byte body reads 1000; a 50000-byte body reads 8192.
                    val max = if (contentLength < 0) 8 * 1024L else minOf(8 * 1024L, contentLength)
                    src.read(buf, max)
                    // The bytes read so far are decoded as UTF-8 and end up in the log's httpMsg
                    // field.
                    buf.readUtf8()
                }
        }
        // The code and msg logged and returned come from this mapping of the throwable.
        val apiException = ApiException.from(e)
        val baseModel = apiException.toResponse<Any>()
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to if(e is HttpException) e.code() else"",
                "code" to baseModel.code,
                "msg" to baseModel.msg,
                "httpMsg" to httpMsgBody,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        // Any other Throwable ends here as a BaseModel and is never rethrown.
        return baseModel
    }
    // Reached only when the API call returned. A zero code is passed back silently, anything else
    // is logged first.
    if (baseModel.code != 0) {
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to baseModel.code,
                "msg" to baseModel.msg,
                "reason" to baseModel.reason,
                "data" to baseModel.data,
                "xid" to (baseModel.xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
    }
    return baseModel
}
