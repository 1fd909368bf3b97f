/*
 * Requests the device list for a shop, payment platform and method from ghlPayApi, with the same
 * flow as the checkout-history handler: a connectivity check, a call whose non-zero code is logged
 * but returned, and a catch that converts and logs failures. Each log entry is tagged with a phase
 * (0 offline, 1 thrown failure, 2 server error code) and the caller's stackTrace. An HTTP 401 may
 * invalidate the shared TokenManager token, depending on whether a refresh happened recently and
 * on the token the failed request carried.
 */
package com.fensaren.data.checkout.repository

import app.log.TidInterceptor
import java.net.UnknownHostException
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.checkout.model.PayDeviceListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import okio.Buffer
import java.util.concurrent.CancellationException
import retrofit2.HttpException
import retrofit2.Response

/**
 * Failures never propagate; only cancellation does. Every other Throwable ends as a logged error BaseModel, so the caller tells
 * success from failure only by the returned code.
 */
internal suspend fun CheckoutRepository.getGhlWanPayDeviceListOrError(
    stackTrace: String,
    shopId: String,
    platform: String,
    method: String
): BaseModel<PayDeviceListModel> {
    return try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                force = true
            )
            // The synthetic UnknownHostException lets the catch block classify being offline like
            // a real DNS failure.
            throw UnknownHostException("Network disconnect")
        }

        // The three arguments pass straight through to the API, and nothing here checks them.
        val response = ghlPayApi.getPayDeviceList(shopId, platform, method)
        // A non-zero code is logged, not converted, so the caller receives the server's own msg
        // and reason.
        if (response.code != 0) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to response.code,
                    "msg" to response.msg,
                    "reason" to response.reason,
                    "data" to response.data,
                    "xid" to (response.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ),
                force = true
            )
        }

        response
    } catch (e: Throwable) {
        // Cancellation is tested inside the single catch and rethrown before any logging or token
        // handling runs.
        if (e is CancellationException) throw e
        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            if (e.code() == 401){
                // A 401 from a request sent with an outdated token is ignored while a refresh is in progress
                if (TokenManager.isRecentlyRefreshed()) {
                    // While a requested refresh is pending, a 401 is only logged, and the token is
                    // left alone.
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf(
                                "msg" to "PIN\u767b\u5f55\u8fdb\u884c\u4e2d\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        // The header value with its "Bearer " prefix removed is compared with the
                        // current token; a header without that prefix is compared as it stands.
                        val requestToken = e.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        if (requestToken != TokenManager.getCurrentToken()) {
                            LogUtils.writeLog(
                                "Exception",
                                mapOf(
                                    "msg" to "\u5bbd\u9650\u671f\u5185\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            // The failed request used the current token, so it is invalidated even
                            // inside the refresh window.
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    TokenManager.invalidateToken()
                }
            }
            // Read before the body is consumed below; a missing response leaves xid null, so the
            // log falls back to TidInterceptor.
            xid = e.response()?.headers()?.get("x-tid")
            // Reads at most the first 8192 bytes of the error body
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val length = e.response()?.errorBody()?.contentLength() ?: 0L
                // If the body reports no length, the fallback of 0 from contentLength being
                // unavailable would request zero bytes, but a reported -1 requests 8192; a
                // reported 5000 requests 5000.
                source.read(buffer, if (length < 0L) 8192L else minOf(8192L, length))
                buffer.readUtf8()
            }
        }

        val exception = ApiException.from(e)
        // The error BaseModel comes only from the classified exception and carries no server data.
        val errorResponse = exception.toResponse<PayDeviceListModel>()

        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to ((e as? HttpException)?.code() ?: ""),
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to httpMsg,
                "type" to exception.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )

        errorResponse
    }
}
