/*
 * Runs a suspend request for a unit-conversion list and turns any failure except cancellation into
 * a BaseModel response instead of throwing. It checks connectivity first, and an offline device
 * takes the same failure path as a network error. On HTTP 401 it consults TokenManager to decide
 * whether to invalidate the token. Each failure is logged with up to 8 KiB of error body and a
 * tid, then converted through ApiException. Successful calls whose code is nonzero are logged
 * afterwards.
 */
package com.fensaren.data.inventory.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.inventory.model.UnitConversionModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

@Suppress("FunctionName")
internal suspend fun unitConversionListErrorHandler(
    stackTrace: String,
    params: Map<Any, Any>,
    request: suspend (Map<Any, Any>) -> BaseModel<BaseListModel<UnitConversionModel>>,
): BaseModel<BaseListModel<UnitConversionModel>> {
    return try {
        // Throwing here rather than returning sends the offline case through the catch block, so
        // it gets the same ApiException conversion and phase-1 log.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                force = true
            )
            throw UnknownHostException("Network disconnect")
        }
        request(params)
    } catch (e: Throwable) {
        // Cancellation is rethrown so coroutine cancellation propagates instead of being reported
        // as an API error.
        if (e is CancellationException) throw e
        if (e is HttpException && e.code() == 401) {
            // Within the recent-refresh window a 401 may come from a request sent with an already
            // replaced token, so the token is invalidated only when the rejected token matches the
            // current one.
            if (TokenManager.isRecentlyRefreshed()) {
                // While a refresh is requested, a 401 is only logged.
                if (TokenManager.isRefreshRequested()){
                    LogUtils.writeLog("Exception",
                        mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                    )
                }else{
                    // The rejected token comes from the Authorization header of the request that
                    // failed, with the Bearer prefix stripped; a missing header gives null.
                    val oldToken = e.response()?.raw()?.request?.header("Authorization")
                        ?.removePrefix("Bearer ")
                    if (oldToken != TokenManager.getCurrentToken()) {
                        LogUtils.writeLog("Exception",
                            mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                        )
                    }else{
                        TokenManager.invalidateToken()
                    }
                }
            } else {
            // Outside the window any 401 invalidates the token.
            TokenManager.invalidateToken()
            }
        }

        // The tid from the response header is preferred; the log falls back to TidInterceptor's
        // last tid.
        val localTid = if (e is HttpException) e.response()?.headers()?.get("x-tid") else null
        val message = if (e is HttpException) {
            e.response()?.errorBody()?.let { body ->
                val source = body.source()
                source.use {
                    val buffer = Buffer()
                    // Reads at most 8 KiB: a length of 20000 reads up to 8192 bytes, a length of
                    // 300 reads up to 300, and an unknown length of -1 reads up to 8192; use
                    // closes the source afterwards.
                    val contentLength = body.contentLength()
                    // contentLength is -1 when the length is unknown
                    val maxBytes = if (contentLength < 0) 8L * 1024 else contentLength.coerceAtMost(8L * 1024)
                    source.read(buffer, maxBytes)
                    buffer.readString(Charsets.UTF_8)
                }
            }
        } else null

        val ex = ApiException.from(e)
        val resp = ex.toResponse<BaseListModel<UnitConversionModel>>()
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to (if(e is HttpException){e.code()}else{""}),
                "code" to resp.code,
                "msg" to resp.msg,
                "httpMsg" to message,
                "type" to ex.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (localTid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace,
            ),
            force = true
        )
        // This return leaves the function, so the also block below runs only for responses from
        // request, not for converted errors.
        return resp
    }.also { response ->
        if (response.code != 0)
            // Phase 2 records responses that succeeded over the network but carry a nonzero code,
            // with xid falling back to the last tid.
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to response.code,
                    "msg" to response.msg,
                    "reason" to response.reason,
                    "data" to response.data,
                    "xid" to (response.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace,
                ),
                force = true
            )
    }
}
