/*
 * Fetches a SubOrderModel for the given order and shop through orderApi and returns a BaseModel
 * whether the call succeeds or fails, rethrowing only coroutine cancellation. It checks
 * connectivity and calls the API. On any throwable it handles a 401 against TokenManager's refresh
 * state, collects the x-tid header and up to 8 KiB of error body, then lets ApiException map the
 * throwable to a response. Log entries use the apiError tag with phase 0, 1 or 2, and fall back to
 * TidInterceptor's last tid when no id came back.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.order.model.detail_v2.SubOrderModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun OrderRepository.newSubOrderDetailOrError(
    stackTrace: String,
    orderId: String,
    shopId: String
): BaseModel<SubOrderModel> {
    // response is only ever assigned the successful API result, since the catch block returns on
    // its own.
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
            // The offline case goes through the catch path, so it produces both a phase 0 and a
            // phase 1 log entry.
            throw UnknownHostException("Network disconnect")
        }
        orderApi.getSubOrderDetail(
            orderId = orderId,
            shopId = shopId
        )
    } catch (e: Throwable) {
        // Keeps cancellation propagating to the caller instead of turning it into an error result.
        if (e is CancellationException) throw e
        val isHttpException = e is HttpException
        var httpMsg: String? = null
        var xid: String? = null
        if (isHttpException) {
            // 401：宽限期内先排除旧请求，再使 token 失效
            if ((e as? HttpException)?.code() == 401) {
                // Within the grace window after a token refresh, a 401 may belong to a request
                // sent before the refresh, so it is checked before the token is invalidated.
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
                        // This is the header value with the Bearer prefix stripped, or null when
                        // the request carried no Authorization header.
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
                            // The request used the token held now, so the rejection applies to the
                            // current token.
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
                source.read(buffer, peekCount)
                buffer.readUtf8()
            }
        }
        // The mapped exception supplies the code and msg of the returned response and the type
        // name that is logged below.
        val exception = ApiException.from(e)
        val response = exception.toResponse<SubOrderModel>()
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
        return response
    }
    // A nonzero code is an error reported inside a normal body. It is logged with its reason and
    // data and then returned as is.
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
