/*
 * Fetches shop model detail through shopApi and returns a BaseModel whether the call succeeds or
 * fails. Non-cancellation failures come back as an error model instead of being thrown. An offline
 * check runs first, then the API call. Thrown errors reach the catch, which may invalidate the
 * TokenManager token on a 401, captures the x-tid header and at most 8 KB of error body, and lets
 * ApiException build the returned model. Every log entry carries the caller's stackTrace string.
 */
package com.fensaren.data.shop.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import kotlin.coroutines.cancellation.CancellationException
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response

suspend fun ShopRepository.getShopDetailModel(stackTrace: String, params : Map<String,Any>): BaseModel<ShopModelItem> {
    return try {
        if(!NetworkUtils.isConnected()){
            LogUtils.writeLog("apiError", mapOf(
                "phase" to 0,
                "msg" to "Network disconnect",
                "stackTrace" to stackTrace
            ), force = true)
            // Thrown inside the try on purpose, so the catch below maps it like any other network
            // failure into an error model and a phase 1 log.
            throw UnknownHostException("Network disconnect")
        }
        val r = shopApi.queryShopModelDetail(params)
        // A non-zero code is only logged as phase 2; the server model is still returned unchanged
        // to the caller.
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
        // Cancellation is rethrown so the coroutine still stops; catching Throwable would
        // otherwise turn it into an ordinary error model.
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
                        // Within the refresh window, a 401 invalidates only when the failed
                        // request carried the current token; a request sent with an older token is
                        // ignored.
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
                    TokenManager.invalidateToken()
                }
            }
            xTid = e.response()?.headers()?.get("x-tid")
            //读取ErrorBody，最多8KB
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val peekLimit = 8192L
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // The byte count is the lesser of 8192 and the declared length, with an unknown
                // (negative) length treated as 8192. So 20000 reads 8192, 300 reads 300, and 0
                // reads nothing. A single read may return fewer bytes.
                source.read(buffer, minOf(peekLimit, if (contentLength < 0) peekLimit else contentLength))
                buffer.readUtf8()
            }
        }
        val apiEx = ApiException.from(e)
        val response = apiEx.toResponse<ShopModelItem>()
        LogUtils.writeLog("apiError", mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to if(e is HttpException) e.code() else "",
            "code" to response.code,
            "msg" to response.msg,
            "httpMsg" to httpMsg,
            "type" to apiEx.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null" ),
            "xid" to (xTid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace), force = true)
        response
    }
}
