/*
 * Calls the send-report-email endpoint and always hands back a BaseModel; the only exception that
 * escapes is coroutine cancellation. It first checks connectivity, then calls
 * repository.reportApi. A non-zero business code is logged but the response is still returned. Any
 * other throwable is turned into a fallback response from ApiException. Before that, an HTTP 401
 * is checked against TokenManager state, and the x-tid header and part of the error body are
 * captured for the log.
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
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * 调用发送报告邮件接口，并统一处理与上报接口错误。
 */
internal suspend fun sendReportEmailApiCall(
    repositoryApiCallStackTrace: String,
    repository: ReportRepository,
    params: Map<String, Any?>
): BaseModel<Any> {
    // Both values are filled only on the HttpException path; otherwise the phase 1 log takes its
    // xid from TidInterceptor.getLastTid() and logs a null httpMsg.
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
            // This is thrown inside the try, so the catch below handles it: the caller gets a
            // fallback response, and both a phase 0 and a phase 1 entry are logged.
            throw UnknownHostException("Network disconnect")
        }

        val response = repository.reportApi.sendReportEmail(params)
        // A non-zero code is only logged here; the response is returned unchanged, so callers must
        // check code themselves.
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
        // Rethrowing first keeps coroutine cancellation from being turned into an ordinary error
        // response.
        if (e is CancellationException) throw e
        if (e is HttpException) {
            if (e.code() == 401) {
                // Outside the recent-refresh window, a 401 always invalidates the token. Inside
                // the window, it is ignored while a refresh is requested; otherwise the token is
                // invalidated only if this request carried the current token.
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
                        // A header without the "Bearer " prefix is compared as it stands.
                        val authHeader = e.response()?.raw()?.request
                            ?.header("Authorization")?.removePrefix("Bearer ")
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
            val bf = Buffer()
            source?.use {
                // A length of -1 (unknown) or 20000 reads 8192 bytes; 300 reads 300; 0 reads
                // nothing and gives an empty string.
                val max = e.response()?.errorBody()?.contentLength() ?: 0L
                // 最多读取 8KB，长度未知时同样按 8KB 读取
                source.read(bf, if (max < 0 || max > 8 * 1024) 8 * 1024L else max)
                repositoryApiCallHttpMsg = bf.readUtf8()
            }
        }
        // Every non-cancellation failure, including the offline case above, ends up as this
        // fallback model.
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
