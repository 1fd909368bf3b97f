/*
 * Queries parent orders with the caller's query map and returns a BaseModel of OrderModel in every
 * outcome except coroutine cancellation. After a connectivity check, orderApi.queryParentOrder
 * runs. A thrown failure goes to this file's private handleError, which may invalidate the token
 * on a 401, captures up to 8192 bytes of the HTTP error body, and builds the error model. A
 * disconnect is logged twice: as phase 0 here and as phase 1 in handleError.
 */
package com.fensaren.data.order.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.order.model.OrderModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun OrderRepository.getParentOrderListWithErrorHandler(
    stackTrace: String,
    queryParams: Map<String, Any?>
): BaseModel<OrderModel> {
    val response = try {
        // Skips the request when NetworkUtils reports no connection.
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
            // Thrown as an UnknownHostException so this case shares handleError and its phase 1 log.
            throw UnknownHostException("Network disconnect")
        }
        this.orderApi.queryParentOrder(queryParams)
    } catch (e: Throwable) {
        // Cancellation passes through untouched so the caller's coroutine scope still sees it.
        if (e is CancellationException) throw e
        return e.handleError(stackTrace)
    }

    // Phase 2 covers replies that parsed but carry a non-zero code; the same model still goes back
    // to the caller.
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
    return response
}

/**
 * Only an HttpException gets token handling and an error body read; other throwables go straight
 * to ApiException.from.
 */
private fun <T> Throwable.handleError(stackTrace: String): BaseModel<T> {
    var xid: String? = null
    var httpMsg: String? = null
    if (this is HttpException) {
        if (this.code() == 401) {
            // A 401 only invalidates the token when the request carried the current one
            if (TokenManager.isRecentlyRefreshed()) {
                // A 401 that arrives while a refresh is requested is logged and ignored.
                if (TokenManager.isRefreshRequested()) {
                    LogUtils.writeLog(
                        "Exception", mapOf(
                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace
                        )
                    )
                } else {
                    val requestAuth = this.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    // Only a request whose bearer token equals the current token invalidates it; a
                    // missing header gives null, which matches only when the current token is null
                    // too.
                    if (requestAuth == TokenManager.getCurrentToken()) {
                        TokenManager.invalidateToken()
                    } else {
                        LogUtils.writeLog(
                            "Exception", mapOf(
                                "msg" to "宽限期内收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    }
                }
            } else {
                // Without a recent refresh, a 401 invalidates the token unconditionally.
                TokenManager.invalidateToken()
            }
        }
        // The server's x-tid header, when present, identifies the failed request in the log.
        xid = this.response()?.headers()?.get("x-tid")
        httpMsg = this.response()?.run {
            this.errorBody()?.source()?.use { source->
                val buffer = okio.Buffer()
                val contentLength = this@handleError.response()?.errorBody()?.contentLength() ?: 0L
                // The content length is -1 when the server does not send it
                val bufferLength = if (contentLength < 0L) 8192L else minOf(8192L, contentLength)
                source.read(buffer, bufferLength)
                buffer.readUtf8()
            }
        }
    }
    
    val apiException = ApiException.from(this)
    // This model is what the caller receives; its code and msg are also logged below.
    val errorResponse = apiException.toResponse<T>()
    
    LogUtils.writeLog(
        "apiError",
        mapOf(
            "phase" to 1,
            "exception" to this::class.java.simpleName,
            "e.code" to if (this is HttpException) this.code() else "",
            "code" to errorResponse.code,
            "msg" to errorResponse.msg,
            "httpMsg" to httpMsg,
            "type" to apiException.type.name,
            "cause" to (this.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
        ),
        force = true
    )
    return errorResponse
}
