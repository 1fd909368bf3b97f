/*
 * Sends a label print request through cloudPrinterApi and, for request failures, returns a
 * BaseModel rather than throwing. Only coroutine cancellation escapes. Offline, HTTP and other
 * failures all share one catch block. That block may invalidate the session token on a 401,
 * captures the trace id and up to 8 KB of error body, converts the throwable with ApiException,
 * and logs phase 1. A response whose model code is nonzero is logged as phase 2 before being
 * returned.
 */
package com.fensaren.data.order.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * params is forwarded unchanged to printLabel. stackTrace only appears as a field in the log
 * entries.
 */
suspend fun CloudPrinterRepository.printTagApiErrorHandler(
    stackTrace: String,
    params: Map<String, Any?>
) : BaseModel<Any> {
    val model = try {
        // If this check fails, no label request is made. The thrown UnknownHostException reuses the catch
        // block, so offline cases are logged and converted like HTTP failures.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                force = true
            )
            throw UnknownHostException("Network disconnect")
        }
        cloudPrinterApi.printLabel(params)
    } catch (e: Throwable) {
        // Rethrowing keeps structured cancellation working. Without it, a cancelled print would
        // come back as an ordinary error model.
        if (e is CancellationException) throw e
        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            // For a 401 there are three outcomes. Outside the recent-refresh window the token is
            // always invalidated. Inside the window it only logs while a refresh is requested, and
            // otherwise it invalidates only when the request used the current token.
            if (e.code() == 401) {
                if (TokenManager.isRecentlyRefreshed()) {
                    // 宽限期内，不再无脑清除token
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace,
                            )
                        )
                    } else {
                        // The Authorization header of the failed request is read with Bearer
                        // removed for comparison. A missing header matches only when the current
                        // token is also null, and then invalidation happens.
                        val requestToken = e.response()
                            ?.raw()
                            ?.request
                            ?.header("Authorization")
                            ?.removePrefix("Bearer ")

                        val currentToken = TokenManager.getCurrentToken()
                        if (requestToken == currentToken) {
                            TokenManager.invalidateToken()
                        } else {
                            // token变了，说明是旧请求的401，忽略
                            LogUtils.writeLog(
                                "Exception",
                                mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace,
                                )
                            )
                        }
                    }
                } else {
                    TokenManager.invalidateToken()
                }
            }
            // This is the trace id reported by the server. A null value makes the phase-1 log use
            // TidInterceptor's last tid instead.
            xid = e.response()?.headers()?.get("x-tid")
            // The source is closed by use. If the declared length is 512, 512 bytes are requested,
            // and a 9000-byte body is cut to 8192. One read call may deliver less than the
            // requested count.
            httpMsg = e.response()?.errorBody()?.source()?.use {
                Buffer().let { buf ->
                    // Read at most 8 KB; an unknown length (-1) also reads up to 8 KB
                    val length = e.response()?.errorBody()?.contentLength() ?: 0L
                    it.read(buf, if (length < 0) 8192L else minOf(8192L, length))
                    buf.readUtf8()
                }
            }
        }

        // The conversion covers every caught throwable, so the offline UnknownHostException also
        // yields a model here.
        val apiException = ApiException.from(e)
        val handleBaseModel = apiException.toResponse<Any>()
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to handleBaseModel.code,
                "msg" to handleBaseModel.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace,
            ),
            force = true
        )
        // This early return means failed calls never reach the phase-2 log below.
        return handleBaseModel
    }
    // Code 0 counts as success and is not logged. Any other code is logged with its reason and
    // data, then returned as is.
    if (model.code != 0) {
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to model.code,
                "msg" to model.msg,
                "reason" to model.reason,
                "data" to model.data,
                "xid" to (model.xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace,
            ),
            force = true
        )
    }
    return model
}
