/*
 * Runs the split-bill checkout request and returns every outcome as a BaseModel, letting only
 * coroutine cancellation escape. When there is no network, it logs a phase-0 entry and throws, so
 * the offline case joins the catch path used by transport errors. In that path, an HTTP 401 is
 * checked against TokenManager's grace-period and refresh flags and the request's own token before
 * the token is invalidated. The status, x-tid header and error body are captured, and the model
 * built by ApiException is logged as phase 1. A delivered response with a non-zero code is logged
 * as phase 2.
 */
package com.fensaren.data.checkout.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.checkout.model.BillCheckoutResultModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.min
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import okio.BufferedSource
import retrofit2.HttpException
import retrofit2.Response

/**
 * Bill Checkout API 错误处理：
 * HttpException
 *   ├─ code 401
 *   │   ├─ 宽限期内
 *   │   │   ├─ isRefreshRequested=true（PIN 登录进行中）
 *   │   │   │   └─ 忽略 401，记录日志
 *   │   │   └─ 其他请求
 *   │   │       ├─ 请求所带 token ≠ 当前 token → 忽略 401，记录日志
 *   │   │       └─ 请求所带 token 与当前一致 → invalidateToken
 *   │   └─ 宽限期外 → invalidateToken
 *   ├─ 非 401 错误（4xx/5xx 等）  → 不影响 token 逻辑，仅记录日志
 *   └─ 业务异常（code != 0）      → 记录日志，原样返回 BaseModel
 */
internal suspend fun billCheckoutApiErrorHandler(
    stackTrace: String,
    checkoutRepository: CheckoutRepository,
    requestBody: Map<String, Any?>
): BaseModel<BillCheckoutResultModel> {
    // Holds the HTTP status only when the failure is an HttpException, otherwise null, which the
    // phase-1 log writes as an empty string.
    var maybeCode: Int?
    var xid: String? = null
    var msg: String? = null
    val response: BaseModel<BillCheckoutResultModel>
    try {
        if (NetworkUtils.isConnected()) {
            response = checkoutRepository
                .checkoutApi
                .checkoutSplitBill(requestBody)
        } else {
            // 记录日志
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                force = true
            )
            // Throwing here lets ApiException.from build the error model for the offline case too,
            // so that case is logged twice: phase 0 here and phase 1 in the catch.
            throw UnknownHostException("Network disconnect")
        }
    } catch (e: Throwable) {
        // Rethrown so that cancelling the calling coroutine propagates instead of becoming an
        // error model.
        if (e is CancellationException) throw e
        maybeCode = if (e is HttpException) {
            if (e.code() == 401) {
                if (TokenManager.isRecentlyRefreshed()) {
                    // 在宽限期内
                    if (TokenManager.isRefreshRequested()) {
                        // PIN 登录进行中收到的 401，直接忽略
                        LogUtils.writeLog(
                            "Exception",
                            mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            ),
                        )
                    } else {
                        // 请求所带 token 已不是当前 token 时忽略，否则使 token 无效
                        val tid = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        // tid is the Authorization header minus its "Bearer " prefix, so "Bearer
                        // abc" gives "abc"; a missing header gives null, which never matches a
                        // non-null current token, so such a 401 is only logged.
                        if (tid != TokenManager.getCurrentToken()) {
                            LogUtils.writeLog(
                                "Exception",
                                mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                ),
                            )
                        } else {
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    // 宽限期外，使token无效
                    TokenManager.invalidateToken()
                }
            }
            // When the x-tid header is absent, the log falls back to TidInterceptor.getLastTid().
            xid = e.response()?.headers()?.get("x-tid")
            // 提取具体的异常响应体
            msg = e.response()?.errorBody()?.source()?.use { source: BufferedSource ->
                val buffer = Buffer()
                // The read is capped at 8192 bytes: an unknown length of -1 reads up to 8192,
                // 20000 reads up to 8192 and 300 reads up to 300. A single read call can return
                // fewer bytes than asked for, and only those reach the buffer.
                val byteCount =
                    e.response()?.errorBody()?.contentLength()
                        ?: 0L
                // 长度未知时为 -1，此时最多读取 8192 字节
                source.read(
                    buffer,
                    if (byteCount < 0) 8192L else min(8192L, byteCount)
                )
                buffer.readUtf8()
            }
            e.code()
        } else {
            null
        }

        val exception: ApiException = ApiException.from(e)
        // The returned model carries the code and message that the log records, so the caller sees
        // a failure as data rather than as an exception.
        val baseModel = exception.toResponse<BillCheckoutResultModel>()

        // 记录日志
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (maybeCode == null) "" else maybeCode),
                "code" to baseModel.code,
                "msg" to baseModel.msg,
                "httpMsg" to msg,
                "type" to exception.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ), force = true
        )
        return baseModel
    }
    // A code of 0 is the success case; any other value is a business failure that is logged but
    // still returned unchanged.
    if (response.code != 0) {
        // 记录日志
        LogUtils.writeLog(
            "apiError",
            mapOf<String, Any?>(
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
