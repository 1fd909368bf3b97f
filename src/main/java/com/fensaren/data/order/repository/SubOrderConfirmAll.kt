/*
 * Confirms a list of sub-orders of one order in one batch call and reports every failure except
 * cancellation as a BaseModel. Flow runs from a connectivity check to
 * orderApi.batchConfirmSubOrders. A thrown error may invalidate the shared TokenManager token on a
 * 401, then ApiException converts it to a response. Logging uses "apiError" with phase 0 for no
 * network, 1 for exceptions and 2 for server replies with a non-zero code.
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
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun OrderRepository.subOrderConfirmAll(stackTrace:String, shopId: String, orderId: String, subOrderList: List<String>): BaseModel<Any> {
    val res = try {
        // The UnknownHostException thrown when offline is caught below, giving a phase 0 entry and
        // then a phase 1 entry plus an ApiException-built response.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                force = true
            )
            throw UnknownHostException("Network disconnect")
        }
        val map = mapOf(
            "shop_id" to shopId,
            "order_id" to orderId,
            "sub_order_ids" to subOrderList,
        )
        orderApi.batchConfirmSubOrders(map)
    } catch (e: Throwable) {
        // Cancellation must propagate to the coroutine rather than be converted into a failed
        // BaseModel.
        if (e is CancellationException) throw e
        // A 401 invalidates the token unless it falls in the grace period and either a refresh is
        // requested or the request was sent with a stale token.
        if (e is HttpException && e.code() == 401) {
            // 检查是否在宽限期内
            if (TokenManager.isRecentlyRefreshed()) {
                if (TokenManager.isRefreshRequested()) {
                    // 刷新期间收到旧token的401，忽略
                    LogUtils.writeLog(
                        "Exception",
                        mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                    )
                } else {
                    // 非刷新期间，比较响应中的token（即请求时携带的token）
                    val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    // If the response or its Authorization header is missing, requestToken is null
                    // and the 401 is ignored whenever a current token exists.
                    if (requestToken != TokenManager.getCurrentToken()) {
                        // 请求时携带的是旧token，忽略此401
                        LogUtils.writeLog(
                            "Exception",
                            mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                        )
                    } else {
                        // 请求时携带的是最新token，执行invalidateToken
                        TokenManager.invalidateToken()
                    }
                }
            } else {
                // 不在宽限期，直接invalidateToken
                TokenManager.invalidateToken()
            }
        }

        // When the error is not HTTP or lacks x-tid, the log uses TidInterceptor.getLastTid()
        // instead.
        val xid = (e as? HttpException)?.response()?.headers()?.get("x-tid")
        val httpMsg = if (e is HttpException) {
            e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // Unknown length (-1) requests 8192 bytes, and a 500-byte body requests 500. At
                // most one read of up to 8192 bytes is attempted.
                val length = e.response()?.errorBody()?.contentLength() ?: 0L
                // contentLength is -1 when unknown; read at most 8192 bytes then
                source.read(buffer, if (length < 0) 8192L else minOf(8192L, length))
                buffer.readUtf8()
            }
        } else null
        // httpMsg is only logged, and the caller's response comes solely from ApiException.
        val apiException = ApiException.from(e)
        val response = apiException.toResponse<Any>()
        LogUtils.writeLog(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to (e.javaClass.simpleName),
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        // This early return means only server-returned models reach the phase 2 check.
        return response
    }

    // Non-zero codes are logged with reason and data, yet the model is returned to the caller as
    // is.
    if (res.code != 0) LogUtils.writeLog("apiError", mapOf(
        "phase" to 2,
        "code" to res.code,
        "msg" to res.msg,
        "reason" to res.reason,
        "data" to res.data,
        "xid" to (res.xid ?: TidInterceptor.getLastTid()),
        "stackTrace" to stackTrace
    ), force = true)
    return res
}
