/*
 * Loads the checkout order detail for one order and shop through orderApi and returns a BaseModel
 * instead of throwing for every failure except coroutine cancellation, so callers check its code.
 * When the device is offline, the code throws an UnknownHostException before any request is sent,
 * so that case takes the same catch path as a real network error. The catch path updates
 * TokenManager on HTTP 401, keeps the x-tid header and the start of the error body, and turns the
 * throwable into a response through ApiException. Each apiError log entry has a phase: 0 for
 * offline, 1 for a thrown error and 2 for a body with a nonzero code.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.checkout.model.CheckoutOrderDetailModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import java.net.UnknownHostException
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun OrderRepository.checkoutOrderDetailOrError(
    stackTrace: String,
    orderId: String,
    shopId: String
): BaseModel<CheckoutOrderDetailModel> {
    // The try yields the API result only on success, because every failure returns early from the
    // catch block.
    val response = try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                tag = "apiError",
                data = mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                force = true
            )
            // This is thrown inside the try, so the catch below also writes a phase 1 log and
            // builds the error response.
            throw UnknownHostException("Network disconnect")
        }
        orderApi.getCheckoutOrderDetail(
            orderId = orderId,
            shopId = shopId
        )
    } catch (e: Throwable) {
        // Rethrown so that cancelling the calling coroutine is not turned into an error response.
        if (e is CancellationException) throw e
        val isHttpException = e is HttpException
        var httpMsg: String? = null
        var xid: String? = null
        if (isHttpException) {
            // 401：宽限期内先排除旧请求，再使 token 失效
            if ((e as? HttpException)?.code() == 401) {
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            tag = "Exception",
                            data = mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        // This is the token the failed request was sent with. A missing header
                        // gives null, which counts as an old request unless the current token is
                        // also null.
                        val currentRequestToken =
                            e.response()?.raw()?.request?.header("Authorization")
                                ?.removePrefix("Bearer ")
                        if (currentRequestToken != TokenManager.getCurrentToken()) {
                            LogUtils.writeLog(
                                tag = "Exception",
                                data = mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            // The 401 came back for the token still in use, so that token is
                            // invalidated even within the grace window.
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    TokenManager.invalidateToken()
                }
            }
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0
                // 长度未知时为 -1，按上限读取
                val peekCount = if (contentLength < 0) 8 * 1024L else minOf(8 * 1024L, contentLength)
                // This is a single read, so httpMsg holds at most peekCount bytes, and use closes
                // the source afterwards.
                source.read(buffer, peekCount)
                buffer.readUtf8()
            }
        }
        val exception = ApiException.from(e)
        val response = exception.toResponse<CheckoutOrderDetailModel>()
        LogUtils.writeLog(
            tag = "apiError",
            data = mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (isHttpException) (e as HttpException).code() else ""),
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to exception.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),  // 优先用响应头里的 x-tid
                "stackTrace" to stackTrace
            ),
            force = true
        )
        // This returns from the whole function, so the phase 2 check below is skipped.
        return response
    }
    // Code 0 means success. Any other code is logged, but the response is still returned
    // unchanged.
    if (response.code != 0) {
        LogUtils.writeLog(
            tag = "apiError",
            data = mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to (response.xid ?: TidInterceptor.getLastTid()),  // 优先用 body 里的 xid
                "stackTrace" to stackTrace
            ),
            force = true
        )
    }
    return response
}
