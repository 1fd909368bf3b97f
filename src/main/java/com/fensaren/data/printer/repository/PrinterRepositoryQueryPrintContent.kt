/*
 * Fetches print content through printerApi and returns a BaseModel for every outcome except
 * coroutine cancellation, which is rethrown. A connectivity check runs first, and a result from a
 * live call is returned unchanged. Any thrown error is caught: a 401 may invalidate the token held
 * by TokenManager, and the error is then converted through ApiException into a response of the
 * same type. Each failure is logged as "apiError", with a phase number for where it happened: 0
 * offline, 2 server-reported code, 1 exception.
 */
package com.fensaren.data.printer.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun PrinterRepository.queryPrintContentWithErrorHandler(
    stackTrace: String,
    queryMap: Map<String, Any?>
): BaseModel<Map<String, Any>> {
    // The try/catch is used as an expression, so whichever branch finishes supplies the return
    // value.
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
            // Throwing here sends the offline case through the same catch path as real network
            // errors, so it also becomes an error response and gets a phase 1 log after this phase
            // 0 entry.
            throw UnknownHostException("Network disconnect")
        }

        val printContent = printerApi.queryPrintContent(queryMap)
        // A non-zero code is a failure the server reported in a normal reply; it is logged, but
        // the model is still returned untouched, so callers must check code themselves.
        if (printContent.code != 0) {
            LogUtils.writeLog(
                "apiError",
                mapOf<String, Any?>(
                    "phase" to 2,
                    "code" to printContent.code,
                    "msg" to printContent.msg,
                    "reason" to printContent.reason,
                    "data" to printContent.data,
                    "xid" to (printContent.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace,
                ),
                force = true
            )
        }
        printContent

    } catch (e: Throwable) {
        // Rethrowing keeps coroutine cancellation working; turning it into an error response would
        // let a cancelled caller carry on as if the request had only failed.
        if (e is CancellationException) throw e
        var responseTid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            // 处理 401 Token 失效
            if (e.code() == 401) {
                // Inside the recent-refresh window, invalidation is skipped in two cases: a
                // refresh is already requested, or the failed request carried a token other than
                // the current one. Outside the window, every 401 invalidates the token.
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

            // The tid is taken from the failed response's x-tid header so the log can be matched
            // to that exact request.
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

        apiException.toResponse<Map<String, Any>>().apply {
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
