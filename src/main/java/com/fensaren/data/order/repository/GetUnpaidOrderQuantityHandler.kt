/*
 * Asks the order API for the number of UNPAID dishes orders in a shop and returns a BaseModel
 * instead of throwing, except when the coroutine is cancelled. Every failure, including the
 * offline check, becomes a model through ApiException, is logged as phase 1 and is returned from
 * the catch block. A successful reply with a nonzero code is logged as phase 2. A 401 may
 * invalidate the stored token, depending on TokenManager's refresh state.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.order.model.SubOrderQuantityModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun OrderRepository.getUnpaidOrderQuantityHandler(stackTrace: String, shopId: String): BaseModel<SubOrderQuantityModel> {
    return try {
        // The exception is thrown inside the try, so the offline case is logged here as phase 0
        // and then again as phase 1 by the catch.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog("apiError", mapOf<String, Any?>("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true)
            throw UnknownHostException("Network disconnect")
        }
        orderApi.countDishesOrders(mapOf("shop_id" to shopId, "status" to "UNPAID"))
    } catch (e: Throwable) {
        // Rethrown so that cancelling the caller's coroutine is not turned into an error model.
        if (e is CancellationException) throw e
        val (xid, responseBodyString) = if (e is HttpException) {
            if (e.code() == 401) {
                // Right after a refresh, a 401 may belong to a request sent with the old token.
                // Invalidation is skipped if a refresh is requested or if the request's token
                // differs from the current one. Outside that window, every 401 invalidates the
                // token.
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            "Exception", mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        // A 401 for a request sent with an outdated token is ignored
                        val simpleRequestCurrentToken =
                            e.response()?.raw()
                                ?.request?.header("Authorization")?.removePrefix("Bearer ")
                        if (simpleRequestCurrentToken != TokenManager.getCurrentToken()) {
                            LogUtils.writeLog(
                                "Exception", mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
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
            val xid = e.response()?.headers()?.get("x-tid")
            val responseBodyString = e.response()?.errorBody()?.source()?.use {
                val buffer = Buffer()
                val maxResponseSize = 8 * 1024L
                val max = e.response()?.errorBody()?.contentLength() ?: 0L
                // Caps the read at 8 KiB: an unknown length of -1 reads up to 8192 bytes, 20000
                // reads up to 8192, and 300 reads up to 300.
                it.read(buffer, if (max < 0) maxResponseSize else minOf(maxResponseSize, max))
                buffer.readUtf8()
            }
            xid to responseBodyString
        } else {
            null to null
        }
        val exception = ApiException.from(e)
        val baseModel = exception.toResponse<SubOrderQuantityModel>()
        val causeType = e.cause?.javaClass?.simpleName
        val logMap = mapOf<String, Any?>(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to if (e is HttpException) e.code() else "",
            "code" to baseModel.code,
            "msg" to baseModel.msg,
            "httpMsg" to responseBodyString,
            "type" to exception.type.name,
            "cause" to (causeType ?: "null"),
            "xid" to (xid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
        )
        LogUtils.writeLog("apiError", logMap, force = true)
        // Returns from the whole function, so the also block below only sees replies from
        // successful calls.
        return baseModel
    }.also {
        if (it.code != 0) {
            val xid = it.xid
            LogUtils.writeLog("apiError", mapOf<String, Any?>("phase" to 2, "code" to it.code, "msg" to it.msg, "reason" to it.reason, "data" to it.data, "xid" to (xid ?: TidInterceptor.getLastTid()), "stackTrace" to stackTrace), force = true)
        }
    }
}
