/*
 * Sends a settlement update through api.updateIposSpinPays and returns a
 * BaseModel<SettlementListModel> unless the coroutine is cancelled. Each path logs to "apiError":
 * phase 0 when offline, phase 2 when the server answers with a nonzero code, and phase 1 when an
 * exception is caught. Caught exceptions are mapped by ApiException.from and toResponse, after a
 * 401 has had the chance to invalidate the shared token in TokenManager.
 */
package com.fensaren.data.change_schedule.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.change_schedule.model.SettlementListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun ChangeScheduleRepository.updateDeJaVooTransactionSettleWithErrorHandler(currentStackTrace: String, map: MutableMap<String, Any?>): BaseModel<SettlementListModel> {
    return try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to currentStackTrace), force = true)
            // This is caught by the function's own catch, so being offline yields both a phase 0
            // and a phase 1 entry.
            throw UnknownHostException("Network disconnect")
        }
        val response = api.updateIposSpinPays(map as Map<String, Any>)
        if (response.code != 0) {
            LogUtils.writeLog(
                "apiError", mapOf(
                    "phase" to 2,
                    "code" to response.code,
                    "msg" to response.msg,
                    "reason" to response.reason,
                    "data" to response.data,
                    "xid" to (response.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to currentStackTrace
                ),
                force = true
            )
        }
        // Returned even when the code is nonzero, so callers must check the code themselves.
        response
    } catch (e: Throwable) {
        // Cancellation is rethrown, not turned into an error response.
        if (e is CancellationException) throw e
        // On 401, drop the token unless the request is an outdated one
        var xid: String? = null
        var msg: String? = null
        if (e is retrofit2.HttpException) {
            if (e.code() == 401) {
                // When a refresh is recent, the 401 is ignored while a refresh is pending or when
                // the request carried a token other than the current one; only a matching token is
                // cleared.
                if (!TokenManager.isRecentlyRefreshed()) {
                    TokenManager.invalidateToken()
                } else if (TokenManager.isRefreshRequested()) {
                    LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to currentStackTrace))
                } else {
                    val requestAuthToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    val currentToken = TokenManager.getCurrentToken()
                    if (requestAuthToken != currentToken) {
                        LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to currentStackTrace))
                    } else {
                        TokenManager.invalidateToken()
                    }
                }
            }
            // The x-tid comes from the error response; it is null when missing and is then
            // replaced by the last tid.
            xid = e.response()?.headers()?.get("x-tid")
            msg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // takeIf turns an unknown length (-1) into 8192, and minOf caps any length at
                // 8192; a zero-length body reads nothing, so msg is empty.
                source.read(buffer, minOf(8192L, e.response()?.errorBody()?.contentLength()?.takeIf { it >= 0L } ?: 8192L))
                buffer.readUtf8()
            }
        }
        val ex = ApiException.from(e)
        val response = ex.toResponse<SettlementListModel>()
        LogUtils.writeLog("apiError", mapOf(
            "phase" to 1,
            "exception" to e::class.java.simpleName,
            "e.code" to ((e as? HttpException)?.code() ?: ""),
            "code" to response.code,
            "msg" to response.msg,
            "httpMsg" to msg,
            "type" to ex.type.name,
            "cause" to (e.cause?.let { it::class.java.simpleName } ?: "null"),
            "xid" to (xid ?: TidInterceptor.getLastTid()),
            "stackTrace" to currentStackTrace
        ), force = true)
        response
    }
}
