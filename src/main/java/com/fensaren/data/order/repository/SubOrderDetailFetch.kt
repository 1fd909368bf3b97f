/*
 * Fetches one phone sub-order's detail through orderApi and returns a BaseModel instead of
 * throwing network or HTTP errors, though coroutine cancellation is rethrown. When offline it logs
 * a phase 0 entry and throws UnknownHostException, so that case joins the same catch path as a
 * failed call. That path clears the stored token on a 401 unless the refresh state marks the 401
 * as stale. It then logs a phase 1 entry and returns the error model built by ApiException. A
 * reply with a non-zero code is logged as phase 2 and still returned.
 */
package com.fensaren.data.order.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.order.model.detail.PhoneSubOrderDetailModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

/**
 * stackTrace is only copied into log entries to tie a failure to its caller, while subOrderId and
 * shopId go to the API unchanged.
 */
internal suspend fun OrderRepository.fetchSubOrderDetail(stackTrace: String, subOrderId: String, shopId: String): BaseModel<PhoneSubOrderDetailModel> {
    val result = try {
        if (NetworkUtils.isConnected()) {
            orderApi.getPhoneSubOrderDetail(subOrderId, shopId)
        } else {
            LogUtils.writeLog(
                "apiError",
                data = mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                force = true
            )
            // Throwing here means ApiException.from maps the offline case like any other caught
            // exception, so callers see one error shape.
            throw UnknownHostException("Network disconnect")
        }
    } catch (e: Throwable) {
        // Cancellation must propagate so the calling coroutine stops; the Throwable catch would
        // otherwise turn it into an error response.
        if (e is CancellationException) throw e
        if (e is HttpException && e.code() == 401) {
            // A 401 has three outcomes. Outside the recent-refresh window the token is
            // invalidated. Inside it, the 401 is ignored if a refresh is already requested or if
            // the request used a different token than the current one.
            if (TokenManager.isRecentlyRefreshed()) {
                if (TokenManager.isRefreshRequested()) {
                    LogUtils.writeLog(
                        "Exception",
                        mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace),
                    )
                } else {
                    // A missing header gives null, which differs from any non-null current token,
                    // so such a 401 is treated as stale and ignored.
                    val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    val currentToken = TokenManager.getCurrentToken()
                    if (requestToken != currentToken) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace),
                        )
                    } else {
                        TokenManager.invalidateToken()
                    }
                }
            } else {
                TokenManager.invalidateToken()
            }
        }

        // When the server sends an x-tid header it takes precedence over TidInterceptor's last
        // recorded id in the log entry below.
        val xTid = if (e is HttpException) e.response()?.headers()?.get("x-tid") else null
        val httpMsg: String? = if (e is HttpException) {
            e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // The read is capped at 8192 bytes. For example, a 20000-byte body reads 8192, a
                // 300-byte body reads 300, and an unknown length (-1) reads up to 8192.
                val maxBytes = e.response()?.errorBody()?.contentLength() ?: 0L
                val maxLength = 8192L
                // contentLength() is -1 when the length is unknown
                source.read(buffer, if (maxBytes < 0) maxLength else minOf(maxLength, maxBytes))
                buffer.readUtf8()
            }
        } else null
        // One ApiException supplies both the returned error model and the type name logged below.
        val apiException = ApiException.from(e)
        val errorResponse = apiException.toResponse<PhoneSubOrderDetailModel>()

        LogUtils.writeLog(
            "apiError", data = mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xTid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        return errorResponse
    }
    // A parsed reply with a non-zero code is not turned into an error; it is only logged, so
    // callers must check code themselves.
    return result.also {
        if (it.code != 0) {
            LogUtils.writeLog(
                "apiError", data = mapOf(
                    "phase" to 2,
                    "code" to it.code,
                    "msg" to it.msg,
                    "reason" to it.reason,
                    "data" to it.data,
                    "xid" to (it.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ),
                force = true
            )
        }
    }
}
