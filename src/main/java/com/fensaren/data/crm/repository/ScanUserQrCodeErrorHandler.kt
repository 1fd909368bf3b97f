/*
 * Calls the customer QR-code scan endpoint for a CRM user and turns every outcome into a
 * BaseModel, writing an "apiError" log entry tagged with a phase number. When there is no network,
 * an exception is raised inside the try, so it goes through the same catch path as other failures.
 * A 401 also decides, from TokenManager state, whether the current token is invalidated. A normal
 * reply with a non-zero code is logged and still returned.
 */
package com.fensaren.data.crm.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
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
 * stackTrace is only copied into log entries; it does not affect the request or the result.
 */
suspend fun CRMRepository.scanUserQRCode(
    stackTrace: String,
    crmUserId: String,
): BaseModel<Any> {
    val model = try {
        if (NetworkUtils.isConnected()) {
            crmApi.scanCustomerQrCode(crmUserId)
        } else {
            val logData = mapOf(
                "phase" to 0,//0-没有网络，1-捕获异常，2-业务错误
                "msg" to "Network disconnect",
                "stackTrace" to stackTrace
            )
            LogUtils.writeLog("apiError", logData, force = true)
            // Thrown inside the try, so the catch below also handles it: an offline call logs
            // phase 0 here and then phase 1 with the mapped response.
            throw UnknownHostException("Network disconnect")
        }
    } catch (e: Throwable) {
        // Rethrown so coroutine cancellation propagates instead of becoming an error response.
        if (e is CancellationException) throw e
        if (e is HttpException && e.code() == 401) {
            // 收到401时，根据token状态决定忽略该请求或使token失效
            if (TokenManager.isRecentlyRefreshed()) {
                if (TokenManager.isRefreshRequested()) {
                    //如果正在登录，就不需要判断发出请求的token是不是登录前的token
                    val logData = mapOf(
                        "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                        "stackTrack" to stackTrace
                    )
                    LogUtils.writeLog("Exception", logData)
                } else {
                    // This is the token the failed request carried. For example, if a request sent
                    // with token A fails after a refresh to B, "A" != "B" and the 401 is ignored.
                    val sendToken =
                        e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    val currentToken = TokenManager.getCurrentToken()
                    if (sendToken != currentToken) {
                        val logData = mapOf(
                            "msg" to "宽限期内收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace
                        )
                        LogUtils.writeLog("Exception", logData)
                    } else {
                        // 发出请求的token即当前token，使其失效
                        TokenManager.invalidateToken()
                    }
                }
            } else {
                // Outside the recent-refresh window, every 401 invalidates the token without
                // comparing tokens.
                TokenManager.invalidateToken()
            }
        }
        val serverTraceId = e.let { it as? HttpException }?.response()?.headers()?.get("x-tid")
        val errorBodyString = (e as? HttpException)?.response()?.errorBody()?.source()?.use { source ->
            val buffer = Buffer()
            // A null body length becomes 0, so nothing is read; a known length of 20000 is capped
            // to 8192 bytes.
            val contentLength = (e as HttpException).response()?.errorBody()?.contentLength() ?: 0L
            // 长度未知(-1)时最多读取8192字节
            source.read(buffer, if (contentLength < 0) 8192L else contentLength.coerceAtMost(8192))
            buffer.readUtf8()
        }
        val apiException = ApiException.from(e)
        val response = apiException.toResponse<Any>()
        val logData = mapOf(
            "phase" to 1,//0-没有网络，1-捕获异常，2-业务错误
            "exception" to e::class.java.simpleName,
            "e.code" to ((e as? HttpException) ?.code() ?: ""),
            "code" to response.code,
            "msg" to response.msg,
            "httpMsg" to (errorBodyString),
            "type" to apiException.type.name,
            "cause" to (e.cause?.let { it::class.java.simpleName } ?: "null"),
            "xid" to (serverTraceId ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
        )
        LogUtils.writeLog("apiError", logData, force = true)
        return response
    }
    // A non-zero code is a business error: it is logged as phase 2, and the model is still
    // returned unchanged.
    if (model.code != 0) {
        val logData = mapOf(
            "phase" to 2,//0-没有网络，1-捕获异常，2-业务错误
            "code" to model.code,
            "msg" to model.msg,
            "reason" to model.reason,
            "data" to model.data,
            "xid" to (model.xid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
        )
        LogUtils.writeLog("apiError", logData, force = true)
    }
    return model
}
