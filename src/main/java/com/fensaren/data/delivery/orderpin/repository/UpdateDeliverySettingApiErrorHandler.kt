/*
 * Sends an update of delivery settings and reports every result, success or failure, as a
 * BaseModel<Any>, rethrowing only coroutine cancellation. An offline device is detected first and
 * turned into an exception that takes the same catch path as network and HTTP errors. For an HTTP
 * 401, the code uses TokenManager's refresh state and the token sent with the request to decide
 * whether to invalidate the current token. It then captures the trace id and a bounded slice of
 * the error body for the log before ApiException builds the returned error model.
 */
package com.fensaren.data.delivery.orderpin.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

suspend fun updateDeliverySettingApiErrorHandler(
    stackTrace: String,
    deliverySettingParam: Map<String,Any?>
): BaseModel<Any> {
    try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError", mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ), force = true
            )
            throw UnknownHostException("Network disconnect")
        }
        return DeliverySettingApiHolder.api.updateDeliverySetting(deliverySettingParam).apply {
            // A nonzero code means the server rejected the update; it is logged with phase 2, but
            // the response is still returned unchanged.
            if (code != 0) {
                LogUtils.writeLog(
                    "apiError", mapOf(
                        "phase" to 2,
                        "code" to code,
                        "msg" to msg,
                        "reason" to reason,
                        "data" to data,
                        "xid" to (xid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTrace
                    ), force = true
                )
            }
        }
    } catch (e: Throwable) {
        // Swallowing cancellation here would turn a cancelled update into an ordinary error
        // result.
        if (e is CancellationException) throw e
        var httpMsg: String? = null
        var xid: String? = null
        val isHttpException = (e is HttpException)
        if (e is HttpException) {
            // A 401 from a request sent with an outdated token is ignored instead of invalidating the current one
            if (e.code() == 401) {
                if (TokenManager.isRecentlyRefreshed()) {
                    // While a refresh is requested, a 401 is only logged and the token is kept.
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        val request = e.response()?.raw()?.request
                        // This is the token the failed request was sent with, with the Bearer
                        // prefix stripped so it can be compared with the current one.
                        val oldToken = request?.header("Authorization")?.removePrefix("Bearer ")
                        val currentToken = TokenManager.getCurrentToken()
                        if (oldToken != currentToken) {
                            LogUtils.writeLog(
                                "Exception",
                                mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    // There was no recent refresh, so the 401 is taken to mean the current token
                    // is no longer accepted.
                    TokenManager.invalidateToken()
                }
            }
            xid = e.response()?.headers()?.get("x-tid")
            // use closes the error body source after one read, which may return fewer bytes than
            // requested.
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0
                // A null length falls back to 0 and reads nothing; -1 (unknown) reads 8192; 500
                // reads 500; 10000 is capped at 8192.
                val bytesToRead = if (contentLength < 0) 8192L else minOf(8192L, contentLength)
                source.read(buffer, bytesToRead)
                buffer.readUtf8()
            }
        }
        val apiException = ApiException.from(e);val errModel = apiException.toResponse<Any>()
        // This is the simple class name of the underlying cause, or the text null in the log when
        // there is none.
        val causeName = if (e.cause != null) e.cause!!.javaClass.simpleName else null
        LogUtils.writeLog(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (isHttpException) (e as HttpException).code() else ""),
                "code" to errModel.code,
                "msg" to errModel.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (causeName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ), force = true
        )
        return errModel
    }
}
