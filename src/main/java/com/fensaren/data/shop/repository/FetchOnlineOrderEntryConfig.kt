/*
 * Requests a shop's online-order entry configuration and hands the caller a BaseModel instead of
 * an exception; coroutine cancellation is the only error that escapes. An offline device is logged
 * as phase 0 and thrown into the catch block, where every failure passes through 401 token
 * handling, x-tid and error-body extraction, ApiException conversion and a phase 1 log. A response
 * that arrives with a non-zero code is logged as phase 2 and still returned.
 */
package com.fensaren.data.shop.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.shop.model.OnlineOrderEntryConfigModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun ShopRepository.fetchOnlineOrderEntryConfig(
    shopId: String,
): BaseModel<OnlineOrderEntryConfigModel> {
    // Captured before the call so each log entry shows the caller's path, one frame per line after
    // a leading newline.
    val stackTrace = Thread.currentThread().stackTrace.joinToString(
        prefix = "\n",
        separator = "\n"
    )
    val response = try {
        // Throwing inside the try routes the offline case through the catch below, so it is logged
        // twice (phase 0 here, phase 1 there) and ends as a converted error response.
        if (!NetworkUtils.isConnected()) {
            // 没网，根本没发
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                force = true
            )
            throw UnknownHostException("Network disconnect")
        }
        shopApi.queryOnlineOrderEntryConfig(mapOf("shop_id" to shopId))
    } catch (e: Throwable) {
        // Rethrown so a cancelled coroutine stops instead of becoming an error response.
        if (e is CancellationException) throw e
        // 先提取 xTid 和响应体
        var xTid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                // The token is invalidated on a 401 unless a refresh happened recently and either
                // a refresh is still requested or the rejected request carried a token other than
                // the current one; those stale 401s are only logged.
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        //刷新token过程中收到旧请求的401
                        LogUtils.writeLog(
                            "Exception",
                            mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace,
                            )
                        )
                    } else {
                        val receivedToken =
                            e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        if (receivedToken != TokenManager.getCurrentToken()) {
                            //收到旧token401
                            LogUtils.writeLog(
                                "Exception",
                                mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace,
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
            // 最多读取 8192 字节的错误响应体；长度未知时也按 8192 读取
            httpMsg = e.response()?.errorBody()?.source()?.use {
                val buffer = Buffer()
                // An unknown length is reported as -1, so the read size is 8192 for -1, 8192 for a
                // 20000-byte body and 300 for a 300-byte body; a single read call may return fewer
                // bytes.
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                it.read(buffer, if (contentLength < 0) 8192L else minOf(8192L, contentLength))
                buffer.readUtf8()
            }
        }

        // 用 ApiException 转换异常
        val apiException = ApiException.from(e)

        // 转换为标准 BaseResponse
        val baseResponse = apiException.toResponse<OnlineOrderEntryConfigModel>()

        // 记录错误日志
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to baseResponse.code,
                "msg" to baseResponse.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xTid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )

        // Returning here skips the phase 2 check, which applies only to responses that arrived.
        return baseResponse
    }
    // Code 0 counts as success; any other code is logged, but the response still reaches the
    // caller unchanged.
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
