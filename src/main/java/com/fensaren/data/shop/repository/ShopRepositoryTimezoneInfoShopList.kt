/*
 * Fetches the timezone info shop list for a user through shopApi and returns a BaseModel in every
 * case except coroutine cancellation, which is rethrown. Control passes through an offline check,
 * then the API call. Any throwable lands in a catch block, which may invalidate the token on an
 * HTTP 401, reads part of the error body and converts the failure with ApiException. Each stage
 * writes a forced "apiError" log tagged by phase: 0 for no network, 1 for a thrown failure and 2
 * for a returned model whose code is non-zero.
 */
package com.fensaren.data.shop.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.shop.model.TimezoneInfoShopListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Get timezone info shop list with error handling
 * Logs an "apiError" event when the call fails or returns a non-zero code
 * A failure is returned as the BaseModel built from its ApiException
 */
suspend fun ShopRepository.getTimezoneInfoShopListWithErrorHandling(userId: String): BaseModel<TimezoneInfoShopListModel> {
    // Captured before the suspending call, so every log entry records the call chain that entered
    // this function.
    val stackTrace = Exception().stackTraceToString()
    return try {
        // Check network connectivity before making API call
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true)
            // Throwing sends the offline case through the catch block as well, so after this phase
            // 0 log it is also logged as phase 1 and returned as an error model.
            throw UnknownHostException("Network disconnect")
        }
        shopApi.getTimezoneInfoShops(userId)
    } catch (e: Throwable) {
        // Cancellation is rethrown so the coroutine stops instead of being reported as an API
        // error.
        if (e is CancellationException) throw e
        // Log the failure and turn it into an error response
        var xTid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            // A 401 during PIN login or within the grace period may come from an old request
            if (e.code() == 401){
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
                        // The token comes from the failed request's Authorization header. A
                        // mismatch means the request was sent with an older token, so the 401 is
                        // only logged. A request with no header gives a null oldToken, which
                        // counts as a mismatch whenever the current token is non-null.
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
            xTid = e.response()?.headers()?.get("x-tid")

            // Extract msg from error response body
            val errorBody = e.response()?.errorBody()
            if (errorBody != null) {
                httpMsg = errorBody.source().use { source ->
                    val buffer = Buffer()
                    val contentLength = errorBody.contentLength()
                    // Asks for at most 8192 bytes in a single read. For example, contentLength 300
                    // asks for 300, while 20000 or an unknown length of -1 asks for 8192. Okio may
                    // return fewer bytes, and use closes the source afterwards.
                    source.read(buffer, if (contentLength < 0) 8192L else minOf(8192L, contentLength))
                    buffer.readUtf8()
                }
            }
        }
        val error = ApiException.from(e)
        val errorResponse = error.toResponse<TimezoneInfoShopListModel>()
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
        // This return leaves the function, so the also block below sees only models the API
        // actually returned, never error responses.
        return errorResponse
    }.also {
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
