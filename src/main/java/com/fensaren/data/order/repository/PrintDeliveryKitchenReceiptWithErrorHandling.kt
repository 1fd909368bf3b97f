/*
 * Calls the delivery kitchen receipt print endpoint and always returns a BaseModel instead of
 * throwing, except when the coroutine is cancelled. A network failure, HTTP error or other
 * throwable is logged as phase 1, turned into an error model through ApiException, and returned
 * from the catch block. A 401 may invalidate the token through TokenManager, depending on how
 * recently it was refreshed. A model the API returns with a nonzero code is logged as phase 2.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

suspend fun OrderRepository.printDeliveryKitchenReceiptWithErrorHandling(params: Map<String, Any>, stackTrace: String): BaseModel<Any> {
    return try{
        // When offline, the request is never sent; the thrown UnknownHostException goes through
        // the same catch path, where httpMsg is null and xid falls back to
        // TidInterceptor.getLastTid().
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                force = true
            ) // 记录错误日志
            throw UnknownHostException("Network disconnect")
        }
        orderApi.printDeliveryKitchenReceipt(params)
    }catch (e:Throwable){
        // Rethrowing keeps coroutine cancellation working, so a cancelled caller stops instead of
        // getting an error model.
        if (e is CancellationException) throw e
        // 处理 HTTP 401 错误（Token 失效）
        if (e is HttpException && e.code() == 401) {
            // Within the refresh window, a 401 invalidates the token only if the request carried
            // the current token and no refresh was requested; outside the window, every 401
            // invalidates it.
            if (TokenManager.isRecentlyRefreshed()) {
                if (TokenManager.isRefreshRequested()) {
                    LogUtils.writeLog(
                        "Exception",
                        mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                    ) // 记录错误日志
                } else {
                    val oldToken by lazy {
                        e.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                    }
                    // A 401 for a request sent with an older token is only logged, so a late reply
                    // cannot discard a token that was just refreshed.
                    if (oldToken != TokenManager.getCurrentToken()) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                        ) // 记录错误日志
                    } else {
                        TokenManager.invalidateToken()
                    }
                }
            } else {
                TokenManager.invalidateToken()
            }
        }
        val xid by lazy { (e as? HttpException)?.response()?.headers()?.get("x-tid") }
        // Read at most 8192 bytes of the error body before the exception is converted
        val httpMsg = (e as? HttpException)?.response()?.errorBody()?.source()?.use { source ->
            val buffer = Buffer()
            // The limit falls back to 8192 when the length is unknown (-1); for example, 300 gives
            // 300 and 20000 is capped at 8192.
            val limit =
                ((e as? HttpException)?.response()?.errorBody()?.contentLength()?.takeIf { it >= 0 }
                    ?: 8192L).coerceAtMost(8192L)
            source.read(buffer, limit)
            buffer.readUtf8()
        }
        // Both delegates are lazy, so the conversion first runs while the log map below is built,
        // after httpMsg has read the body.
        val apiEx by lazy { ApiException.from(e) }
        val errorModel by lazy { apiEx.toResponse<Any>() }
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1, "exception" to e::class.java.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to errorModel.code, "msg" to errorModel.msg,
                "httpMsg" to httpMsg, "type" to apiEx.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()), "stackTrace" to stackTrace
            ),
            force = true
        ) // 记录错误日志
        // This return leaves the function directly, which skips the also block, so phase 2 never
        // logs the same failure again.
        return errorModel
    }.also {
        // Only a model that came back from the API reaches this point; a nonzero code means the
        // call returned but reported a business error.
        if (it.code != 0) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 2, "code" to it.code, "msg" to it.msg,
                    "reason" to it.reason, "data" to it.data, "xid" to (it.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ),
                force = true
            ) // 记录错误日志
        }
    }
}
