/*
 * Queries shops through shopApi, passing the caller's params map unchanged, and returns either the
 * server's BaseModel<ShopsModel> or an error model built from a caught failure. Connectivity is
 * checked first, and a disconnect is thrown as UnknownHostException so it takes the same exception
 * path. Failures other than cancellation go to handleApiError, which may invalidate the token on a
 * 401 and always writes a phase 1 log. A non-zero code in a received reply is logged as phase 2
 * but never turned into an error.
 */
package com.fensaren.data.shop.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.shop.model.ShopsModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun ShopRepository.getShopInfoByIdHandler(
    stackTrace: String,
    params: Map<String, Any>
): BaseModel<ShopsModel> {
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
            throw UnknownHostException("Network disconnect")
        }
        
        // 执行API调用
        shopApi.queryShops(params)
    } catch (e: Throwable) {
        // Rethrown rather than converted, so cancelling the caller's coroutine is not reported as
        // an API error.
        if (e is CancellationException) throw e
        return handleApiError(e, stackTrace)
    }
    // A reply that arrived but failed on the server side reaches the caller unchanged; this branch
    // only adds a log entry.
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
    // Both stay null for failures that are not HTTP errors. The log then falls back to
    // TidInterceptor's last tid for xid and records httpMsg as null.
    var xid: String? = null
    var httpMsg: String? = null
    
    when (e) {
        is HttpException -> {
            if (e.code() == 401) {
                // The token is invalidated unless a recent refresh is in effect and either a
                // refresh is pending or the 401 came from a request carrying a token other than
                // the current one.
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
            // The body source is closed by use after a single read. The read size is capped at
            // 8192 bytes and by the declared length, so a body declaring length 0 yields an empty
            // string.
            httpMsg = e.response()?.errorBody()?.let { body ->
                body.source()?.use { source ->
                    Buffer().apply {
                        val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                        // 长度未知（-1）时最多读取 8192 字节
                        source.read(this, if (contentLength < 0) 8192L else minOf(8192L, contentLength))
                    }.readUtf8()
                }
            }
        }
    }
    // The caller sees only this converted model, so HTTP failures reach it through result.code and
    // result.msg, while e.code in the log keeps the raw HTTP status.
    val apiException = ApiException.from(e)
    val result = apiException.toResponse<T>()
    
    // 结构化日志记录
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
