/*
 * Calls the update-report-push-config endpoint and returns a BaseModel in every case except
 * coroutine cancellation, which is rethrown. The request is skipped when NetworkUtils reports no
 * connection. The resulting UnknownHostException falls into the same catch as the other failures.
 * A non-zero business code is logged as phase 2, and the server response is still returned. On
 * failure, a 401 may invalidate the shared TokenManager token. The x-tid header and up to 8 KB of
 * the error body go into the phase 1 log before ApiException builds the fallback response.
 */
package com.fensaren.data.report.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * 调用更新报告推送配置接口，并统一处理与上报接口错误。
 */
internal suspend fun updateReportPushConfigApiCall(
    repositoryApiCallStackTrace: String,
    repository: ReportRepository,
    params: Map<String, Any?>
): BaseModel<Any> {
    // These stay null unless the failure is an HttpException; a null tid makes the log use
    // TidInterceptor.getLastTid() instead.
    var repositoryApiCallTid: String? = null
    var repositoryApiCallHttpMsg: String? = null
    return try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to repositoryApiCallStackTrace
                ),
                force = true
            )
            // This is caught below, so being offline yields a fallback model plus phase 0 and
            // phase 1 log entries rather than an exception.
            throw UnknownHostException("Network disconnect")
        }

        val response = repository.reportApi.updateReportPushConfig(params)
        // Only the log reacts to a non-zero code; the same response object is returned.
        if (response.code != 0) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to response.code,
                    "msg" to response.msg,
                    "reason" to response.reason,
                    "data" to response.data,
                    "xid" to (response.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to repositoryApiCallStackTrace
                ),
                force = true
            )
        }
        response
    } catch (e: Throwable) {
        // Cancellation must propagate, so it is rethrown before the general handling.
        if (e is CancellationException) throw e
        if (e is HttpException) {
            if (e.code() == 401) {
                // Within the recent-refresh window, a 401 leaves the token alone while a refresh
                // is requested. It also leaves the token alone when the request's bearer token
                // differs from the current one, so a late 401 from an earlier token does not
                // discard a newer one. Outside the window, a 401 always invalidates.
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to repositoryApiCallStackTrace
                            )
                        )
                    } else {
                        val authHeader = e.response()?.raw()?.request
                            ?.header("Authorization")?.removePrefix("Bearer ")
                        // If the request had no Authorization header, authHeader is null and is
                        // compared as null.
                        if (authHeader != TokenManager.getCurrentToken()) {
                            LogUtils.writeLog(
                                "Exception",
                                mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to repositoryApiCallStackTrace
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
            repositoryApiCallTid = e.response()?.headers()?.get("x-tid")
            // 读错误响应体日志
            val source = e.response()?.errorBody()?.source()
            // The body is collected into this local inside use and copied to the outer variable
            // afterwards; it stays null when there is no error body.
            var httpMsgBuf: String? = null
            source?.use {
                // Examples: an unknown length (-1) or 50000 bytes gives len 8192; a 120-byte body
                // gives 120.
                val max = e.response()?.errorBody()?.contentLength() ?: 0L
                // 最多读取 8KB，长度未知时同样按 8KB 读取
                val len = if (max < 0 || max > 8 * 1024) 8 * 1024L else max
                val bufn = okio.Buffer()
                source.read(bufn, len)
                httpMsgBuf = bufn.readUtf8()
            }
            repositoryApiCallHttpMsg = httpMsgBuf
        }
        // ApiException decides the fallback code and msg; they are logged, and the model is
        // returned to the caller.
        val apiException = ApiException.from(e)
        val fallbackResponse: BaseModel<Any> = apiException.toResponse()
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to fallbackResponse.code,
                "msg" to fallbackResponse.msg,
                "httpMsg" to repositoryApiCallHttpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (repositoryApiCallTid ?: TidInterceptor.getLastTid()),
                "stackTrace" to repositoryApiCallStackTrace
            ),
            force = true
        )
        fallbackResponse
    }
}
