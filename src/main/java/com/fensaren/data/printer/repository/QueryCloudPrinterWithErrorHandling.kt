/*
 * Wraps the cloud printer query so that a caught failure comes back as a
 * BaseModel<CloudPrinterModel?> built by ApiException, while cancellation is rethrown. The flow is
 * a connectivity check, then printerApi.queryCloudPrinter, then a single catch block that adjusts
 * TokenManager state on 401, extracts a trace id and a bounded slice of the error body, and logs
 * everything under "apiError". The "phase" value tells the three failure points apart: 0 offline,
 * 2 server code not 0, 1 exception.
 */
package com.fensaren.data.printer.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.printer.model.CloudPrinterModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import kotlin.math.min
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun PrinterRepository.queryCloudPrinterWithErrorHandling(
    stackTrace: String,
    params: Map<String, Any?>
): BaseModel<CloudPrinterModel?> {
    // This is assigned only inside the catch block. The success path returns the API result
    // directly.
    val errRes: BaseModel<CloudPrinterModel?>
    try {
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
            throw UnknownHostException("Network disconnect") // 无网络时按HTTP错误处理
        }
        val res = printerApi.queryCloudPrinter(params)
        // The response is returned even when the code is non-zero, and this branch only adds a
        // phase 2 log entry.
        if (res.code != 0) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to res.code,
                    "msg" to res.msg,
                    "reason" to res.reason,
                    "data" to res.data,
                    "xid" to (res.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ),
                force = true
            )
        }
        return res
    } catch (e: Throwable) {
        // Cancellation must escape. Otherwise a cancelled coroutine would resume with a fake error
        // response.
        if (e is CancellationException) throw e
        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            // 收到401：宽限期内忽略旧请求的401，否则使令牌失效
            if (e.code() == 401) {
                // isRecentlyRefreshed opens a grace window. Inside it, a 401 invalidates the token
                // only when no refresh is requested and the request's own Bearer token equals the
                // current one.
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
                        val currentDeviceAuthToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        if (currentDeviceAuthToken != TokenManager.getCurrentToken()) {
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
                    // With no recent refresh, any 401 invalidates the token unconditionally.
                    TokenManager.invalidateToken()
                }
            }
            // If the error response has no x-tid header, the log below falls back to
            // TidInterceptor.getLastTid().
            xid = e.response()?.headers()?.get("x-tid")
            // Reads the error body once, capped at 8192 bytes; a negative contentLength is treated
            // as unknown and also capped at 8192. For example, a 5000-byte body yields 5000 bytes
            // decoded as UTF-8. When there is no body, httpMsg stays null.
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // 8192 = 8kb
                val bytesToRead = min(8192L, e.response()?.errorBody()?.contentLength()?.takeIf { it >= 0 } ?: 8192L)
                source.read(buffer, bytesToRead)
                buffer.readUtf8()
            }
        }
        val apiException = ApiException.from(e)
        errRes = apiException.toResponse()
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to errRes.code,
                "msg" to errRes.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        // The same errRes that was logged is returned to the caller, so the logged code and msg
        // match what the caller sees.
        return errRes
    }
}
