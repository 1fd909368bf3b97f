/*
 * Sends the bar tab rename parameters and never lets a failure escape, except cancellation, which
 * is rethrown. On any other exception it returns an ApiException-derived BaseModel. The flow is a
 * network check (phase 0 log), the API call, then either a catch path (token handling for 401, tid
 * and error body capture, phase 1 log) or, for a non-zero result code, a phase 2 log.
 */
package com.fensaren.data.bar_tab.repository

import app.log.LogUtils
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import java.net.UnknownHostException
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun renameBarTabApiErrorHandler(
    stackTrace: String,
    barTabRepository: BarTabRepository,
    params: Map<String, Any?>
): BaseModel<Any?> {
    return try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError", mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ), force = true
            )
            // The synthetic UnknownHostException sends the offline case into the catch block
            // below, so callers get the same error shape.
            throw UnknownHostException("Network disconnect")
        }
        barTabRepository.barTabApi.changeBarTabName(params)
    } catch (e: Throwable) {
        // Rethrowing keeps structured concurrency working, so a cancelled caller is not handed an
        // error model.
        if (e is CancellationException) throw e
        var xid: String? = null   // 服务端生成的tid
        var msg:String? = null
        if (e is HttpException) {
            when (e.code()) {
                401 -> {
                    // A 401 soon after a token refresh is ignored if a refresh is still requested,
                    // or if the request used a token other than the current one. Only a 401 with
                    // the current token invalidates it.
                    if (TokenManager.isRecentlyRefreshed()) {
                        if (TokenManager.isRefreshRequested()) {
                            LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                        } else {
                            val requestToken = e.response()?.raw()
                                ?.request
                                ?.header("Authorization")
                                ?.removePrefix("Bearer ")
                            if (requestToken != TokenManager.getCurrentToken()) {
                                LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                            } else {
                                // The request used the current token, so the 401 is treated as a
                                // real rejection.
                                TokenManager.invalidateToken()
                            }
                        }
                    } else {
                        TokenManager.invalidateToken()
                    }

                }
            }

            // Stays null when the header is absent. Logging then falls back to the last tid seen
            // by TidInterceptor.
            xid = e.response()?.headers()?.get("x-tid")
            msg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // The read is capped at 8192 bytes. An unknown length of -1 also reads up to 8192,
                // while a null body length reads nothing.
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // An unknown length (-1) still reads at most 8 KiB
                source.read(buffer, if (contentLength < 0L) 8192L else minOf(8192L, contentLength))
                buffer.readUtf8()
            }
        }
        val apiException = ApiException.from(e)
        // Rename results carry no typed payload, so the response data is Any?.
        val response = apiException.toResponse<Any?>()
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
        // This return leaves the function directly, so the phase 2 block runs only for responses
        // the API returned without throwing.
        return response
    }.also {
        // Non-zero codes mark server-reported failures, and only these are logged in phase 2.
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
