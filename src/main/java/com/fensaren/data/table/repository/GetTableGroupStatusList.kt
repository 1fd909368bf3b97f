/*
 * Wraps the table group status call so callers get a BaseModel instead of an exception. A
 * connectivity check runs first, and a non-zero server code is logged as phase 2. Any thrown
 * failure other than coroutine cancellation is caught, logged as phase 1, and turned into an error
 * BaseModel through ApiException. On HTTP 401, TokenManager state decides whether the current
 * token is invalidated, and stackTrace is only copied into the log entries.
 */
package com.fensaren.data.table.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.table.model.TableGroupStatusListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

suspend fun TableRepository.getTableGroupStatusList(shopId: String, stackTrace: String): BaseModel<TableGroupStatusListModel> {
    try {
        // The thrown UnknownHostException is caught by this function's own catch, so a disconnect
        // is logged twice, as phase 0 here and phase 1 below, and then returned as an error model.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true)
            throw UnknownHostException("Network disconnect")
        }

        val result = tableApi.getTableGroupStatusList(shopId)
        // A non-zero code is only logged; the server result is still returned unchanged.
        if (result.code != 0) {
            LogUtils.writeLog(
                "apiError", mapOf(
                    "phase" to 2,
                    "code" to result.code,
                    "msg" to result.msg,
                    "reason" to result.reason,
                    "data" to result.data,
                    "xid" to (result.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ), force = true
            )
        }
        return result
    } catch (t: Throwable) {
        // Rethrown so that cancelling the calling coroutine still propagates instead of becoming
        // an error response.
        if (t is CancellationException) throw t
        var xid: String? = null
        var msg: String? = null
        if (t is HttpException) {
            // Outside the grace period every 401 invalidates the token; inside it, only a 401 for
            // the token that is still current does.
            if (t.code() == 401) {
                if (TokenManager.isRecentlyRefreshed()) {// PIN宽限期
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    } else {
                        // The rejected token is taken from the failed request's own Authorization
                        // header, so a late 401 for a token that has since been replaced leaves
                        // the new one alone.
                        val authHeader = t.response()?.raw()?.request?.header("Authorization")
                        val failToken = authHeader?.removePrefix("Bearer ")
                        val newToken = TokenManager.getCurrentToken()

                        if (failToken != newToken) {
                            LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                        } else {
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    TokenManager.invalidateToken()
                }
            }
            // The request id is read from the x-tid response header; when that is absent, the log
            // falls back to TidInterceptor's last tid.
            xid = t.response()?.headers()?.get("x-tid")
            msg = t.response()?.errorBody()?.source()?.use { buffer ->
                val okioBuffer = Buffer()
                val maxLen = 8192L // 读取 8KB，日志里足够了
                val contentLength = t.response()?.errorBody()?.contentLength() ?: 0L
                // 长度未知时按上限读取
                val peekLength = if (contentLength < 0L) maxLen else minOf(maxLen, contentLength)
                buffer.read(okioBuffer, peekLength)

                okioBuffer.readUtf8()
            }
        }
        val error = ApiException.from(t)
        // The returned code and msg come from ApiException's conversion, not from the body text
        // read above, which goes only into httpMsg.
        val response = error.toResponse<TableGroupStatusListModel>()
        LogUtils.writeLog(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to t.javaClass.simpleName,
                "e.code" to if (t is HttpException) t.code() else "",
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to msg,
                "type" to error.type.name,
                "cause" to (t.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ), force = true
        )
        return response
    }
}
