/*
 * Uploads business data through the repository's api and returns a BaseModel instead of throwing,
 * with the same failure handling as the attendance punch. Offline calls are rejected before the
 * request, a non-zero code is logged, and any thrown failure except cancellation is converted
 * through ApiException. On an HTTP 401, TokenManager state decides whether the token is
 * invalidated: the grace period, a pending PIN login and whether the failed request carried the
 * current token.
 */
package com.fensaren.data.change_schedule.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import java.net.HttpURLConnection
import kotlin.math.min
import kotlin.coroutines.cancellation.CancellationException
import okio.Buffer
import retrofit2.HttpException

suspend fun ChangeScheduleRepository.businessDataUpload(
    params: Map<String, Any?>
): BaseModel<Any> {
    // The stack is captured up front so each log entry points at the caller of the upload.
    val stackTrace = Throwable().stackTraceToString()
    return runCatching {
        //无网络直接抛异常
        if (NetworkUtils.isConnected().not()) {
            LogUtils.writeLog("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true)
            // Offline is thrown as an UnknownHostException to reuse the failure path below.
            // It is no HttpException, so token handling is skipped.
            throw UnknownHostException("Network disconnect")
        }
        val api = this.api
        // The map is sent as given. Its null values are not filtered out before the call.
        api.uploadBusinessData(params as Map<String, Any>)
    }.onSuccess {
        // A non-zero code is only logged. The model is still returned for the caller to inspect.
        if (it.code != 0) LogUtils.writeLog("apiError", mapOf("phase" to 2, "code" to it.code, "msg" to it.msg, "reason" to it.reason, "data" to it.data, "xid" to (it.xid ?: TidInterceptor.getLastTid()), "stackTrace" to stackTrace), force = true)
    }.getOrElse { throwable ->
        if (throwable is CancellationException) throw throwable
        val isHttpException = throwable is HttpException
        val (headerXid, bodyMsg) = if (throwable is HttpException) {
            if (throwable.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // Outside the grace period every 401 invalidates the token. Inside it, a 401 is
                // ignored while a PIN login is pending or when the request carried an older token.
                if (TokenManager.isRecentlyRefreshed()) {
                    //PIN登录进行中收到旧的401，忽略
                    if(TokenManager.isRefreshRequested())
                        LogUtils.writeLog("Exception", mapOf("msg" to "PIN\u767b\u5f55\u8fdb\u884c\u4e2d\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565", "stackTrack" to stackTrace))
                    //宽限期内
                    else{
                        //请求携带的token不是当前token，即为旧请求的401
                        val authHeader = throwable.response()?.raw()?.request?.header("Authorization")
                        // A missing Authorization header compares as null, so its 401 is treated
                        // as stale and ignored.
                        if(authHeader?.removePrefix("Bearer ") != TokenManager.getCurrentToken())
                            LogUtils.writeLog("Exception", mapOf("msg" to "\u5bbd\u9650\u671f\u5185\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565", "stackTrack" to stackTrace))
                        else
                            TokenManager.invalidateToken()
                    }
                }else
                    TokenManager.invalidateToken()
            }
            val headerXid = throwable.response()?.headers()?.get("x-tid")
            //最多读取8KB的错误响应体
            val bodyMsg = throwable.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val contentLength = throwable.response()?.errorBody()?.contentLength() ?: 0L
                // A negative, unknown length caps the read at 8192 bytes. A known length below
                // that reads just that many bytes.
                val maxRead = if (contentLength < 0) 8 * 1024L else min(contentLength, 8 * 1024L)
                source.read(buffer, maxRead)
                buffer.readUtf8()
            }
            Pair(headerXid, bodyMsg)
        } else {
            Pair(null, null)
        }
        // Offline, HTTP and other thrown failures all end here as a BaseModel, logged as phase 1
        // with the HTTP status when there is one.
        val exception = ApiException.from(throwable)
        val model = exception.toResponse<Any>()
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to throwable::class.java.simpleName,
                "e.code" to if (isHttpException) (throwable as HttpException).code() else "",
                "code" to model.code,
                "msg" to model.msg,
                "httpMsg" to bodyMsg,
                "type" to exception.type.name,
                "cause" to (throwable.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (headerXid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        model
    }
}
