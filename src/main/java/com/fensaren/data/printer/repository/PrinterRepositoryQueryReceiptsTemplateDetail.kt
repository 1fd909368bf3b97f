/*
 * Loads a receipt template detail through printerApi and turns every outcome except coroutine
 * cancellation into a BaseModel<NewReceiptTemplateModel>, so callers read code and msg instead of
 * catching. The path is: an offline check, then the request, then, on any throwable, a 401 token
 * decision against TokenManager. After that, it captures the response tid and a capped slice of
 * the error body, and converts the error through ApiException.from and toResponse. Every log entry
 * is forced and carries the caller's stackTrace.
 */
package com.fensaren.data.printer.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.printer.model.NewReceiptTemplateModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun PrinterRepository.queryReceiptsTemplateDetailWithErrorHandler(
    stackTrace: String,
    queryMap: Map<String, Any?>
): BaseModel<NewReceiptTemplateModel> {
    return try {

        // 网络请求前检查连接状态，若断开则主动抛出HttpException
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf<String, Any?>(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace,
                ),
                force = true
            )
            throw UnknownHostException("Network disconnect")
        }

        val receiptsTemplateResult = printerApi.queryReceiptsTemplateDetail(queryMap)
        // Phase 2 entries prefer the xid carried in the reply body and fall back to the last tid
        // recorded by TidInterceptor.
        if (receiptsTemplateResult.code != 0) {
            LogUtils.writeLog(
                "apiError",
                mapOf<String, Any?>(
                    "phase" to 2,
                    "code" to receiptsTemplateResult.code,
                    "msg" to receiptsTemplateResult.msg,
                    "reason" to receiptsTemplateResult.reason,
                    "data" to receiptsTemplateResult.data,
                    "xid" to (receiptsTemplateResult.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace,
                ),
                force = true
            )
        }
        receiptsTemplateResult

    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        var responseTid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            // 处理 401 Token 失效
            if (e.code()== 401) {
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf<String, Any?>(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace,
                            )
                        )
                    } else {
                        val authorization =
                            e.response()?.raw()?.request?.header("Authorization")
                        val token = authorization?.removePrefix("Bearer ")
                        // Example: an Authorization header of "Bearer abc" yields "abc". If the
                        // current token is now "xyz", the 401 came from a stale request and is
                        // ignored. A missing header gives null, which counts as a mismatch unless
                        // getCurrentToken() also returns null.
                        if (token != TokenManager.getCurrentToken()) {
                            /* 收到旧的token请求返回的401,直接忽略 */
                            LogUtils.writeLog(
                                "Exception",
                                mapOf<String, Any?>(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace,
                                )
                            )
                        } else {
                            /* 当前token收到401,token失效 */
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    TokenManager.invalidateToken()
                }
            }

            // On the exception path, the tid comes from this response header instead, and the
            // TidInterceptor fallback is applied only when the log is written below.
            responseTid = e.response()?.headers()?.get("x-tid")
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val maxBytes = 8192L
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // 长度未知时(-1)按上限读取
                source.read(buffer, if (contentLength < 0) maxBytes else minOf(maxBytes, contentLength))
                buffer.readUtf8()
            }
        }
        val apiException = ApiException.from(e)

        // apply returns its receiver, so the converted response is what the function returns. The
        // block only adds a log with the HTTP status (blank for non-HTTP errors), the captured
        // body text, the error type and the exception's cause class.
        apiException.toResponse<NewReceiptTemplateModel>().apply {
            LogUtils.writeLog(
                "apiError",
                mapOf<String, Any?>(
                    "phase" to 1,
                    "exception" to e.javaClass.simpleName,
                    "e.code" to if (e is HttpException) e.code() else "",
                    "code" to this.code,
                    "msg" to this.msg,
                    "httpMsg" to httpMsg,
                    "type" to apiException.type.name,
                    "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (responseTid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace,
                ),
                force = true
            )
        }
    }
}
