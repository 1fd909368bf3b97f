/*
 * Fetches the subscription price through shopApi and turns any failure other than coroutine
 * cancellation into a BaseModel built by ApiException, instead of letting it escape. A
 * disconnected network raises UnknownHostException inside the try, so the catch handles it too: it
 * is logged as phase 0 and then again as phase 1. An HTTP 401 may invalidate the token kept in
 * TokenManager. Every log entry carries the caller's stackTrace, and the server-facing ones add an
 * xid that falls back to TidInterceptor's last tid.
 */
package com.fensaren.data.shop.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.subscription.model.SubscriptionPriceModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import kotlin.coroutines.cancellation.CancellationException
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response

/**
 * 这里统一处理 network 出现异常，和log记录功能
 */
internal suspend fun ShopRepository.getSubscriptionPriceInfoOrError(
    stackTrace: String,
): BaseModel<SubscriptionPriceModel> {
    return try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(tag = "apiError", data = mapOf("phase" to 0,
                "msg" to "Network disconnect",
                "stackTrace" to stackTrace), force = true)

            throw UnknownHostException("Network disconnect")
        }

        // apply returns the response unchanged, so a non-zero code is only logged as phase 2 and
        // is never converted into an error.
        shopApi.getSubscriptionPrice().apply {
            if (this.code != 0) LogUtils.writeLog(tag = "apiError", data = mapOf("phase" to 2,
                "code" to this.code,
                "msg" to this.msg,
                "reason" to this.reason,
                "data" to this.data,
                "xid" to (this@apply.xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace), force = true)
        }
    } catch (httpE: Throwable) {
        // Rethrown so that cancelling the coroutine is not reported as an API error.
        if (httpE is CancellationException) throw httpE
        var xid: String? = null
        var httpMsg: String? = null
        if (httpE is HttpException) {
            if (httpE.code() == 401) {
                // Within the recent-refresh window a 401 may come from a request sent with the old
                // token. The token is invalidated only when no refresh is requested and the
                // request's Bearer token equals the current one.
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(tag = "Exception", data = mapOf(
                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace))
                    } else {
                        // 只有携带当前 token 的请求收到 401 才算真正失效
                        val requestToken = httpE.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        if (requestToken != TokenManager.getCurrentToken()) {
                            LogUtils.writeLog(tag = "Exception", data = mapOf(
                                "msg" to "宽限期内收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace))
                        } else {
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    // Outside the recent-refresh window, every 401 invalidates the token.
                    TokenManager.invalidateToken()
                }
            }
            xid = httpE.response()?.headers()?.get("x-tid")
            httpMsg = httpE.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // Caps the error body read at 8192 bytes: an unknown length (-1) becomes 8192, and
                // a 300-byte body reads at most 300.
                val count = (httpE.response()?.errorBody()?.contentLength() ?: 0L)
                    .let { if (it < 0) 8 * 1024.toLong() else it }
                source.read(buffer,
                    kotlin.math.min(8 * 1024.toLong(), count))
                buffer.readUtf8()
            }
        }

        // Every caught exception, including the disconnect one above, becomes the returned error
        // model, and its code and msg are logged as phase 1.
        ApiException.from(httpE).let { apie ->
            apie.toResponse<SubscriptionPriceModel>().let { baseModel ->
                LogUtils.writeLog(tag = "apiError", data = mapOf("phase" to 1,
                    "exception" to httpE::class.java.simpleName,
                    "e.code" to if (httpE is HttpException) httpE.code() else "",
                    "code" to baseModel.code,
                    "msg" to baseModel.msg,
                    "httpMsg" to httpMsg,
                    "type" to apie.type.name,
                    "cause" to (httpE.cause?.let { it::class.java.simpleName } ?: "null"),
                    "xid" to (xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace), force = true)
                baseModel
            }
        }
    }
}
