/*
 * Sends the given params to updateCdsSetting and hands back a BaseModel<Any> in place of a thrown
 * exception, though coroutine cancellation is still rethrown. When the call returns normally, its
 * model goes through the trailing also block, which logs phase 2 if the code is nonzero. Other
 * throwables go to the catch block, and that includes the one raised for a missing network. The
 * catch block may invalidate the token on a 401, collects a trace id and the start of the error
 * body, logs phase 1, and returns the model built by ApiException.
 */
package com.fensaren.data.cds.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.cds.model.CDSNetModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.min

/**
 * 统一处理 getCDSSetting API 的异常、错误上报与日志记录
 * 业务层只需捕获 BaseModel 并根据 code != 0 处理业务错误，或信任返回数据
 */
suspend fun getCDSSettingWithErrorHandling(
    stackTrace: String,
    shopId: String
): BaseModel<CDSNetModel> {
    return try {
        // The connection check runs before any request. It logs phase 0, and the
        // UnknownHostException thrown below is caught by this same function. So an offline update
        // logs phase 0 and then phase 1, and it returns an error model.
        if (NetworkUtils.isConnected().not()) {
            LogUtils.writeLog(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                force = true
            )
            throw UnknownHostException("Network disconnect")
        }
        RepositoryServiceHolder.getService().getCdsSetting(shopId)
    } catch (e: Throwable) {
        // Cancellation goes back to the caller untouched, so a cancelled coroutine is not logged
        // or returned as an API failure.
        if (e is CancellationException) throw e
        val (xid, httpMsg) = if (e is HttpException) {
            // Only an HTTP 401 can invalidate the token, and only when isRecentlyRefreshed() is
            // false, or when isRefreshRequested() is false and the failed request used the current
            // token. The other two cases are only logged.
            if (e.code() == 401) {
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                        )
                    } else {
                        // The Authorization header is read from the request that received the 401,
                        // with the "Bearer " prefix removed. If the header is missing, the value
                        // is null.
                        val attemptedToken = e.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        if (attemptedToken != TokenManager.getCurrentToken()) {
                            // 请求使用的是旧Token
                            LogUtils.writeLog(
                                "Exception",
                                mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                            )
                        } else {
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    TokenManager.invalidateToken()
                }
            }
            // The pair holds the x-tid response header first and the error body text second.
            // Either one is null when the response or body is absent. use closes the body source
            // after the single read.
            e.response()?.headers()?.get("x-tid") to e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // The size requested from the source is capped at 8192 bytes. An unknown length
                // (-1) asks for 8192, 50000 asks for 8192, and 120 asks for 120.
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // 长度未知时按上限读取
                source.read(buffer, if (contentLength < 0) 8192L else min(8192L, contentLength))
                buffer.readUtf8()
            }
        } else {
            // Failures that are not HTTP errors have neither a header nor a body. The xid logged
            // below then comes from TidInterceptor.getLastTid().
            null to null
        }
        // ApiException turns the throwable into the code and msg of the error model. Phase 1 logs
        // those same fields next to the HTTP status, or next to an empty string when there is no
        // status.
        val apiException = ApiException.from(e)
        val errResponse = apiException.toResponse<CDSNetModel>()
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to errResponse.code,
                "msg" to errResponse.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to e.cause?.javaClass?.simpleName.toString(),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        // This return exits the whole function, so the also block below never runs for error
        // models built here. Phase 2 therefore records only server replies whose code is nonzero.
        return errResponse
    }.also { data ->
        if (data.code != 0) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to data.code,
                    "msg" to data.msg,
                    "reason" to data.reason,
                    "data" to data.data,
                    "xid" to (data.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ),
                force = true
            )
        }
    }
}
