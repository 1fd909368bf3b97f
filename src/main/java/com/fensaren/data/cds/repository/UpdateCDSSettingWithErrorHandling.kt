/*
 * Calls getCdsSetting with a shopId and returns a BaseModel<CDSNetModel> for each result instead
 * of throwing, with coroutine cancellation as the exception that is rethrown. A model from a
 * completed call passes through the trailing also block, which logs phase 2 when its code is
 * nonzero. Any other throwable, including the one raised when the device is offline, is handled by
 * the catch block. There the token may be invalidated on a 401, the trace id and a capped slice of
 * the error body are read, phase 1 is logged, and a model from ApiException is returned.
 */
package com.fensaren.data.cds.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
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
 * 统一处理 updateCDSSetting API 的异常、错误上报与日志记录
 * 业务层只需捕获 BaseModel 并根据 code != 0 处理业务错误，或信任返回数据
 */
suspend fun updateCDSSettingWithErrorHandling(
    stackTrace: String,
    params: Map<String, Any>
): BaseModel<Any> {
    return try {
        // An offline device is detected before any request. Phase 0 is logged here, and the
        // UnknownHostException thrown next lands in this function's own catch, so an offline call
        // logs phase 0 and then phase 1.
        if (NetworkUtils.isConnected().not()) {
            LogUtils.writeLog(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                force = true
            )
            throw UnknownHostException("Network disconnect")
        }
        // The service result becomes the value of the try expression and flows into the also block
        // below.
        RepositoryServiceHolder.getService().updateCdsSetting(params)
    } catch (e: Throwable) {
        // This is rethrown so that cancelling the calling coroutine stops it, rather than turning
        // into an error model and a log entry.
        if (e is CancellationException) throw e
        val (xid, httpMsg) = if (e is HttpException) {
            // A 401 leads to invalidateToken() in two cases: when isRecentlyRefreshed() is false,
            // or when isRefreshRequested() is false and the request carried the current token. The
            // other two cases only write an "Exception" log.
            if (e.code() == 401) {
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                        )
                    } else {
                        // The token is taken from the Authorization header of the request that got
                        // the 401, with the "Bearer " prefix removed. A missing header gives null,
                        // which never equals a non-null current token.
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
            // The first value of the pair is the x-tid header and the second is the error body
            // text. Each one is null when there is no response or body. use closes the source
            // after reading.
            e.response()?.headers()?.get("x-tid") to e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // At most 8192 bytes are requested in one read. A length of -1, meaning unknown,
                // asks for 8192, a length of 20000 asks for 8192, and a length of 300 asks for
                // 300.
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // 长度未知时按上限读取
                source.read(buffer, if (contentLength < 0) 8192L else min(8192L, contentLength))
                buffer.readUtf8()
            }
        } else {
            // The offline UnknownHostException and other non-HTTP failures end up here with no
            // header or body.
            null to null
        }
        // The error model's code and msg come from ApiException, and phase 1 logs exactly those
        // values.
        val apiException = ApiException.from(e)
        val errResponse = apiException.toResponse<Any>()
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
        // Returning here leaves the function, so the also block never sees these error models.
        // Phase 2 covers only responses that arrived with a nonzero code.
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
