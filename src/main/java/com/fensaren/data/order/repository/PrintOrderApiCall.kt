/*
 * Posts a dishes print order through the cloud printer API and turns every result into a
 * BaseModel; only coroutine cancellation is thrown to the caller. Thrown failures get 401 token
 * checks, are mapped by ApiException to an error response and are logged with the caller's
 * stackTrace. A successfully received body whose code is nonzero is logged as phase 2.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/** 打印订单 API 调用，含网络检查、401 处理和统一的错误日志记录 */
suspend fun printOrderApiCall(
    stackTrace: String,
    repository: CloudPrinterRepository,
    params: Map<String, Any?>,
): BaseModel<Any> {
    return try {
        // The exception raised when offline is caught below, giving both a phase 0 and a phase 1
        // log before the error response is returned.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                force = true
            )
            throw UnknownHostException("Network disconnect")
        }
        repository.cloudPrinterApi.printDishesOrder(params)
    } catch (e: Throwable) {
        // Without this rethrow, cancelling the calling coroutine would be swallowed and reported
        // as an API error.
        if (e is CancellationException) throw e
        if (e is HttpException && e.code() == 401) {
            // During the recent-refresh grace period, a 401 is ignored when a refresh is requested
            // or the request used an older token; otherwise, and always outside the grace period,
            // the token is invalidated.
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
                    // If the header or response is absent this is null, and unless the current
                    // token is also null the comparison below treats the 401 as stale and ignores
                    // it.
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
                // Worked values: length -1 (unknown) gives 8192, 500 gives 500, 50000 gives 8192;
                // the read can return less than requested.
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
        // Returning from inside catch skips the also block, so error responses built here are not
        // logged a second time as phase 2.
        return errorResponse
    }.also { resp ->
        if (resp.code != 0) {
            // Only a nonzero code reaches this log; 0 means success.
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
