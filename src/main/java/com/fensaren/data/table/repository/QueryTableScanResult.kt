/*
 * Asks tableApi for the table code result of a scanned QR code and table id, and returns a
 * BaseModel. It follows the same flow as changeOrderTableWithErrorHandling. If the network is
 * down, phase 0 is logged. Any throwable except cancellation is logged as phase 1 and converted
 * through ApiException into the returned model. A returned response with a nonzero code is logged
 * as phase 2. A 401 consults TokenManager before the token is invalidated.
 */
package com.fensaren.data.table.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.table.model.TableCodeModel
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
 * 查询扫码桌台结果，出错时记录 apiError 日志并返回错误模型。
 */
suspend fun TableRepository.queryTableScanResultWithErrorHandling(
    stackTrace: String,
    qrCode: String,
    tableId: String
): BaseModel<TableCodeModel> {
    // On success the try yields the API result. On failure the catch logs and returns early, so
    // response below is always a result that came back from the API.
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
            // Turning the offline case into an UnknownHostException lets it share the catch block, which
            // also logs phase 1.
            throw UnknownHostException("Network disconnect")
        }

        // The request map sends qrCode under "code" and tableId under "table_id".
        tableApi.queryTableCode(mapOf("code" to qrCode, "table_id" to tableId))
    } catch (e: Throwable) {
        // Cancellation is rethrown before any logging or token handling, so a cancelled coroutine
        // is never reported as an API error.
        if (e is CancellationException) throw e
        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            // 401：根据当前登录状态决定忽略旧请求还是使 token 失效
            if (e.code() == 401) {
                // When not recently refreshed, a 401 always invalidates the token. When recently
                // refreshed, it is only logged if a refresh is requested, and otherwise the
                // request's token decides.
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
                        val requestToken = e.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        // The token from the request header, minus "Bearer ", is compared with the
                        // current one. A mismatch means the 401 answers an older token and is only
                        // logged.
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
            // The xid comes from the response's x-tid header. If that is absent, the phase 1 log
            // falls back to TidInterceptor.getLastTid().
            xid = e.response()?.headers()?.get("x-tid")
            // At most 8192 bytes of the error body are read and decoded as UTF-8; a missing body
            // leaves httpMsg null. For example, contentLength 500 reads up to 500 bytes, and -1
            // (unknown) reads up to 8192.
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // contentLength 为 -1 表示长度未知
                source.read(buffer, if (contentLength < 0) 8192L else minOf(8192L, contentLength))
                buffer.readUtf8()
            }
        }
        // ApiException.from classifies the throwable. toResponse builds the error model whose code
        // and msg are both logged and returned.
        val apiException = ApiException.from(e)
        val response = apiException.toResponse<TableCodeModel>()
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
        // This early return skips the phase 2 check.
        return response
    }

    // A nonzero code with a successful call is logged as phase 2, using response.xid before the
    // interceptor's last tid.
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

    // The response is returned whether or not phase 2 was logged.
    return response
}
