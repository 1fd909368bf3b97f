/*
 * Requests the extra-option list through listExtraOptions and returns a BaseModel in every
 * non-cancelled case. When there is no connection, a phase 0 log is written and an
 * UnknownHostException is thrown into the local catch, so it follows the error path.
 * handleOptionApiError maps any caught exception to a response through ApiException, and may
 * invalidate the token on a 401. It writes a phase 1 log with the HTTP status, a bounded slice of
 * the error body and a transaction id. Successful calls carrying a non-zero business code produce
 * a phase 2 log and are returned unchanged.
 */
package com.fensaren.data.dish.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.dish.model.AllExtraOptionModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.text.removePrefix

/**
 * traceTag is only written into log entries; params is forwarded as-is to the API.
 */
suspend fun getAllExtraOptionFromNetErrorHandler(
    traceTag: String,
    params: Map<String, Any?>
): BaseModel<AllExtraOptionModel> {

    var resp: BaseModel<AllExtraOptionModel>
    try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to traceTag,
                ),
                force = true
            )
            // Raising this inside the try lets the disconnect be converted by
            // handleOptionApiError, just like a failed request.
            throw UnknownHostException("Network disconnect")
        }
        resp = DishApiProvider.provideApi().listExtraOptions(params)
    } catch (e: Throwable) {
        // Every Throwable except cancellation ends here and is turned into a BaseModel; cancellation is rethrown.
        if (e is kotlin.coroutines.cancellation.CancellationException) throw e
        return handleOptionApiError(e, traceTag)
    }
    // 业务码非0时记录接口错误
    if (resp.code != 0) {
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to resp.code,
                "msg" to resp.msg,
                "reason" to resp.reason,
                "data" to resp.data,
                "xid" to (resp.xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to traceTag,
            ),
            force = true
        )
    }
    // Business errors are returned as normal responses, so the caller decides what a non-zero code
    // means.
    return resp
}

private fun handleOptionApiError(
    e: Throwable,
    traceTag: String
): BaseModel<AllExtraOptionModel> {
    // isHttpEx is captured so the log can report the HTTP status, or an empty string for non-HTTP
    // failures.
    val isHttpEx = e is HttpException
    var resp: BaseModel<AllExtraOptionModel>?
    var xid: String? = null
    var msg: String? = null
    if (e is HttpException) {
        xid = e.response()?.headers()?.get("x-tid")
        // Only HTTP 401 reaches TokenManager. Outside the recent-refresh window, the token is
        // always invalidated. Inside it, invalidation happens only when no refresh is requested
        // and the request's bearer token equals the current one.
        if (e.code() == 401) {
            if (TokenManager.isRecentlyRefreshed()) {
                if (TokenManager.isRefreshRequested()) {
                    LogUtils.writeLog(
                        "Exception",
                        mapOf(
                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to traceTag
                        )
                    )
                } else {
                    // 宽限期内，用旧token发出的请求返回401时忽略
                    val authHeader =
                        e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    // removePrefix leaves the header unchanged if it lacks "Bearer ", so such a
                    // value will not match the current token and the 401 is ignored.
                    if (authHeader != TokenManager.getCurrentToken()) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf(
                                "msg" to "宽限期内收到旧请求的401，已忽略",
                                "stackTrack" to traceTag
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
        // The error body is read at most once, and its text goes only into the httpMsg log field,
        // not into the response.
        e.response()?.errorBody()?.source()?.use {
            val buffer = Buffer()
            // Reads at most 8 KiB of the error body. For example, a length of 20000 gives 8192. An
            // unknown length (-1) reads up to 8192.
            val range = minOf(8 * 1024L, e.response()?.errorBody()?.contentLength()?.takeIf { it >= 0 } ?: 8 * 1024L).coerceAtLeast(0)
            it.read(buffer, range)
            msg = buffer.readUtf8()
        }
    }
    // ApiException.from classifies the throwable, and toResponse supplies the code and msg that
    // are returned to the caller.
    val ex = ApiException.from(e)
    resp = ex.toResponse()
    LogUtils.writeLog(
        "apiError",
        mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to if (isHttpEx) (e as HttpException).code() else "",
            "code" to resp.code,
            "msg" to resp.msg,
            "httpMsg" to msg,
            "type" to ex.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: TidInterceptor.getLastTid()),
            "stackTrace" to traceTag,
        ),
        force = true
    )
    return resp
}
