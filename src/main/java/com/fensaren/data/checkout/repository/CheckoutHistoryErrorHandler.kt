/*
 * Fetches checkout history for an order and shop, and turns every outcome except cancellation into
 * a BaseModel, logging each problem under "apiError" with a phase number. Control runs in order: a
 * connectivity check (phase 0), the API call, whose non-zero codes are logged as phase 2 but still
 * returned, and then the catch block, which converts any Throwable through ApiException.from and
 * toResponse and logs it as phase 1. For HTTP 401, the state of TokenManager decides whether the
 * token is invalidated or the error is only logged. The caller's stackTrace string goes into every
 * log entry.
 */
package com.fensaren.data.checkout.repository

import app.log.TidInterceptor
import java.net.UnknownHostException
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.checkout.model.CheckoutHistoryModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

/**
 * The result may carry a non-zero code, whether from the server or from the converted exception,
 * so callers must check code rather than rely on an exception.
 */
internal suspend fun CheckoutRepository.getCheckoutHistoryOrError(
    stackTrace: String,
    orderId: String,
    shopId: String
): BaseModel<BaseListModel<CheckoutHistoryModel>> {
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
            // Throwing instead of returning sends the offline case through the catch below, so it
            // gets the same ApiException conversion and phase 1 log as any other failure.
            throw UnknownHostException("Network disconnect")
        }

        val response = checkoutApi.listCheckoutHistory(orderId, shopId)
        // Only code 0 is success; the response is still returned unchanged, and the logged xid
        // falls back to TidInterceptor's last tid when the body has none.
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
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            // Only a recent refresh can spare the token; a 401 outside that window always
            // invalidates it.
            if (e.code() == 401){
                // A 401 from a request sent with an outdated token is ignored while a refresh is in progress
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf(
                                "msg" to "PIN\u767b\u5f55\u8fdb\u884c\u4e2d\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        // A request with no Authorization header yields null, which counts as
                        // stale whenever the current token is non-null.
                        val requestToken = e.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        // Example: a request sent with token A after a refresh to B compares "A"
                        // with "B" and is only logged; if the request already carried B, the 401
                        // is genuine and the token is invalidated.
                        if (requestToken != TokenManager.getCurrentToken()) {
                            LogUtils.writeLog(
                                "Exception",
                                mapOf(
                                    "msg" to "\u5bbd\u9650\u671f\u5185\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    TokenManager.invalidateToken()
                }
            }
            // The server's x-tid header, when present, takes precedence over TidInterceptor's last
            // tid in the phase 1 log.
            xid = e.response()?.headers()?.get("x-tid")
            // Reads at most the first 8192 bytes of the error body
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val length = e.response()?.errorBody()?.contentLength() ?: 0L
                // A contentLength of -1 means the length is unknown, so the read is capped at
                // 8192; a length of 300 asks for 300 bytes and 20000 asks for 8192. A single read
                // call may return fewer bytes than requested.
                source.read(buffer, if (length < 0L) 8192L else minOf(8192L, length))
                buffer.readUtf8()
            }
        }

        // The errorResponse built here replaces the server response, so its code and msg are what
        // the caller sees for this failure.
        val exception = ApiException.from(e)
        val errorResponse = exception.toResponse<BaseListModel<CheckoutHistoryModel>>()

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
