/*
 * Calls redeemCoupon and turns every outcome except cancellation into a BaseModel. A lost
 * connection is logged as phase 0 and raised as UnknownHostException, so it is handled like any
 * other call failure. Failures are mapped by ApiException into an error response and logged as
 * phase 1. HTTP 401s may invalidate the token through TokenManager first. A completed call is
 * returned as is, and it is logged as phase 2 when its code is not 0.
 */
package com.fensaren.data.crm.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun couponRedeemErrorHandler(
    stackTrace: String,
    repository: CRMRepository,
    params: Map<String, Any?>
): BaseModel<Any> {
    // The catch block always returns, so the compiler treats this as assigned once control reaches
    // the code code check.
    val response: BaseModel<Any>
    try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true)
            throw UnknownHostException("Network disconnect")
        }
        response = repository.crmApi.redeemCoupon(params as Map<String, Any>)
    } catch (e: Throwable) {
        // Cancellation must escape so that the calling coroutine stops, rather than reporting a
        // failed redemption.
        if (e is CancellationException) throw e
        // 处理 HTTP 层 401（HttpException）
        if (e is HttpException && e.code() == 401) {
            if (TokenManager.isRecentlyRefreshed()) {
                if (TokenManager.isRefreshRequested()) {
                    //PIN 登录进行中，忽略旧请求的 401，仅记录日志
                    LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                } else {
                    // This removes the Bearer prefix so the header value can be compared with
                    // TokenManager's current token. If there is no Authorization header, the value
                    // is null.
                    val reqToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    if (reqToken != TokenManager.getCurrentToken()) {
                        //请求使用的是旧 token，不处理其 401 响应，仅记录日志
                        LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    } else {
                        //请求使用的是当前 token，仍然按 401 去处理
                        TokenManager.invalidateToken()
                    }
                }
            } else {
                // No recent refresh was reported, so the 401 invalidates the token without
                // comparing tokens.
                TokenManager.invalidateToken()
            }
        }
        //尝试导出 http body 信息辅助问题排查
        var xTid: String? = null
        var body: String? = null
        (e as? HttpException)?.let {
            xTid = it.response()?.headers()?.get("x-tid")
            it.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val contentLength = it.response()?.errorBody()?.contentLength() ?: 0L
                // 长度未知时 contentLength 为 -1
                source.read(buffer, if (contentLength < 0L) 8192L else 8192L.coerceAtMost(contentLength))
                body = buffer.readUtf8()
            }
        }
        // The error response built here replaces the throwable as what the caller receives.
        val apiException = ApiException.from(e)
        val errorResponse = apiException.toResponse<Any>()
        // The log prefers the response's x-tid header and falls back to
        // TidInterceptor.getLastTid() when it is missing.
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to body,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xTid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        return errorResponse
    }
    // API 返回 code != 0 的情况
    if (response.code != 0) {
        // A non-zero code is recorded here, but the caller still receives the same response.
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
