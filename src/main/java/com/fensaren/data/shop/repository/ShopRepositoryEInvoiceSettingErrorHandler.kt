/*
 * Fetches one shop's e-invoice setting through ShopApi and returns a BaseModel, converting every
 * failure except coroutine cancellation into a response model instead of throwing. A connectivity
 * check runs before the call. On an HTTP 401, TokenManager's refresh state and the token the
 * request carried decide whether the current token is invalidated or the reply is ignored as
 * stale.
 */
package com.fensaren.data.shop.repository

import api3.ShopApi
import java.net.UnknownHostException
import app.log.LogUtils
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.shop.model.EInvoiceSettingModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import kotlin.coroutines.cancellation.CancellationException
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response

/**
 * stackTrace only goes into log entries and never affects the result.
 */
suspend fun ShopRepositoryEInvoiceSettingWithErrorHandling(
    shopApi: ShopApi,
    stackTrace: String,
    shopId: String,
): BaseModel<EInvoiceSettingModel> {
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
            // This throw is caught by the catch below, so an offline device still gets a model
            // built by ApiException after a phase 0 log.
            throw UnknownHostException("Network disconnect")
        }
        val myData = shopApi.getEInvoiceSetting(shopId)
        // A non-zero code is only logged as phase 2, and the model is still returned unchanged.
        // The xid falls back to TidInterceptor's last tid when the body has none.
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
        // Rethrown so that cancellation is not reported as an API error and turned into a model.
        if (e is CancellationException) throw e
        var rawResponseBody: String? = null
        var xid: String? = null
        if (e is retrofit2.HttpException) {
            // 认证错误处理
            if (e.code() == 401) {
                // Inside the refresh grace period, a 401 may come from a request sent with an
                // older token, so it must not blindly invalidate the new one.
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
                        // If the raw response is missing, null is compared, which counts as a
                        // discarded token whenever a current token exists.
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
                    // Outside the grace period, every 401 invalidates the token.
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
        // The body and xid taken above go only into the log, not into the returned model.
        val apiException = ApiException.from(e)
        val responseModel = apiException.toResponse<EInvoiceSettingModel>()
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
