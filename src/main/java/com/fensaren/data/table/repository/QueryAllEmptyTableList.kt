/*
 * Runs the empty-table query with the same guard and logging as the other table calls, and returns
 * a BaseModel instead of throwing. The params map goes straight to tableApi, and a non-zero result
 * code is logged but passed back unchanged. Caught failures other than cancellation are logged
 * with the HTTP status, an error-body excerpt and a request id, then converted through
 * ApiException. A 401 may invalidate the stored token, depending on TokenManager's grace-period
 * and refresh flags.
 */
package com.fensaren.data.table.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.table.model.EmptyTableListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

suspend fun TableRepository.queryAllEmptyTableList(params: Map<String, Any>, stackTrace: String): BaseModel<EmptyTableListModel> {
    try {
        // No request is sent when offline; the exception raised here is handled by the catch below
        // like any other failure.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true)
            throw UnknownHostException("Network disconnect")
        }

        val result = tableApi.queryAllEmptyTableList(params)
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
        // Cancellation must escape the catch-all, or a cancelled coroutine would carry on with an
        // error result.
        if (t is CancellationException) throw t
        var xid: String? = null
        var msg: String? = null
        if (t is HttpException) {
            if (t.code() == 401) {
                // Within the recent-refresh window a 401 may belong to a request sent before the
                // refresh, so it is checked before the token is dropped.
                if (TokenManager.isRecentlyRefreshed()) {// PIN宽限期
                    // While a refresh is requested, any 401 is logged and ignored without
                    // comparing tokens.
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    } else {
                        val authHeader = t.response()?.raw()?.request?.header("Authorization")
                        val failToken = authHeader?.removePrefix("Bearer ")
                        val newToken = TokenManager.getCurrentToken()

                        // Mismatching tokens mean the request used an older token, so the current
                        // one is kept.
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
            // This header id is preferred over TidInterceptor's last tid in the log entry below.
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
        // The error model is built from the exception alone, so the HTTP body never reaches the
        // caller.
        val response = error.toResponse<EmptyTableListModel>()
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
