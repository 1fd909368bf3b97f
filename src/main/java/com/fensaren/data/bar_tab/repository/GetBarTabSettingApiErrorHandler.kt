/*
 * Fetches the bar tab settings for one shop and turns every failure except coroutine cancellation
 * into an error BaseModel instead of throwing. A connectivity check runs first, and offline calls
 * fail before any request is sent. In the catch path, HTTP 401s may invalidate the token, the
 * server tid and up to 8 KiB of the error body are read, ApiException builds the response, and
 * everything is logged. A result returned without an exception is logged only when its code is
 * non-zero.
 */
package com.fensaren.data.bar_tab.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.bar_tab.model.BarTabSettingModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun getBarTabSettingApiErrorHandler(
    stackTrace: String,
    barTabRepository: BarTabRepository,
    shopId: String
): BaseModel<BarTabSettingModel> {
    return try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError", mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ), force = true
            )
            // Thrown so the offline case goes through the same catch path and ApiException mapping
            // as a real lookup failure.
            throw UnknownHostException("Network disconnect")
        }
        barTabRepository.barTabApi.getBarTabSetting(shopId)
    } catch (e: Throwable) {
        // Cancellation must propagate so the coroutine stops, rather than becoming an error
        // response.
        if (e is CancellationException) throw e
        var xid: String? = null   // 服务端生成的tid
        var msg:String? = null
        if (e is HttpException) {
            when (e.code()) {
                401 -> {
                    // Inside the recent-refresh window, a 401 may come from a request sent before
                    // the refresh, so it invalidates the token only when it carries the current
                    // token.
                    if (TokenManager.isRecentlyRefreshed()) {
                        if (TokenManager.isRefreshRequested()) {
                            LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                        } else {
                            // With no Authorization header this is null, so it differs from any
                            // non-null current token and the 401 is ignored.
                            val requestToken = e.response()?.raw()
                                ?.request
                                ?.header("Authorization")
                                ?.removePrefix("Bearer ")
                            if (requestToken != TokenManager.getCurrentToken()) {
                                LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                            } else {
                                TokenManager.invalidateToken()
                            }
                        }
                    } else {
                        // Outside the window, every 401 invalidates the token.
                        TokenManager.invalidateToken()
                    }

                }
            }

            xid = e.response()?.headers()?.get("x-tid")
            msg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // A missing body length defaults to 0, so zero bytes are read. For example, a
                // length of 20000 reads at most 8192 bytes.
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // An unknown length (-1) still reads at most 8 KiB
                source.read(buffer, if (contentLength < 0L) 8192L else minOf(8192L, contentLength))
                buffer.readUtf8()
            }
        }
        // The error response is built here whether or not the exception was an HttpException.
        val apiException = ApiException.from(e)
        val response = apiException.toResponse<BarTabSettingModel>()
        LogUtils.writeLog(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to msg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ), force = true
        )
        // Returning from the function here skips the also block, so phase 2 never logs caught
        // failures.
        return response
    }.also {
        // A code of 0 counts as success. Any other code from an answered call is logged with its
        // data and reason.
        if (it.code != 0 ) {
            LogUtils.writeLog(
                "apiError", mapOf(
                    "phase" to 2,
                    "code" to it.code,
                    "msg" to it.msg,
                    "reason" to it.reason,
                    "data" to it.data,
                    "xid" to (it.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ), force = true
            )
        }
    }
}
