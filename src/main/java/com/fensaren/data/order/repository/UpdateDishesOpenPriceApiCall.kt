/*
 * Sends an open-price or weight update for one dish item through orderRepository.orderApi and
 * always hands back a BaseModel<Any> for call failures, rethrowing only coroutine cancellation.
 * The request map is built from the ids, adding optional fields only when they are given. Errors
 * are logged as phase 0 when offline, phase 1 when an exception is caught, and phase 2 when the
 * server replies with a non-zero code. A 401 either invalidates the token through TokenManager or
 * is logged and ignored.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import app.log.LogUtils
import app.log.TidInterceptor
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * 菜品开价更新 API 调用
 * 异常时记录错误日志并通过BaseModel返回错误,不抛出异常
 */
internal suspend fun updateDishesOpenPriceApiCall(
    location: String,
    shopId: String,
    orderId: String,
    dishesItemId: String,
    openPrice: Long?,
    weight: Double?,
    orderRepository: OrderRepository
): BaseModel<Any> {
    // The catch exits through a non-local return, so the trailing run block only checks models
    // returned by updatePosDishes.
    return try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to location),
                force = true
            )
            throw UnknownHostException("Network disconnect")
        }
        // The three ids are always sent; the map type holds no nulls, so optional values are added
        // below only when present.
        val params = mutableMapOf<String, Any>(
            "shop_id" to shopId,
            "order_id" to orderId,
            "dishes_item_id" to dishesItemId
        )
        // A null openPrice or weight leaves its key out of the request instead of sending an empty
        // value; passing both sets both.
        openPrice?.let { params["open_price"] = it }
        weight?.let { params["weight"] = it }
        orderRepository.orderApi.updatePosDishes(params)
    } catch (e: Throwable) {
        // Cancellation must propagate so structured concurrency can stop the coroutine; wrapping
        // it would hide the cancel.
        if (e is CancellationException) throw e
        var httpErrorMsg: String? = null
        var xid: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                // Only within this branch can a 401 be ignored: when a refresh is requested, or
                // when the request's bearer token differs from the current one.
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to location)
                        )
                    } else {
                        // 从401响应中提取实际使用的token,与当前token比较
                        val usedToken = e.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        // A missing Authorization header makes usedToken null, so the 401 is
                        // ignored unless the current token is null too.
                        if (usedToken != TokenManager.getCurrentToken()) {
                            // 请求使用的不是当前token,忽略该401
                            LogUtils.writeLog(
                                "Exception",
                                mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to location)
                            )
                        } else {
                            // 当前token收到401
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    // Outside that window every 401 invalidates the token without checking which
                    // token the request used.
                    TokenManager.invalidateToken()
                }
            }
            // The x-tid header of this response is logged, with TidInterceptor.getLastTid() used
            // only if it is missing.
            xid = e.response()?.headers()?.get("x-tid")
            val errorBody = e.response()?.errorBody()
            errorBody?.source()?.use { source ->
                val buffer = Buffer()
                // Negative contentLength becomes 8192 through takeIf; for example a length of 512
                // reads up to 512 bytes and 50000 reads up to 8192.
                source.read(buffer, minOf(8192L, e.response()?.errorBody()?.contentLength()?.takeIf { it >= 0 } ?: 8192L))
                httpErrorMsg = buffer.readUtf8()
            }
        }
        // Every caught throwable, including the offline UnknownHostException, becomes an error
        // model through ApiException.
        val aErr = ApiException.from(e)
        val errorModel = aErr.toResponse<Any>()
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to errorModel.code,
                "msg" to errorModel.msg,
                "httpMsg" to httpErrorMsg,
                "type" to aErr.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to location
            ),
            force = true
        )
        return errorModel
    }.run {
        // A successful HTTP call can still carry a non-zero business code, which is logged here
        // but not changed.
        if (this.code != 0) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to this.code,
                    "msg" to this.msg,
                    "reason" to this.reason,
                    "data" to this.data,
                    "xid" to (this.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to location
                ),
                force = true
            )
        }
        // The server model is returned as-is whether its code is 0 or not.
        this
    }
}
