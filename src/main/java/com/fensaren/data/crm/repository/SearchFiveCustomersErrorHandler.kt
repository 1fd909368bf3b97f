/*
 * Fetches a customer list for the given query parameters and returns it as
 * BaseModel<BaseListModel<CustomerModel>>, using the same flow as the QR scan call: an offline
 * check, exception capture with 401 token handling, then business-error logging. Exceptions from
 * the request, except cancellation, come back as the response built by
 * ApiException.from(e).toResponse. Successful HTTP calls pass through after their code is checked.
 */
package com.fensaren.data.crm.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun CRMRepository.searchFiveCustomers(
    stackTrace: String,
    queryParams: Map<String, Any>
): BaseModel<BaseListModel<CustomerModel>> {
    val model = try {
        if (NetworkUtils.isConnected()) {
            crmApi.listCustomers(queryParams)
        } else {
            val logData = mapOf(
                "phase" to 0,//0-没有网络，1-捕获异常，2-业务错误
                "msg" to "Network disconnect",
                "stackTrace" to stackTrace
            )
            LogUtils.writeLog("apiError", logData, force = true)
            throw UnknownHostException("Network disconnect")
        }
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        // Only HTTP 401 touches the token; other HTTP codes and non-HTTP exceptions go straight to
        // logging.
        if (e is HttpException && e.code() == 401) {
            // 收到401时，根据token状态决定忽略该请求或使token失效
            if (TokenManager.isRecentlyRefreshed()) {
                // While a refresh is requested, a 401 inside the recent-refresh window is logged
                // and ignored, and the token stays valid.
                if (TokenManager.isRefreshRequested()) {
                    //如果正在登录，就不需要判断发出请求的token是不是登录前的token
                    val logData = mapOf(
                        "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                        "stackTrack" to stackTrace
                    )
                    LogUtils.writeLog("Exception", logData)
                } else {
                    val sendToken =
                        e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    val currentToken = TokenManager.getCurrentToken()
                    // Equal tokens mean the token in use was rejected. A differing value,
                    // including null from a missing header while a token is current, is treated as
                    // a stale request.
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
                TokenManager.invalidateToken()
            }
        }
        // The log prefers the server's x-tid header; when it is absent, or e is not an
        // HttpException, the last tid recorded by TidInterceptor is used.
        val serverTraceId = e.let { it as? HttpException }?.response()?.headers()?.get("x-tid")
        // use closes the error body source after reading; at most 8192 bytes are read, so a longer
        // body is logged truncated.
        val errorBodyString = (e as? HttpException)?.response()?.errorBody()?.source()?.use { source ->
            val buffer = Buffer()
            val contentLength = (e as HttpException).response()?.errorBody()?.contentLength() ?: 0L
            // 长度未知(-1)时最多读取8192字节
            source.read(buffer, if (contentLength < 0) 8192L else contentLength.coerceAtMost(8192))
            buffer.readUtf8()
        }
        val apiException = ApiException.from(e)
        val response = apiException.toResponse<BaseListModel<CustomerModel>>()
        val logData = mapOf(
            "phase" to 1,//0-没有网络，1-捕获异常，2-业务错误
            "exception" to e::class.java.simpleName,
            "e.code" to ((e as? HttpException)?.code() ?: ""),
            "code" to response.code,
            "msg" to response.msg,
            "httpMsg" to (errorBodyString),
            "type" to apiException.type.name,
            "cause" to (e.cause?.let { it::class.java.simpleName } ?: "null"),
            "xid" to (serverTraceId ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
        )
        LogUtils.writeLog("apiError", logData, force = true)
        // Returning from the catch makes this mapped response the function's result and skips the
        // phase 2 check below.
        return response
    }
    if (model.code != 0) {
        // xid falls back to the last tid seen by TidInterceptor when the body carries none.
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
