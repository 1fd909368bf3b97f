/*
 * Sends a sub-order confirm request for a shop and sub-order through orderApi and converts every
 * outcome into a BaseModel, rethrowing only coroutine cancellation. A connectivity check comes
 * first, so offline calls never reach the API. Failures pass through one catch block: it applies
 * TokenManager's 401 rules, captures the x-tid header and a capped error-body excerpt, and logs
 * phase 1. ApiException then builds the returned response. Successful calls with a non-zero code
 * are logged as phase 2.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * The stackTrace argument only feeds the log entries; shopId and subOrderId go into the request
 * map.
 */
internal suspend fun OrderRepository.subOrderConfirm(
    stackTrace: String,
    shopId: String,
    subOrderId: String
): BaseModel<Any> {
    val model = try {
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
            // 构造一个网络错误响应
            // The UnknownHostException makes the offline case share the catch-branch logging
            // and response building.
            throw UnknownHostException("Network disconnect")    // 强制走catch分支
        }

        orderApi.confirmSubOrder(mapOf("shop_id" to shopId, "sub_order_id" to subOrderId))
    } catch (e: Throwable) {
        // This must run before the generic handling, because catching Throwable would otherwise
        // swallow cancellation.
        if (e is CancellationException) throw e
        var xid: String? = null
        var httpMsg: String? = null

        if (e is HttpException) {
            if (e.code() == 401) {
                // A 401 leads to invalidateToken() either outside the recent-refresh window, or
                // inside it when no refresh is requested and the rejected request used the current
                // token.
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
                        // The header value with "Bearer " removed is compared to the current
                        // token, and a missing header yields null.
                        val oldToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        val newToken = TokenManager.getCurrentToken()
                        // Tokens that differ mark a stale request sent before the latest refresh,
                        // so the current token is kept.
                        if (oldToken != newToken) {
                            LogUtils.writeLog(
                                "Exception",
                                mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else TokenManager.invalidateToken()
                    }
                } else TokenManager.invalidateToken()
            }

            // Only HTTP failures supply xid and httpMsg; other exceptions log the last tid from
            // TidInterceptor and a null httpMsg.
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = e.response()?.errorBody()?.source()?.use {
                val buffer = Buffer()
                // An unknown length (-1) reads at most 8192 bytes. A length of 5000 reads at most
                // 5000, and a null response length gives 0, so httpMsg is empty.
                val length = e.response()?.errorBody()?.contentLength() ?: 0L
                // 长度未知时（-1）最多读取 8192 字节
                val toRead = if (length < 0L) 8192L else minOf(8192L, length)
                it.read(buffer, toRead)
                buffer.readUtf8()
            }
        }

        // Callers receive the failure as a response object rather than an exception.
        val apiException = ApiException.from(e)
        val response = apiException.toResponse<Any>()
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        return response
    }
    // Phase 2 fires only for a non-zero code; code 0 returns silently.
    if (model.code != 0) {
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to model.code,
                "msg" to model.msg,
                "reason" to model.reason,
                "data" to model.data,
                "xid" to (model.xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
    }
    return model
}
