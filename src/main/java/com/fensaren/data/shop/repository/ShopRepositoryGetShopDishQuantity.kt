/*
 * Requests dish quantities for one shopId through shopApi and returns a BaseModel either way, with
 * non-cancellation failures mapped to an error model. Control passes through an offline check,
 * then the API call, then a catch. The catch updates TokenManager state on a 401, reads the x-tid
 * header and at most 8 KB of error body, and lets ApiException build the result. Log entries are
 * tagged by phase: 0 for offline, 2 for a non-zero code, 1 for an exception.
 */
package com.fensaren.data.shop.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.shop.model.ShopDishQuantityModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import kotlin.coroutines.cancellation.CancellationException
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response

suspend fun ShopRepository.getShopDishQuantity(stackTrace: String, shopId: String): BaseModel<ShopDishQuantityModel> {
    return try {
        if(!NetworkUtils.isConnected()){
            LogUtils.writeLog("apiError", mapOf(
                "phase" to 0,
                "msg" to "Network disconnect",
                "stackTrace" to stackTrace
            ), force = true)
            // Raised inside the try so the catch turns it into an error model, the same way as a
            // real connection failure.
            throw UnknownHostException("Network disconnect")
        }
        val r = shopApi.getDishQuantity(shopId)
        // A non-zero code is not treated as a failure; the caller still receives r with its code
        // and data.
        if (r.code != 0){
            LogUtils.writeLog("apiError", mapOf(
                "phase" to 2,
                "code" to r.code,
                "msg" to r.msg,
                "reason" to r.reason,
                "data" to r.data,
                "xid" to (r.xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ), force = true)
        }
        r
    } catch (e: Throwable) {
        // Must stay first in the catch: catching Throwable would otherwise swallow coroutine
        // cancellation.
        if (e is CancellationException) throw e
        var xTid: String? = null
        var httpMsg: String? = null
        if(e is HttpException) {
            if (e.code() == 401) {
                if (TokenManager.isRecentlyRefreshed()) { //窗口期内，交给PIN跟token唯一性做校验
                    if(TokenManager.isRefreshRequested()){
                        LogUtils.writeLog(
                            "Exception", mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    }else{
                        val requestToken = e.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        // The Authorization header of the failed request, minus its Bearer prefix,
                        // is compared with the live token. A mismatch means the 401 belongs to a
                        // request sent with a superseded token, so it is only logged.
                        if (requestToken != TokenManager.getCurrentToken()) {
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
                    // Outside the recent-refresh window, every 401 invalidates the token without
                    // checking the request's header.
                    TokenManager.invalidateToken()
                }
            }
            xTid = e.response()?.headers()?.get("x-tid")
            //读取ErrorBody，最多8KB
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val peekLimit = 8192L
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // Caps the read: contentLength 5000 reads 5000 bytes, 50000 reads 8192, -1
                // (unknown) reads 8192, and 0 reads nothing. The use block closes the source
                // afterwards.
                source.read(buffer, minOf(peekLimit, if (contentLength < 0) peekLimit else contentLength))
                buffer.readUtf8()
            }
        }

        val apiEx = ApiException.from(e)
        val response = apiEx.toResponse<ShopDishQuantityModel>()
        LogUtils.writeLog("apiError", mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to if(e is HttpException) e.code() else "",
            "code" to response.code,
            "msg" to response.msg,
            "httpMsg" to httpMsg,
            "type" to apiEx.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xTid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
        ), force = true)
        response
    }
}
