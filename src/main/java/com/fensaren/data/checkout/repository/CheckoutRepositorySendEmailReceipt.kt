/*
 * Sends an email receipt request and returns its BaseModel, turning every failure except coroutine
 * cancellation into an error model. The request is skipped when offline. Thrown errors pass
 * through one catch, which handles 401 token invalidation, captures the trace id and a bounded
 * slice of the error body, logs, and returns early. A response with a non-zero code is logged as
 * phase 2 but is still returned.
 */
package com.fensaren.data.checkout.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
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

private suspend fun CheckoutRepository.sendEmailReceipt(
    stackTrace: String,
    params: Map<String, @JvmSuppressWildcards Any?>
): BaseModel<Any> {
    // The try is an expression whose value is the API result. The catch never falls through,
    // because it either rethrows or returns.
    val response = try {
        // 检查网络连接，避免无网络时发起请求
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog("apiError", hashMapOf("phase" to 0, "msg" to  "Network disconnect", "stackTrace" to stackTrace), force = true)
            throw UnknownHostException("Network disconnect")
        }
        checkoutApi.sendEmailReceipt(params)
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        var xidOverride: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            // 401 时仅在请求携带的是当前令牌时才使令牌失效
            if (e.code() == 401) {
                if (TokenManager.isRecentlyRefreshed()) {
                    // While a refresh is requested, a 401 is only logged as arriving during PIN
                    // login and leaves the token untouched.
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog("Exception", hashMapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    } else {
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
            // The response's own x-tid header is preferred for the log; getLastTid is only the
            // fallback.
            xidOverride = e.response()?.headers()?.get("x-tid")
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val body = e.response()?.errorBody()
                // Caps the read at 8192 bytes. A content length of 500 reads up to 500, while -1
                // (unknown) or 10000 reads up to 8192.
                source.read(buffer, body?.contentLength()?.takeIf { it >= 0L }?.let { minOf(8192L, it) } ?: 8192L)
                buffer.readUtf8()
            }
        }
        val apiException = ApiException.from(e)
        val errorResponse = apiException.toResponse<Any>()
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
        // Hands the error model to the caller instead of letting the exception propagate.
        return errorResponse
    }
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
