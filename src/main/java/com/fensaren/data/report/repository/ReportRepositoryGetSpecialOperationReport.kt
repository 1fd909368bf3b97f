/*
 * Loads the special operation report and answers with a BaseModel whether the call works or fails;
 * only coroutine cancellation escapes as an exception. Offline state is detected before calling
 * the API. Failures are converted through ApiException into an error model, a 401 may drop the
 * TokenManager token, and diagnostic fields are logged under phase numbers 0, 1 and 2.
 */
package com.fensaren.data.report.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.report.model.SpecialOperationReportModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * params are forwarded untouched to the API, and stackTrace only ends up in log data.
 */
suspend fun getSpecialOperationReport(
    repository: ReportRepository,
    stackTrace: String,
    params: Map<String, Any?>
): BaseModel<SpecialOperationReportModel> {

    return try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                tag = "apiError",
                data = mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                force = true
            )
            // The catch block below handles this too, so going offline produces both a phase 0 and
            // a phase 1 log entry.
            throw UnknownHostException("Network disconnect")
        }

        repository.reportApi.getSpecialOperationReport(params)

    } catch (e: Throwable) {
        // Letting cancellation through keeps structured concurrency working instead of reporting
        // it as an API error.
        if (e is CancellationException) throw e
        var xid: String? = null
        var httpMsg: String? = null

        if (e is HttpException) {
            if (e.code() == 401) {

                // The token survives a 401 only inside the recent-refresh window, and only if a
                // refresh is requested or the failed request used a token other than the current
                // one. Otherwise it is invalidated.
                if (TokenManager.isRecentlyRefreshed()) {

                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            tag = "Exception",
                            data = mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        // The token actually sent is read back from the raw request. A missing
                        // header yields null, which differs from any non-null current token.
                        val usedToken = e.response()
                            ?.raw()
                            ?.request
                            ?.header("Authorization")
                            ?.removePrefix("Bearer ")

                        if (usedToken != TokenManager.getCurrentToken()) {
                            LogUtils.writeLog(
                                tag = "Exception",
                                data = mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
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

            // ① 取 xid（来自响应头）
            xid = e.response()
                ?.headers()
                ?.get("x-tid")

            // ② 取 HTTP errorBody（可读）
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // Example: with a 5000-byte body maxBytes is 5000, and with a 9000-byte body it is
                // 8192.
                val maxChars = 8 * 1024
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // 长度未知（-1）时最多读取 maxChars 字节
                val maxBytes = if (contentLength < 0) maxChars.toLong() else minOf(maxChars.toLong(), contentLength)
                // One okio read can return fewer than maxBytes, so the logged text may be cut
                // short even below the cap.
                source.read(buffer, maxBytes)
                buffer.readUtf8()
            }
        }

        // ApiException classifies the throwable, and toResponse turns that classification into the
        // model returned below.
        val errorCode = ApiException.from(e)
        val errorModel = errorCode.toResponse<SpecialOperationReportModel>()

        LogUtils.writeLog(
            tag = "apiError",
            data = mapOf(
                "phase" to 1,

                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to errorModel.code,
                "msg" to errorModel.msg,
                "httpMsg" to httpMsg,
                "type" to errorCode.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),

                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        // Returning here leaves the function at once, so the also block applies only to models
        // produced by the API call.
        return errorModel
    }.also { resp ->
        if (resp.code != 0) {
            // This entry is written only when a reply came back with a non-zero code. The xid from
            // the reply wins over the last tid from TidInterceptor.
            LogUtils.writeLog(
                tag = "apiError",
                data = mapOf(
                    "phase" to 2,

                    "code" to resp.code,
                    "msg" to resp.msg,
                    "reason" to resp.reason,
                    "data" to resp.data,
                    "xid" to (resp.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ),
                force = true
            )
        }
    }
}
