/*
 * Calls the split-bill edit endpoint and returns a BaseModel instead of throwing; only coroutine
 * cancellation escapes. Offline, HTTP and other failures are mapped through ApiException into an
 * error model. Each failure writes a forced "apiError" log with the caller's stackTrace, tagged
 * phase 0 (offline), 1 (exception) or 2 (non-zero code). An HTTP 401 may also invalidate the
 * stored token.
 */
package com.fensaren.data.checkout.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.checkout.model.BillSplitResultModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import kotlin.text.removePrefix
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import app.log.LogUtils
import app.log.TidInterceptor
import kotlin.coroutines.cancellation.CancellationException

private suspend fun CheckoutRepository.saveSplitBill(
    stackTrace: String,
    params: Map<String, @JvmSuppressWildcards Any?>
): BaseModel<BillSplitResultModel> {
    val response = try {
        // 检查网络连接，避免无网络时发起请求
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog("apiError",
                hashMapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                force = true)
            // Throwing sends the offline case through the catch below, so it is also logged as
            // phase 1 and mapped by ApiException.from.
            throw UnknownHostException("Network disconnect")
        }
        checkoutApi.editSplitBill(params)
    } catch (e: Throwable) {
        // Rethrown so that a cancelled coroutine is not reported or returned as an API error.
        if (e is CancellationException) throw e
        var xidOverride: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            // 401 时仅在请求携带的是当前令牌时才使令牌失效
            if (e.code() == 401) {
                // Inside the recent-refresh window, a 401 may come from a request sent before the
                // token changed. It invalidates only when that request's token is still the
                // current one.
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog("Exception", hashMapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    } else {
                        // With no Authorization header this is null, which counts as an old token
                        // unless the current token is also null.
                        val bareToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        if (bareToken != TokenManager.getCurrentToken()) {
                            LogUtils.writeLog("Exception", hashMapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                        } else {
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    TokenManager.invalidateToken()
                }
            }
            xidOverride = e.response()?.headers()?.get("x-tid")
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val body = e.response()?.errorBody()
                // Reads at most 8192 bytes of the error body. A length of 300 reads up to 300,
                // 20000 reads up to 8192, and an unknown length (-1) falls back to 8192.
                source.read(buffer, minOf(8192L, body?.contentLength()?.takeIf { it >= 0L } ?: 8192L))
                buffer.readUtf8()
            }
        }
        val apiException = ApiException.from(e)
        val errorResponse = apiException.toResponse<BillSplitResultModel>()
        LogUtils.writeLog("apiError", hashMapOf(
            "phase" to 1,
            "exception" to e::class.java.simpleName,
            "e.code" to if (e is HttpException) e.code() else "",
            "code" to errorResponse.code,
            "msg" to errorResponse.msg,
            "httpMsg" to httpMsg,
            "type" to apiException.type.name,
            "cause" to (e.cause?.let { it::class.java.simpleName } ?: "null"),
            "xid" to (xidOverride ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
        ), force = true)
        return errorResponse
    }
    // A non-zero code is only logged; the model goes back to the caller unchanged.
    if (response.code != 0) {
        LogUtils.writeLog("apiError", hashMapOf(
            "phase" to 2,
            "code" to response.code,
            "msg" to response.msg,
            "reason" to response.reason,
            "data" to response.data,
            "xid" to (response.xid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
        ), force = true)
    }
    return response
}
