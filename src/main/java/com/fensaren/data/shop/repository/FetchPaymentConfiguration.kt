/*
 * Loads a shop's payment configuration through shopApi and converts every non-cancellation failure
 * into a BaseModel, so callers test the code field rather than catching exceptions. The flow is a
 * connectivity check, the API call, then either the catch path (token handling for 401s, x-tid and
 * truncated error body, ApiException conversion, phase 1 log) or a phase 2 log when the returned
 * code is non-zero. Phase numbers in the "apiError" log separate no network (0), thrown failures
 * (1) and error codes (2).
 */
package com.fensaren.data.shop.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.shop.model.PaymentConfigurationModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * 获取店铺支付配置
 */
internal suspend fun ShopRepository.fetchPaymentConfiguration(
    shopId: String,
): BaseModel<PaymentConfigurationModel> {
    // Recorded at entry so logs can trace which caller requested the configuration.
    val stackTrace = Thread.currentThread().stackTrace.joinToString("\n", "\n")
    val response = try {
        // The UnknownHostException thrown below is caught by this same try, so being offline
        // yields a phase 0 entry followed by a phase 1 entry and a converted response.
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
            throw UnknownHostException("Network disconnect")
        }
        shopApi.getPaymentConfiguration(shopId)
    } catch (e: Throwable) {
        // Cancellation must propagate for structured concurrency, so it bypasses conversion and
        // logging.
        if (e is CancellationException) throw e
        var xTid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                // Outside the recent-refresh window every 401 invalidates the token; inside it,
                // the token is invalidated only when no refresh is requested and the request's
                // Authorization value, minus "Bearer ", equals the current token.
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
            // Preferred in the log over TidInterceptor.getLastTid(), which is only a fallback when
            // the header is absent.
            xTid = e.response()?.headers()?.get("x-tid")
            // 最多读取 8192 字节的错误响应体；长度未知时也按 8192 读取
            httpMsg = e.response()?.errorBody()?.source()?.use {
                val buffer = Buffer()
                // A missing length becomes 0, and -1 means unknown; e.g. -1 reads up to 8192
                // bytes, 500 reads up to 500, 50000 is capped at 8192.
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                it.read(
                    buffer,
                    if (contentLength < 0) 8192L else minOf(
                        8192L,
                        contentLength
                    )
                )
                buffer.readUtf8()
            }
        }

        // Any Throwable, HTTP or not, is mapped here, so the returned code and msg come from
        // ApiException rather than the server body.
        val apiException = ApiException.from(e)
        val baseResponse = apiException.toResponse<PaymentConfigurationModel>()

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

        return baseResponse
    }
    // A non-zero code is a server-reported failure; it is logged with reason and data but returned
    // as is.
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
