/*
 * Sends the cancel-offline-pay request built from the record, shop and reason arguments and
 * reports the result as a BaseModel with untyped data. Its error path follows the split-bill
 * handler step by step. It checks connectivity first and rethrows cancellation. A 401 is resolved
 * against TokenManager state before any token invalidation. Phase 0, 1 and 2 log entries cover the
 * offline, thrown and non-zero-code outcomes.
 */
package com.fensaren.data.checkout.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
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
 * CancelOfflinePay API 错误处理：
 * HttpException
 *   ├─ code 401
 *   │   ├─ 宽限期内
 *   │   │   ├─ isRefreshRequested=true
 *   │   │   │   └─ 忽略 401，记录日志（"Exception" msg: "PIN登录进行中收到旧请求的401，已忽略"）
 *   │   │   └─ 其他请求
 *   │   │       ├─ 请求所带 token ≠ 当前 token → 忽略，记录日志
 *   │   │       └─ 请求所带 token 与当前一致 → invalidateToken
 *   │   └─ 宽限期外 → invalidateToken
 *   ├─ 非 401 错误（4xx/5xx 等）→ 不影响 token 逻辑，仅记录日志
 *   └─ 业务异常（code != 0）  → 记录日志，原样返回 BaseModel
 */
internal suspend fun cancelOfflinePayApiErrorHandler(
    stackTrace: String,
    checkoutRepository: CheckoutRepository,
    paymentRecordId: String,
    shopId: String,
    reason: String
): BaseModel<Any?> {
    var maybeCode: Int?
    var xid: String? = null
    var msg: String? = null
    val response: BaseModel<Any?>
    try {
        if (NetworkUtils.isConnected()) {
            // The three arguments go into the body map unchanged under snake_case keys; nothing is
            // validated here, so empty strings are sent as they are.
            response = checkoutRepository
                .ghlPayApi
                .cancelOfflinePay(
                    mapOf(
                        "payment_record_id" to paymentRecordId,
                        "shop_id" to shopId,
                        "reason" to reason,
                    )
                )
        } else {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                force = true
            )
            // Offline is turned into an exception so that the catch converts it like any other
            // failure instead of returning a separate model.
            throw UnknownHostException("Network disconnect")
        }
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        maybeCode = if (e is HttpException) {
            if (e.code() == 401) {
                // Outside the grace period every 401 invalidates the token. Inside it, a PIN-login
                // refresh in progress or a request carrying a stale token only leads to a log
                // entry.
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            "Exception", mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        // tid is compared with the current token after "Bearer " is stripped; if
                        // they are equal, the 401 applies to the live token, so the token is
                        // invalidated.
                        val tid = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        if (tid != TokenManager.getCurrentToken()) {
                            LogUtils.writeLog(
                                "Exception", mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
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
            xid = e.response()?.headers()?.get("x-tid")
            msg = e.response()?.errorBody()?.source()?.use { source: BufferedSource ->
                val buffer = Buffer()
                // Read limit: a contentLength of -1 (unknown) becomes 8192, 5000 stays 5000 and
                // 100000 is cut to 8192; one read may still return fewer bytes.
                val byteCount = e.response()?.errorBody()?.contentLength() ?: 0L
                // 长度未知时为 -1，此时最多读取 8192 字节
                source.read(buffer, if (byteCount < 0) 8192L else min(8192L, byteCount))
                buffer.readUtf8()
            }
            // The status becomes both the value of maybeCode and the "e.code" log field; non-HTTP
            // failures leave it null.
            e.code()
        } else {
            null
        }

        val exception: ApiException = ApiException.from(e)
        // ApiException.from classifies the throwable, and its type name is logged alongside the
        // converted model's code and message.
        val baseModel = exception.toResponse<Any?>()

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
            ),
            force = true
        )
        // Failures are returned, not thrown, so callers must check the model's code.
        return baseModel
    }
    // A non-zero code is a business failure on a delivered response. Its reason, data and xid are
    // logged, with the last interceptor tid used when xid is null.
    if (response.code != 0) {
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
