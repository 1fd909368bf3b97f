/*
 * Wraps the table filter group list request so callers get a BaseModel<TableFilterGroupListModel>
 * rather than an exception, except for coroutine cancellation. A connectivity check runs first.
 * Then the API is called with the shopId. Any thrown error is converted through ApiException.from
 * into an error model. An HTTP 401 may call TokenManager.invalidateToken, depending on the shared
 * refresh state. Failures write an apiError log tagged phase 0 (offline), 1 (exception) or 2
 * (nonzero business code), together with the caller's stackTrace string.
 */
package com.fensaren.data.table.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.table.model.TableFilterGroupListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun TableRepository.tableFilterGroupListApiCall(
    stackTrace: String,
    shopId: String
): BaseModel<TableFilterGroupListModel> {
    return try {
        if (!NetworkUtils.isConnected()) {
            // 检测到没有网络
            LogUtils.writeLog(
                "apiError", mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ), force = true
            )
            // Throwing instead of returning sends the disconnect through the catch block below. It
            // therefore gets the same ApiException mapping as a failed request and is logged
            // twice, as phase 0 here and phase 1 there.
            throw UnknownHostException("Network disconnect")
        }
        val response = api.getTableFilterGroupList(mapOf("shopId" to shopId))
        // Only code 0 counts as success. Any other code is logged as phase 2, but the response is
        // still returned as is rather than raised as an error.
        if (response.code != 0)
            LogUtils.writeLog(
                "apiError", mapOf(
                    "phase" to 2,
                    "code" to response.code,
                    "msg" to response.msg,
                    "reason" to response.reason,
                    "data" to response.data,
                    "xid" to (response.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ), force = true
            )
        response
    } catch (e: Throwable) {
        // Cancellation is rethrown so a cancelled coroutine stops instead of being turned into an
        // error BaseModel.
        if (e is CancellationException) throw e
        var xid: String? = null // 单独提取 xid
        var responseControl: String? = null // 错误响应体
        if (e is HttpException) {
            if (e.code() == 401) {
                // Outside the recent-refresh window, any 401 invalidates the token. Inside it, a
                // pending refresh means the 401 is ignored, and otherwise only a request sent with
                // the current token invalidates it.
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            "Exception", mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        // 只有与当前 token 一致的请求返回 401 才让 token 失效
                        val requestToken = e.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        // If the request carried no Authorization header, requestToken is null,
                        // and this only matches when the current token is null too.
                        if (requestToken != TokenManager.getCurrentToken()) {
                            LogUtils.writeLog(
                                "Exception", mapOf(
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
            // 这里需要尝试读取 header 的 xid 和响应体
            xid = e.response()?.headers()?.get("x-tid")
            e.response()?.errorBody()?.source()?.use {
                val buffer = Buffer()
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // 长度未知时 contentLength 为 -1
                val size = if (contentLength < 0) 8 * 1024L else minOf(8 * 1024L, contentLength)
                it.read(buffer, size)
                responseControl = buffer.readUtf8()
            }
        }
        val apiError = ApiException.from(e)
        val response = apiError.toResponse<TableFilterGroupListModel>()
        LogUtils.writeLog(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to responseControl,
                "type" to apiError.type.name,
                "cause" to (e.cause?.let { it::class.java.simpleName } ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ), force = true
        )
        response
    }
}
