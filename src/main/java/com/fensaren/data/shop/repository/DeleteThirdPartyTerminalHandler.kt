/*
 * Sends a delete-terminal request carrying platform, shop, terminal and POS ids through shopApi,
 * and returns a BaseModel rather than throwing, except on coroutine cancellation. A lost
 * connection is thrown as UnknownHostException, so it shares the catch used for network and HTTP
 * failures. handleApiError turns each such failure into a response and logs it as phase 1. A reply
 * with a non-zero code is returned unchanged and logged as phase 2, so callers must check code
 * themselves.
 */
package com.fensaren.data.shop.repository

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

suspend fun ShopRepository.deleteThirdPartyTerminalHandler(
    stackTrace: String,
    platform: String,
    shopId: String,
    terminalId: String,
    posId: String
): BaseModel<Any> {
    val response = try {
        // 网络连接检查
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
            // Thrown inside the try so its own catch hands it to handleApiError, which means a
            // phase 0 entry is always followed by a phase 1 entry for the same failure.
            throw UnknownHostException("Network disconnect")
        }
        
        val request = mapOf(
            "platform" to platform,
            "shop_id" to shopId,
            "terminal_id" to terminalId,
            "pos_id" to posId
        )
        
        shopApi.deleteThirdPartyTerminal(request)
    } catch (e: Throwable) {
        // Cancellation must propagate so the coroutine really stops; otherwise catching Throwable
        // would turn it into an error model.
        if (e is CancellationException) throw e
        return handleApiError(e, stackTrace)
    }
    // Zero counts as success. Any other code is logged with the reply's xid, or with the last
    // recorded tid when xid is null, and the model is still returned as is.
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

private fun <T> handleApiError(
    e: Throwable, 
    stackTrace: String
): BaseModel<T> {
    var xid: String? = null
    var httpMsg: String? = null
    
    when (e) {
        is HttpException -> {
            if (e.code() == 401) {
                // Inside the recent-refresh window, a 401 is ignored if a refresh is requested or
                // if the request carried a different token. Outside the window, every 401
                // invalidates the token.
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
                        // 检查Authorization请求头中的Token是否与当前Token一致
                        val authHeader = e.response()?.raw()?.request?.header("Authorization")
                        // Example: a header "Bearer abc" against a current token "xyz" counts as a
                        // stale request and is ignored. A missing header yields null, which also
                        // differs from any non-null current token.
                        val requestToken = authHeader?.removePrefix("Bearer ")
                        val currentToken = TokenManager.getCurrentToken()
                        
                        if (requestToken != currentToken) {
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
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = e.response()?.errorBody()?.let { body ->
                body.source()?.use { source ->
                    Buffer().apply {
                        // Reads at most 8192 bytes. An unknown length of -1 asks for 8192, a
                        // 300-byte body asks for 300, and a 20000-byte body asks for 8192. The
                        // text goes only into the log.
                        val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                        // 长度未知（-1）时最多读取 8192 字节
                        source.read(this, if (contentLength < 0) 8192L else minOf(8192L, contentLength))
                    }.readUtf8()
                }
            }
        }
    }
    val apiException = ApiException.from(e)
    val result = apiException.toResponse<T>()
    
    LogUtils.writeLog(
        "apiError",
        mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to if (e is HttpException) e.code() else "",
            "code" to result.code,
            "msg" to result.msg,
            "httpMsg" to httpMsg,
            "type" to apiException.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
        ),
        force = true
    )
    
    return result
}
