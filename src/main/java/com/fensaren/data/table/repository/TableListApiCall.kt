/*
 * Performs the unpaged table list request and turns every outcome except coroutine cancellation
 * into a BaseModel<TableListModel>. The caller's params map is passed to the API unchanged, after
 * a connectivity check that throws into the catch path when offline. Thrown errors are mapped by
 * ApiException.from. An HTTP 401 may call TokenManager.invalidateToken, which changes token state
 * that other requests also read. Each failure writes an apiError log tagged phase 0, 1 or 2, with
 * the caller's stackTrace string.
 */
package com.fensaren.data.table.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.table.model.TableListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun TableRepository.tableListApiCall(
    stackTrace: String,
    params: Map<String, Any>
): BaseModel<TableListModel> {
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
            throw UnknownHostException("Network disconnect")
        }
        val response = api.getTableListNoPaging(params)
        // A nonzero code is only logged. The caller still receives the server's model and must
        // check its code itself.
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
        // Without this rethrow, cancellation would be logged and returned as an ordinary API
        // error.
        if (e is CancellationException) throw e
        var xid: String? = null // 单独提取 xid
        var responseControl: String? = null // 错误响应体
        if (e is HttpException) {
            // Only HTTP 401 touches the token. Other HTTP statuses just have their x-tid header
            // and error body captured for the log.
            if (e.code() == 401) {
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
                        // During the grace period, a 401 from a request sent with a different
                        // token is ignored, so a late reply to an older request does not
                        // invalidate the token now in use.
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
                // A null errorBody skips this block and leaves responseControl null. A known
                // length caps the read at 8 KiB, so a 3000-byte body is read in full and a
                // 20000-byte one is cut to 8192.
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // 长度未知时 contentLength 为 -1
                val size = if (contentLength < 0) 8 * 1024L else minOf(8 * 1024L, contentLength)
                it.read(buffer, size)
                responseControl = buffer.readUtf8()
            }
        }
        val apiError = ApiException.from(e)
        // The logged code and msg come from this converted model, while e.code keeps the raw HTTP
        // status, or is empty for non-HTTP errors.
        val response = apiError.toResponse<TableListModel>()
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
