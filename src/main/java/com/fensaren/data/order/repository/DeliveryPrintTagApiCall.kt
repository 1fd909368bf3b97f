/*
 * Sends a dishes-order print request to the cloud printer API and always hands back a BaseModel,
 * so the only exception that escapes is coroutine cancellation. Any thrown failure goes through
 * 401 token handling first. It is then converted by ApiException into an error response and logged
 * with the caller's stackTrace. A body the API returns with a nonzero code is logged afterwards.
 * The phase field marks which step logged: 0 offline, 1 thrown failure, 2 unsuccessful returned
 * body.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import java.net.UnknownHostException
import kotlin.coroutines.cancellation.CancellationException

/** 配送标签打印 API 调用，含网络检查、401 处理和统一的错误日志记录 */
suspend fun deliveryPrintTagApiCall(
    stackTrace: String,
    repository: CloudPrinterRepository,
    params: Map<String, Any?>,
): BaseModel<Any> {
    return try {
        // The UnknownHostException thrown below lands in this function's own catch block, so an
        // offline call logs phase 0, then phase 1, and returns the converted error response.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                force = true
            )
            throw UnknownHostException("Network disconnect")
        }
        repository.cloudPrinterApi.printDeliveryLabel(params)
    } catch (e: Throwable) {
        // Cancellation is rethrown so the coroutine actually stops instead of receiving an error
        // response.
        if (e is CancellationException) throw e
        // Inside the recent-refresh window, a 401 invalidates the token only when no refresh is
        // requested and the failing request carried the current token; outside that window every
        // 401 invalidates.
        if (e is HttpException && e.code() == 401) {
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
                    // A missing response or Authorization header yields null, which differs from
                    // the current token unless that is null too, so the 401 is then ignored.
                    val requestToken = e.response()?.raw()?.request
                        ?.header("Authorization")?.removePrefix("Bearer ")
                    if (requestToken != TokenManager.getCurrentToken()) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf(
                                "msg" to "宽限期内收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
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

        val xid = (e as? HttpException)?.response()?.headers()?.get("x-tid")
        val httpBody = (e as? HttpException)?.response()?.errorBody()?.run {
            // Log at most 8 KiB of the error body
            source().use {
                val buffer = Buffer()
                val contentLength = contentLength()
                // Example: an unknown length (-1) asks for 8192 bytes, 300 asks for 300, and 20000
                // asks for 8192; a single read may still return fewer bytes.
                val byteCount = if (contentLength < 0) 8192L else minOf(8192L, contentLength)
                it.read(buffer, byteCount)
                buffer.readUtf8()
            }
        }
        val apiEx = ApiException.from(e)
        val errorResponse = apiEx.toResponse<Any>()
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to ((e as? HttpException)?.code() ?: ""),
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to httpBody,
                "type" to apiEx.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        // This return exits the function directly, so the also block below only sees responses the
        // API actually returned.
        return errorResponse
    }.also { resp ->
        if (resp.code != 0) {
            // Code 0 is treated as success and produces no log.
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to resp.code,
                    "msg" to resp.msg,
                    "reason" to resp.reason,
                    "data" to resp.data,
                    "xid" to (resp.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ),
                force = true
            )
        }
    }
}
