/*
 * Calls the repository API's clearTemporaryCode and always hands the caller a BaseModel, except on
 * coroutine cancellation. It first checks connectivity, then makes the call and logs a non-zero
 * result code. Any other throwable, including the offline one it raises itself, is turned into an
 * error response through ApiException. On the way, an HTTP 401 decides whether TokenManager drops
 * the current token, and the error body and x-tid header are captured for the log.
 */
package com.fensaren.data.table.repository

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

/**
 * stackTrace is used only as a log field so entries can be traced to the caller; params are
 * forwarded to the API untouched.
 */
suspend fun TableRepository.clearTemporaryCodeWithErrorHandling(
    stackTrace: String,
    params: Map<String, Any>,
): BaseModel<Any> {

    return try {
        // The offline exception is thrown inside the try, so it lands in the catch below. One
        // offline attempt therefore writes a phase 0 log and then a phase 1 log, and returns the
        // converted error response.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace,
                ),
                force = true,
            )
            throw UnknownHostException("Network disconnect")
        }
        val api = api
        val response = api.clearTemporaryCode(params)
        // A non-zero code is a server-side failure that arrived as a normal body. It is logged as
        // phase 2 but returned to the caller unchanged rather than converted.
        if (response.code != 0) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to response.code,
                    "msg" to response.msg,
                    "reason" to response.reason,
                    "data" to response.data,
                    "xid" to (response.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace,
                ),
                force = true,
            )
        }
        response
    } catch (throwable: Throwable) {
        // Catching Throwable would otherwise swallow coroutine cancellation, so it is rethrown
        // before any logging or token handling.
        if (throwable is CancellationException) throw throwable
        var xid: String? = null
        var httpMsg: String? = null
        if (throwable is HttpException) {

            if (throwable.code() == 401) {
                // Within the recent-refresh window, a 401 can come from a request sent before the
                // refresh, so it is not trusted blindly.
                if(TokenManager.isRecentlyRefreshed()) {
                    if(TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            tag = "Exception",
                            data = mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    }
                    else {
                        // Only a 401 for the token currently in use invalidates it
                        val usedToken = throwable.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        // Example: the request carried token "A" but the current token is now "B",
                        // so the 401 is only logged. If both are "A", the token is invalidated. A
                        // missing Authorization header gives null, which counts as different
                        // unless the current token is also null.
                        if(usedToken != TokenManager.getCurrentToken()) {
                            LogUtils.writeLog(
                                tag = "Exception",
                                data = mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        }
                        else{
                            TokenManager.invalidateToken()
                        }
                    }
                }
                else{
                    // Outside the refresh window, every 401 invalidates the token.
                    TokenManager.invalidateToken()
                }
            }
            xid = throwable.response()?.headers()?.get("x-tid")
            // use closes the error body source after reading, and httpMsg stays null when there is
            // no error body.
            httpMsg = throwable.response()?.errorBody()?.source()?.use {
                val buffer = Buffer()
                val contentLength = throwable.response()?.errorBody()?.contentLength() ?: 0L
                // contentLength is -1 when the length is unknown
                val limit = if (contentLength < 0) 8 * 1024L else minOf(8 * 1024L, contentLength)
                it.read(buffer, limit)
                buffer.readUtf8()
            }
        }
        // The converted error response is both logged and returned, so callers read failures from
        // code and msg instead of catching.
        val apiError = ApiException.from(throwable)
        val errorResponse = apiError.toResponse<Any>()
        // The e.code field is an empty string for non-HTTP failures, and xid falls back to the
        // last recorded tid when no x-tid header was captured.
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to throwable.javaClass.simpleName,
                "e.code" to if (throwable is HttpException) throwable.code() else "",
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to httpMsg,
                "type" to apiError.type.name,
                "cause" to (throwable.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace,
            ),
            force = true,
        )
        errorResponse
    }
}
