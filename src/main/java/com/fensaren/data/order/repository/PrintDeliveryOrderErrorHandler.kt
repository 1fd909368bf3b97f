/*
 * Sends a report print request and wraps it so that ordinary failures come back as an error
 * BaseModel instead of an exception. The request goes to printReportV3 when isV3Report is true and
 * to printReportV2 otherwise. The flow is a network check, then the call, then, for a thrown
 * failure, an HttpException inspection (401 token handling, the x-tid header and a truncated error
 * body) before conversion through ApiException and a phase 1 log. Responses with a non-zero code
 * are logged as phase 2 but returned unchanged. Only coroutine cancellation is rethrown.
 */
package com.fensaren.data.order.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

suspend fun newPrintReportErrorHandler(
    stackTrace: String,
    isV3Report: Boolean,
    repository: CloudPrinterRepository,
    params: Map<String, Any>
): BaseModel<Any> {
    val model = runCatching {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog("apiError", mapOf(
                "phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace
            ), force = true)
            // Throwing instead of returning lets ApiException.from convert the disconnected case
            // like any other failure, so callers get an error model built the same way.
            throw UnknownHostException("Network disconnect")
        }

        if (isV3Report) {
            repository.cloudPrinterApi.printReportV3(params)
        } else {
            repository.cloudPrinterApi.printReportV2(params)
        }
    }.getOrElse { e ->
        if (e is CancellationException) throw e
        var httpMsg: String? = null
        var xid: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                // After a recent refresh, the failed request's Authorization header, with its
                // "Bearer " prefix removed, is compared with the current token. For example, a
                // request sent with a token that was replaced moments ago no longer matches, and
                // its 401 is ignored.
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            "Exception", mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace,
                            )
                        )
                        // 这是旧请求的401，登录正在进行，忽略
                    } else {
                        // 宽限期内，判断是哪个token的旧请求
                        val requestToken = e.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")

                        val currentToken = TokenManager.getCurrentToken()
                        if (requestToken != currentToken) {
                            LogUtils.writeLog(
                                "Exception", mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace,
                                )
                            )
                        } else {
                            // token匹配但已经在宽限期
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    TokenManager.invalidateToken()
                }
            }
            // The response's x-tid header links this failure to its trace id. When the header is
            // absent, the log falls back to TidInterceptor's last tid.
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = e.response()?.errorBody()?.source()
                ?.use { source ->
                    val buffer = Buffer()
                    // 只读取前 8KB 避免大响应体
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // contentLength is read again from the error body. A value of -1 means the
                    // length is unknown, so the read is capped at 8192 bytes. A value of 0
                    // requests nothing and leaves httpMsg empty.
                    source.read(
                        buffer,
                        if (contentLength < 0) 8192L else minOf(8192L, contentLength)
                    )
                    buffer.readUtf8()
                }
        }
        // 处理 API 异常
        val apiException = ApiException.from(e)
        val errorResponse = apiException.toResponse<Any>()
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        return errorResponse
    }

    // 手动检查 code != 0 的情况
    if (model.code != 0) {
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to model.code,
                "msg" to model.msg,
                "reason" to model.reason,
                "data" to model.data,
                "xid" to (model.xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
    }

    // Reaching this point means the call did not throw, whether or not its code is 0.
    return model
}
