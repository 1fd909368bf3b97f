/*
 * Calls the get-delivery-setting endpoint and lets no failure escape except coroutine
 * cancellation, so every outcome comes back as a BaseModel. It checks connectivity before the
 * call. A successful response with a nonzero business code is logged but returned unchanged. Any
 * thrown error goes to the catch block. There, an HTTP 401 may invalidate the token held by
 * TokenManager, the error body and trace id are captured, and ApiException turns the throwable
 * into an error model. Each log entry carries a phase: 0 for offline, 1 for an exception and 2 for
 * a business error.
 */
package com.fensaren.data.delivery.orderpin.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.delivery.orderpin.model.DeliverySettingModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

suspend fun getDeliverySettingApiErrorHandler(
    stackTrace: String,
    deliverySettingParam: Map<String,Any?>
): BaseModel<DeliverySettingModel> {
    try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError", mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ), force = true
            )
            // This is thrown into this function's own catch block, so the offline case is also
            // turned into an error model.
            throw UnknownHostException("Network disconnect")
        }
        return DeliverySettingApiHolder.api.getDeliverySetting(deliverySettingParam).apply {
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
        // Cancellation must propagate, or a cancelled coroutine would carry on with an error
        // model.
        if (e is CancellationException) throw e
        var httpMsg: String? = null
        var xid: String? = null
        val isHttpException = (e is HttpException)
        if (e is HttpException) {
            // A 401 from a request sent with an outdated token is ignored instead of invalidating the current one
            if (e.code() == 401) {
                // Within the recent-refresh window, a 401 can come from a request sent before the
                // refresh, so it is checked before invalidating; outside that window the token is
                // always invalidated.
                if (TokenManager.isRecentlyRefreshed()) {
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
                        val oldToken = request?.header("Authorization")?.removePrefix("Bearer ")
                        val currentToken = TokenManager.getCurrentToken()
                        // Only a 401 for the token still in use invalidates it; a missing
                        // Authorization header gives null, which differs from any non-null current
                        // token, so that 401 is ignored.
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
                    TokenManager.invalidateToken()
                }
            }
            // This is the server's trace id; when it is absent, the log uses the last id recorded
            // by TidInterceptor.
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // Reads at most 8192 bytes: a length of 300 reads 300, a length of 20000 reads
                // 8192, and an unknown length of -1 reads 8192.
                val bytesToRead = minOf(8192L, e.response()?.errorBody()?.contentLength()?.let { if (it < 0) 8192L else it } ?: 0L)
                source.read(buffer, bytesToRead)
                buffer.readUtf8()
            }
        }
        // The caller receives this model instead of an exception.
        val apiException = ApiException.from(e);val errModel = apiException.toResponse<DeliverySettingModel>()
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
