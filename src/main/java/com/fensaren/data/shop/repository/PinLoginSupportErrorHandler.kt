/*
 * Wraps ShopRepository's PIN-login-support request so that callers receive a BaseModel rather than
 * an exception; only coroutine cancellation is rethrown. Control passes through up to three logged
 * phases: phase 0 when the device reports no connection, phase 1 when the call throws, and phase 2
 * when the server answers with a nonzero code. On an HTTP 401, TokenManager's refresh state
 * decides whether the token is invalidated or the error is only logged. Callers check the returned
 * model's code instead of catching.
 */
package com.fensaren.data.shop.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.shop.model.PinLoginSupportModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * On success the API's model is returned unchanged. stackTrace is only copied into the log
 * entries, so each entry can be traced back to its call site.
 */
suspend fun ShopRepository.getPinLoginSupportWithErrorHandler(
    stackTrace: String, shopId: String
): BaseModel<PinLoginSupportModel> {
    val result = try {
        // The connectivity check throws before any request is sent. An offline device therefore
        // reaches the catch block as an UnknownHostException and is converted the same way as a
        // real lookup failure.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog("apiError", mapOf(
                "phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace
            ), force = true)
            throw UnknownHostException("Network disconnect")
        }
        shopApi.getPinLoginSupport(shopId)
    } catch (e: Throwable) {
        // Cancellation has to propagate so the coroutine stops. Without this line, a cancelled
        // scope would get an error model back and keep running.
        if (e is CancellationException) throw e
        val (tid, httpMsg) = if (e is HttpException) {
            // A 401 only ends the session when it was caused by the current token
            if (e.code() == 401) {
                // Just after a refresh, a 401 may belong to a request that was sent with the
                // previous token. Invalidating here would end a session that has already been
                // renewed.
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog("Exception", mapOf(
                            "msg" to "PIN\u767b\u5f55\u8fdb\u884c\u4e2d\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                            "stackTrack" to stackTrace
                        ))
                    } else {
                        // The token the failed request actually carried is read from its
                        // Authorization header with "Bearer " removed. If the header is missing,
                        // requestToken is null and differs from any non-null current token, so the
                        // 401 is only logged.
                        val requestToken = e.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        if (requestToken != TokenManager.getCurrentToken()) {
                            LogUtils.writeLog("Exception", mapOf(
                                "msg" to "\u5bbd\u9650\u671f\u5185\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                "stackTrack" to stackTrace
                            ))
                        } else {
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    // Outside the recent-refresh window, every 401 invalidates the token.
                    TokenManager.invalidateToken()
                }
            }
            // Transaction id from the response header. When the header is absent, the log falls
            // back to TidInterceptor's last id.
            val tid = e.response()?.headers()?.get("x-tid")
            // Reads at most 8 KB of the error body for the log
            val httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // The requested byte count is capped at 8192. For example, an unknown length
                // (negative) asks for 8192, a 500-byte body asks for 500, and a 20000-byte body
                // asks for 8192.
                source.read(buffer, minOf(8192L, if (contentLength < 0L) 8192L else contentLength))
                buffer.readUtf8()
            }
            Pair(tid, httpMsg)
        } else {
            Pair(null, null)
        }
        // ApiException classifies the throwable, and toResponse builds the error model that is
        // both logged and returned.
        val apiException = ApiException.from(e)
        val model: BaseModel<PinLoginSupportModel> = apiException.toResponse<PinLoginSupportModel>()
        LogUtils.writeLog("apiError", mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to (if (e is HttpException) e.code() else ""),
            "code" to model.code,
            "msg" to model.msg,
            "httpMsg" to httpMsg,
            "type" to apiException.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (tid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
        ), force = true)
        return model
    }
    // A response that parsed can still carry a nonzero code. It is logged as phase 2 but returned
    // to the caller as is.
    if (result.code != 0) {
        LogUtils.writeLog("apiError", mapOf(
            "phase" to 2, "code" to result.code, "msg" to result.msg,
            "reason" to result.reason, "data" to result.data,
            "xid" to (result.xid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
        ), force = true)
    }
    return result
}
