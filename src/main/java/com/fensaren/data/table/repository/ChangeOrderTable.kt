/*
 * Sends a table change through tableApi and hands back a BaseModel for each outcome except
 * coroutine cancellation, writing forced "apiError" logs in three phases. Phase 0 is the offline
 * check before the call. Phase 1 is any throwable from the call, which ApiException turns into an
 * error model that is returned at once. Phase 2 is a response that came back with a nonzero code.
 * An HTTP 401 also goes through TokenManager checks that either log and ignore it or invalidate
 * the token.
 */
package com.fensaren.data.table.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.table.model.ChangeTableResultModel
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
 * 更换桌台，出错时记录 apiError 日志并返回错误模型。
 */
suspend fun TableRepository.changeOrderTableWithErrorHandling(
    stackTrace: String,
    params: Map<String, Any>
): BaseModel<ChangeTableResultModel> {
    // The try is an expression: on success it yields the API result, and the catch never falls
    // through because it ends in return.
    val response = try {
        // 检查网络连接
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                force = true
            )
            throw UnknownHostException("Network disconnect")
        }

        tableApi.changeTable(params)
    } catch (e: Throwable) {
        // Rethrowing lets coroutine cancellation propagate instead of being logged and returned as
        // an error model.
        if (e is CancellationException) throw e
        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            // 401：根据当前登录状态决定忽略旧请求还是使 token 失效
            if (e.code() == 401) {
                // Outside the recently-refreshed window every 401 invalidates the token; inside
                // it, a 401 is ignored while a refresh is requested, and otherwise depends on
                // which token the request carried.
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
                        // Token the failed request was sent with, taken from its Authorization
                        // header minus the "Bearer " prefix; it is null if the response, raw
                        // request or header is missing.
                        val requestToken = e.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        if (requestToken != TokenManager.getCurrentToken()) {
                            LogUtils.writeLog(
                                "Exception",
                                mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            // Only a 401 that carries the current token invalidates it inside the
                            // window.
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    TokenManager.invalidateToken()
                }
            }
            // The x-tid header is logged as xid, falling back to TidInterceptor.getLastTid() when
            // it is missing.
            xid = e.response()?.headers()?.get("x-tid")
            // Reads at most 8192 bytes of the error body as UTF-8, and use closes the source
            // afterward. For example, a length of 300 reads up to 300 bytes, a length of 20000
            // stops at 8192, and an unknown length of -1 uses 8192.
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // contentLength 为 -1 表示长度未知
                source.read(buffer, if (contentLength < 0) 8192L else minOf(8192L, contentLength))
                buffer.readUtf8()
            }
        }
        val apiException = ApiException.from(e)
        val response = apiException.toResponse<ChangeTableResultModel>()
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,  // referred to Catch of Api
                "exception" to (e::class.java.simpleName),
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to (apiException.type.name),
                "cause" to (e.cause?.let { it::class.java.simpleName } ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        // This returns from the whole function, so the phase 2 check below only sees responses the
        // API returned.
        return response
    }

    // A nonzero code is logged with its reason and data, but the response is still returned
    // unchanged.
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
                "stackTrace" to stackTrace
            ),
            force = true
        )
    }

    return response
}
