/*
 * Queries a shop's online payment channels through ShopApi with a caller-supplied parameter map
 * and returns a BaseModel. Every failure except coroutine cancellation becomes a response model
 * rather than an exception. The device is checked for connectivity first, and business errors pass
 * through after logging. An HTTP 401 may invalidate the current token, depending on TokenManager's
 * refresh state and the token the failed request sent.
 */
package com.fensaren.data.shop.repository

import api3.ShopApi
import java.net.UnknownHostException
import app.log.LogUtils
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.shop.model.OnlinePaymentChannelResp
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import kotlin.coroutines.cancellation.CancellationException
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response

/**
 * The stackTrace text is written into the log entries only. params is passed to the API call as it
 * stands.
 */
suspend fun ShopRepositoryOnlinePaymentChannelsWithErrorHandling(
    shopApi: ShopApi,
    stackTrace: String,
    params: Map<String, Any?>,
): BaseModel<OnlinePaymentChannelResp> {
    try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace,
                ),
                force = true
            )
            // The catch block of this same try handles this exception, so being offline ends in a
            // phase 0 log followed by a converted error model.
            throw UnknownHostException("Network disconnect")
        }
        val myData = shopApi.queryOnlinePaymentChannels(params)
        // Non-zero codes are logged as phase 2 but not treated as failures; the caller receives
        // the model as is.
        if (myData.code != 0) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to myData.code,
                    "msg" to myData.msg,
                    "reason" to myData.reason,
                    "data" to myData.data,
                    "xid" to (myData.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace,
                ),
                force = true
            )
        }
        return myData
    } catch (e: Throwable) {
        // Cancellation has to propagate, or a cancelled coroutine would resume with an error
        // model.
        if (e is CancellationException) throw e
        var rawResponseBody: String? = null
        var xid: String? = null
        if (e is retrofit2.HttpException) {
            // 认证错误处理
            if (e.code() == 401) {
                // A 401 arriving soon after a refresh is checked before acting on it, because it
                // may answer a request made with an old token.
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace,
                            )
                        )
                    } else {
                        val response = e.response()?.raw()
                        // The Authorization header, minus "Bearer ", is compared with the current
                        // token. A missing raw response yields null and so counts as stale
                        // whenever a current token is set.
                        val hasDiscardedToken = response?.request?.header("Authorization")?.removePrefix("Bearer ") != TokenManager.getCurrentToken()
                        if (hasDiscardedToken) {
                            LogUtils.writeLog(
                                "Exception",
                                mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace,
                                )
                            )
                        } else {
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    // No recent refresh, so any 401 invalidates the token.
                    TokenManager.invalidateToken()
                }
            }

            // 提取错误信息
            val maxSize = 8192L
            xid = e.response()?.headers()?.get("x-tid")
            rawResponseBody = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()

                val expectSize = e.response()?.errorBody()?.contentLength() ?: 0L
                // An unknown length (-1) reads up to the limit
                val maxLength = if (expectSize < 0L) maxSize else minOf(maxSize, expectSize)
                source.read(buffer, maxLength)
                buffer.readUtf8()
            }
        }
        // Both HTTP and non-HTTP throwables are converted here.
        val apiException = ApiException.from(e)
        val responseModel = apiException.toResponse<OnlinePaymentChannelResp>()
        // The e.code field is an empty string when the failure was not an HTTP error.
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to ((e as? retrofit2.HttpException)?.code() ?: ""),
                "code" to responseModel.code,
                "msg" to responseModel.msg,
                "httpMsg" to rawResponseBody,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace,
            ),
            force = true
        )
        return responseModel
    }
}
