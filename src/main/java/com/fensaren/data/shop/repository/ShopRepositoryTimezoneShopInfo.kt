/*
 * Loads store info for a shop id through shopApi.getStoreInfo and turns any failure other than
 * cancellation into a BaseModel built by ApiException, so callers check the code instead of
 * catching. An offline check before the call logs phase 0. Thrown failures are logged as phase 1,
 * and an HTTP 401 may invalidate the TokenManager token. A returned model with a non-zero code is
 * logged as phase 2.
 */
package com.fensaren.data.shop.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.shop.model.TimezoneShopInfoModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Get timezone shop info with error handling
 * Logs an "apiError" event when the call fails or returns a non-zero code
 * A failure is returned as the BaseModel built from its ApiException
 */
suspend fun ShopRepository.getTimezoneShopInfoWithErrorHandling(shopId: String): BaseModel<TimezoneShopInfoModel> {
    val stackTrace = Exception().stackTraceToString()
    return try {
        // Check network connectivity before making API call
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true)
            // Routes the offline case through the catch block, so it is logged again as phase 1
            // and returned as an error model.
            throw UnknownHostException("Network disconnect")
        }
        shopApi.getStoreInfo(shopId)
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        // Log the failure and turn it into an error response
        var xTid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            // A 401 during PIN login or within the grace period may come from an old request
            if (e.code() == 401){
                // A 401 has three outcomes. Inside the recent-refresh window it is ignored if a
                // refresh is requested or if the request's token differs from the current one, and
                // otherwise the token is invalidated. Outside the window the token is always
                // invalidated.
                if (TokenManager.isRecentlyRefreshed()){
                    if (TokenManager.isRefreshRequested()){
                        LogUtils.writeLog("Exception",
                            mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    }else{
                        val oldToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        if(oldToken != TokenManager.getCurrentToken()){
                            //旧请求的错误不应影响当前登录，直接忽略
                            LogUtils.writeLog("Exception",
                                mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        }else{
                            TokenManager.invalidateToken()
                        }
                    }
                }else{
                    TokenManager.invalidateToken()
                }
            }
            // Request id from the failed response's x-tid header; when it is absent, the log falls
            // back to TidInterceptor.getLastTid().
            xTid = e.response()?.headers()?.get("x-tid")

            // Extract msg from error response body
            val errorBody = e.response()?.errorBody()
            if (errorBody != null) {
                httpMsg = errorBody.source().use { source ->
                    val buffer = Buffer()
                    val contentLength = errorBody.contentLength()
                    // For example, contentLength 500 reads up to 500 bytes, while -1 (unknown) or
                    // 10000 reads up to 8192, which keeps the logged httpMsg bounded.
                    source.read(buffer, if (contentLength < 0) 8192L else minOf(8192L, contentLength))
                    buffer.readUtf8()
                }
            }
        }
        val error = ApiException.from(e)
        val errorResponse = error.toResponse<TimezoneShopInfoModel>()
        // "e.code" holds the HTTP status for an HttpException and an empty string otherwise, so
        // non-HTTP failures still log the key.
        LogUtils.writeLog(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to httpMsg,
                "type" to error.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xTid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        // Returning here skips the also block, so one failure produces at most the phase 0 and
        // phase 1 logs and never phase 2.
        return errorResponse
    }.also {
        // Only models returned by the API reach this check. A non-zero code is logged with the
        // model's reason and data, and the model's own xid takes precedence over the last tid.
        if (it.code != 0) {
            LogUtils.writeLog(
                "apiError", mapOf(
                    "phase" to 2,
                    "code" to it.code,
                    "msg" to it.msg,
                    "reason" to it.reason,
                    "data" to it.data,
                    "xid" to (it.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ),
                force = true
            )
        }
    }
}
