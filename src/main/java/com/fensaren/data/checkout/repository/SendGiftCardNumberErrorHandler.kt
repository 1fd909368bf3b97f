/*
 * Sends a gift card number through checkoutApi.sendGiftCard and turns every failure except
 * coroutine cancellation into a returned BaseModel. A connectivity check runs first. A response
 * with a non-zero code is logged as phase 2 and returned unchanged. Anything thrown, including the
 * error raised for a lost connection, reaches the catch block, which applies the 401 token rules,
 * reads part of the HTTP error body, converts the throwable through ApiException and logs it as
 * phase 1.
 */
package com.fensaren.data.checkout.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.min
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException

/**
 * 统一处理发送礼品卡号接口的网络异常。
 *
 * 分为3个phase：
 * - **phase=0**：网络断开，记日志后抛出 [HttpException]，不发起请求
 * - **phase=1**：请求失败时捕获的异常，调用 [LogUtils] 上报【异常类型、httpCode、错误响应体、异常原因】
 * - **phase=2**：请求成功，但后端返回业务错误（code != 0）：记日志，返回 [BaseModel]
 */
internal suspend fun CheckoutRepository.sendGiftCardNumberWithErrorHandler(
    stackTrace: String,
    params: Map<String, Any>,
): BaseModel<Any> {
    return try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                tag = "apiError",
                data = mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                force = true,
            )
            // This is thrown inside the try, so the catch below logs it again as phase 1 and the
            // caller gets an error model, not an exception.
            throw UnknownHostException("Network disconnect")
        }
        val result = checkoutApi.sendGiftCard(params)
        // The response is returned whatever its code; a non-zero code only adds a log entry.
        result.also {
            if (it.code != 0) {
                LogUtils.writeLog(
                    tag = "apiError", data = mapOf(
                        "phase" to 2,
                        "code" to it.code,
                        "msg" to it.msg,
                        "reason" to it.reason,
                        "data" to it.data,
                        "xid" to (it.xid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTrace
                    ),
                    force = true,
                )
            }
        }
    } catch (e: Throwable) {
        // Cancellation is rethrown; otherwise a cancelled coroutine would come back as an ordinary
        // error model.
        if (e is CancellationException) throw e
        val isHttpException = e is HttpException
        var tid: String? = null
        var httpMsg: String? = null
        if (isHttpException) {
            e as HttpException
            // 处理401误登出
            if (e.code() == 401) {
                // Inside the recent-refresh window, a 401 leaves the token alone if a refresh is
                // requested or if the request's token differs from the current one. Outside the
                // window, every 401 invalidates the token.
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        // PIN登录进行中收到旧请求的401，忽略
                        LogUtils.writeLog(
                            tag = "Exception",
                            data = mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace),
                        )
                    } else {
                        // A) 获取401响应对应的请求中携带的 Token
                        val requestToken = e.response()?.raw()?.request?.header("Authorization")?.let {
                            it.removePrefix("Bearer ") // 去掉 Bearer 前缀
                        }

                        // B) 核心判定：请求使用的Token ≠ 当前Token → 属于切换前的旧请求，忽略
                        val isOldRequest = requestToken != TokenManager.getCurrentToken()
                        if (isOldRequest) {
                            // 切换后的无效请求 > 宽限期内收到旧请求的401
                            LogUtils.writeLog(
                                tag = "Exception",
                                data = mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace),
                            )
                        } else {
                            // 正常登出逻辑，兜底
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    // 正常登出
                    TokenManager.invalidateToken()
                }
            }
            tid = e.response()?.headers()?.get("x-tid")
            // 读取错误响应体，最多 8192 字节
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // 长度未知（-1）时按上限读取
                source.read(buffer, min(8192L, if (contentLength < 0) 8192L else contentLength))
                buffer.readUtf8()
            }
        }

        // The type from ApiException goes into the log, and the model built by toResponse is what
        // the caller receives.
        val errorModel = ApiException.from(e).run {
            val model = toResponse<Any>()
            LogUtils.writeLog(
                tag = "apiError", data = mapOf(
                    "phase" to 1,
                    "exception" to e.javaClass.simpleName,
                    "e.code" to if (isHttpException) (e as HttpException).code() else "",
                    "code" to model.code,
                    "msg" to model.msg,
                    "httpMsg" to httpMsg,
                    "type" to type.name,
                    "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (tid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ),
                force = true,
            )

            model
        }
        return errorModel
    }
}
