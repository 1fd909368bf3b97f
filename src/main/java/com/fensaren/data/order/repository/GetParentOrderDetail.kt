/*
 * Fetches one parent order's detail, as either the table-order or the POS variant, and returns a
 * BaseModel instead of throwing, except on coroutine cancellation. The public function checks
 * connectivity and calls orderApi. Any failure goes to the private handleError, which may
 * invalidate the session token on a 401, reads a bounded slice of the HTTP error body, and turns
 * the throwable into an error model. Logged apiError entries carry a phase: 0 for no network, 1
 * for a thrown failure, and 2 for a reply whose code is non-zero.
 */
package com.fensaren.data.order.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun OrderRepository.getParentOrderDetailWithErrorHandler(
    stackTrace: String,
    isTableOrder: Boolean,
    orderId: String,
    shopId: String
): BaseModel<OrderDetailModel> {
    val response = try {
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
            // Thrown as an UnknownHostException so that this path also reaches handleError and is logged
            // there as phase 1, with the same error response shape.
            throw UnknownHostException("Network disconnect")
        }
        if (isTableOrder) {
            this.orderApi.getTableOrderDetail(orderId, shopId)
        } else {
            this.orderApi.getPosOrderDetail(orderId, shopId)
        }
    } catch (e: Throwable) {
        // Cancellation is rethrown so the coroutine stops normally instead of being turned into an
        // error model.
        if (e is CancellationException) throw e
        // This return leaves the whole function, so the phase 2 check below runs only for replies
        // that arrived.
        return e.handleError(stackTrace)
    }

    // A non-zero code is a server-side failure that came back in a normal HTTP reply; it is logged
    // but returned unchanged to the caller.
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
 * Converts any throwable into an error BaseModel of the caller's type, and for an HTTP 401 may
 * also change TokenManager state.
 */
private fun <T> Throwable.handleError(stackTrace: String): BaseModel<T> {
    var xid: String? = null
    var httpMsg: String? = null
    if (this is HttpException) {
        if (this.code() == 401) {
            // A 401 only invalidates the token when the request carried the current one
            if (TokenManager.isRecentlyRefreshed()) {
                // While a refresh is requested, the 401 is only logged and the token is kept.
                if (TokenManager.isRefreshRequested()) {
                    LogUtils.writeLog(
                        "Exception", mapOf(
                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace
                        )
                    )
                } else {
                    // Compares the token the failed request carried against the current one; a
                    // mismatch means the 401 answered an older token, so it is only logged.
                    val requestAuth = this.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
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
                // Outside the recently refreshed window, every 401 invalidates the token, whatever
                // token the request carried.
                TokenManager.invalidateToken()
            }
        }
        xid = this.response()?.headers()?.get("x-tid")
        httpMsg = this.response()?.run {
            this.errorBody()?.source()?.use { source->
                val buffer = okio.Buffer()
                // A missing error body gives 0, so nothing is read and httpMsg becomes an empty
                // string.
                val contentLength = this@handleError.response()?.errorBody()?.contentLength() ?: 0L
                // The content length is -1 when the server does not send it
                val bufferLength = if (contentLength < 0L) 8192L else minOf(8192L, contentLength)
                // A single read may return fewer bytes than asked; use closes the source
                // afterwards.
                source.read(buffer, bufferLength)
                buffer.readUtf8()
            }
        }
    }
    
    val apiException = ApiException.from(this)
    val errorResponse = apiException.toResponse<T>()
    
    // xid prefers the response's x-tid header and falls back to TidInterceptor's last tid.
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
