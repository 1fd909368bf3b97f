/*
 * Sends an urge request for one order via repository.orderApi.urgeOrder and returns a BaseModel
 * rather than throwing, except on coroutine cancellation. Failures, including an offline device,
 * pass through one catch that may clear the token on a 401, logs a phase 1 entry and builds the
 * error model with ApiException. A reply that arrives normally but has a non-zero code is logged
 * as phase 2.
 */
package com.fensaren.data.order.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun orderUrge(
    stackTrace: String,
    repository: OrderRepository,
    shopId: String,
    orderId: String
): BaseModel<Any> {
    return try {
        // Throwing here sends the offline case through the catch below, so it gets a phase 0 and a
        // phase 1 log entry and a mapped error model.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                tag = "apiError", data = mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace,
                ), force = true
            )
            throw UnknownHostException("Network disconnect")
        }

        repository.orderApi.urgeOrder(
            mapOf(
                "shop_id" to shopId, "order_id" to orderId
            )
        )
    } catch (e: Throwable) {
        // Rethrown so that cancelling the calling coroutine still cancels it instead of yielding
        // an error model.
        if (e is CancellationException) throw e
        if (e is HttpException && e.code() == 401) {
            // Inside the recent-refresh window, a 401 clears the token only if no refresh is
            // requested and the request carried the current Bearer token; outside the window, any
            // 401 clears the token.
            if (TokenManager.isRecentlyRefreshed()) {
                if(TokenManager.isRefreshRequested()) {
                    /**
                     * PIN登录进行中收到旧请求的401，已忽略
                     */
                    LogUtils.writeLog(
                        tag = "Exception",
                        data = mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                    )
                }
                else {
                    if(e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ") != TokenManager.getCurrentToken()){
                        /**
                         * 宽限期内收到旧请求的401，已忽略
                         */
                        LogUtils.writeLog(
                            tag = "Exception",
                            data = mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                        )
                    }
                    else{
                        TokenManager.invalidateToken()
                    }
                }
            } else {
                TokenManager.invalidateToken()
            }
        }

        val xTidHeader = (e as? HttpException)?.response()?.headers()?.get("x-tid")
        // At most 8 KiB of the error body is read: a length of 20000 reads up to 8192 bytes, and a
        // length of 500 reads up to 500; use closes the source afterwards.
        val httpMsg = (e as? HttpException)?.response()?.errorBody()?.source()?.use {
            val buffer = okio.Buffer()
            val contentLength = (e as HttpException).response()?.errorBody()?.contentLength() ?: 0L
            // contentLength() is -1 when the length is unknown
            it.read(buffer, if (contentLength < 0) 8 * 1024L else minOf(8 * 1024L, contentLength))
            buffer.readUtf8()
        }
        val apiException = ApiException.from(e)
        val error = apiException.toResponse<Any>()
        LogUtils.writeLog(
            tag = "apiError", data = mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to error.code,
                "msg" to error.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xTidHeader ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace,
            ), force = true
        )
        // Returning here skips the apply block, so phase 2 logging runs only for replies that
        // arrived without an exception.
        return error
    }.apply {
        if (code != 0)
            LogUtils.writeLog(
                tag = "apiError", data = mapOf(
                    "phase" to 2,
                    "code" to code,
                    "msg" to msg,
                    "reason" to reason,
                    "data" to data,
                    "xid" to (xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace,
                ), force = true
            )
    }
}
