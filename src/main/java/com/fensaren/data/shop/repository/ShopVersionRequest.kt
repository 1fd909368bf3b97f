/*
 * Requests shop versions through the repository's shopApi and returns failures as an error
 * BaseModel instead of throwing, except coroutine cancellation, which is rethrown. On a throwable
 * it decides whether a 401 should invalidate the token, captures the trace id and a capped error
 * body, converts through ApiException and writes a phase 1 log. Bodies from the API with a nonzero
 * code get a phase 2 log, and the caller's stackTrace goes into every log entry.
 */
package com.fensaren.data.shop.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.shop.model.ShopVersionModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun ShopRepository.requestShopVersion(
    stackTrace: String,
    params: Map<String, Any?>,
): BaseModel<ShopVersionModel> {
    return try {
        if (NetworkUtils.isConnected()) {
            shopApi.queryShopVersions(params = params)
        } else {
            LogUtils.writeLog("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true)
            // Rethrowing as an UnknownHostException sends this case through the same catch and logging as
            // a failed call.
            throw UnknownHostException("Network disconnect")
        }
    } catch (th: Throwable) {
        // Catching Throwable would otherwise swallow cancellation and turn it into an error model,
        // so the coroutine would carry on as if the request had failed.
        if (th is CancellationException) throw th
        var xid: String? = null
        var httpMsg: String? = null
        if (th is HttpException) {
            if (th.code() == 401) {
                // The token is invalidated only when there was no recent refresh, or when no
                // refresh is requested and the rejected request carried the current token; the
                // other two cases just log and keep the session.
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    } else {
                        val usedToken = th.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        val currentToken = TokenManager.getCurrentToken()
                        if (usedToken != currentToken) {
                            LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                        } else {
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    TokenManager.invalidateToken()
                }
            }

            xid = th.response()?.headers()?.get("x-tid")
            // The read is capped at 8 KiB: an unknown length (-1) falls back to 8192, a 300-byte
            // body reads up to 300, and a 20000-byte body stops at 8192.
            httpMsg = th.response()?.errorBody()?.source()?.use { source ->
                var maxCapacity = th.response()?.errorBody()?.contentLength()?.takeIf { it >= 0L } ?: 8 * 1024L
                Buffer().apply { source.read(this, minOf(8 * 1024L, maxCapacity)) }.readUtf8()
            }
        }
        val exception = ApiException.from(th)
        val errResp = exception.toResponse<ShopVersionModel>()
        LogUtils.writeLog("apiError", mapOf("phase" to 1,
            "exception" to th.javaClass.simpleName,
            "e.code" to (if (th is HttpException) th.code() else ""), // exp HttpException
            "code" to errResp.code,
            "msg" to errResp.msg,
            "httpMsg" to httpMsg, // exp HttpException
            "type" to exception.type.name,
            "cause" to th.cause?.javaClass?.simpleName.toString(),
            "xid" to (xid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace), force = true)
        // Returning from the function here skips the also block, so a failure gets a phase 1 log
        // but never a phase 2 log.
        return errResp
    }.also { data ->
        if (data.code != 0) {
            LogUtils.writeLog("apiError", mapOf("phase" to 2,
                "code" to data.code,
                "msg" to data.msg,
                "reason" to data.reason,
                "data" to data.data,
                "xid" to (data.xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace), force = true)
        }
    }
}
