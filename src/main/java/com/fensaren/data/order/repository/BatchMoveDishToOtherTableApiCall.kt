/*
 * Sends the batch move-dishes request through orderRepository.orderApi and hands back a
 * BaseModel<Any>, turning a failed call into an error model instead of letting it escape, while
 * coroutine cancellation is rethrown. Failures are logged in phases: 0 when offline, 1 for a
 * caught exception, 2 when the server answers with a non-zero code. An HTTP 401 may invalidate the
 * token through TokenManager unless one of the ignore branches applies.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import app.log.LogUtils
import app.log.TidInterceptor
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * 跨桌转菜 API 调用
 * 统一异常转换:不抛出异常,通过BaseModel返回错误
 */
internal suspend fun batchMoveDishToOtherTableApiCall(
    location: String,
    orderRepository: OrderRepository,
    params: Map<String, Any>
): BaseModel<Any> {
    // The try value feeds the run block below, but the catch leaves with a non-local return, so
    // run only sees models that came back from the server.
    return try {
        // When NetworkUtils.isConnected() is false, no request is sent. A phase 0 log is written and an
        // UnknownHostException is thrown, so the catch builds the returned error model.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to location),
                force = true
            )
            throw UnknownHostException("Network disconnect")
        }
        orderRepository.orderApi.batchMoveDishes(params)
    } catch (e: Throwable) {
        // Rethrowing keeps coroutine cancellation working; otherwise a cancelled caller would get
        // an error model back.
        if (e is CancellationException) throw e
        var httpErrorMsg: String? = null
        var xid: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                // When this is false, any 401 invalidates the token; when true, the 401 is logged
                // and ignored if a refresh is requested or the request carried a different token.
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to location)
                        )
                    } else {
                        // 从401响应中提取实际使用的token,与当前token比较
                        val usedToken = e.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        // A request with no Authorization header gives null here, which counts as
                        // different unless the current token is also null.
                        if (usedToken != TokenManager.getCurrentToken()) {
                            // 请求使用的不是当前token,忽略该401
                            LogUtils.writeLog(
                                "Exception",
                                mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to location)
                            )
                        } else {
                            // 当前token收到401
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    TokenManager.invalidateToken()
                }
            }
            // The log prefers this response's x-tid header and falls back to
            // TidInterceptor.getLastTid() only when the header is absent.
            xid = e.response()?.headers()?.get("x-tid")
            val errorBody = e.response()?.errorBody()
            errorBody?.source()?.use { source ->
                val buffer = Buffer()
                // The read size is capped at 8192 bytes; an unknown length (-1) reads up to 8192,
                // 300 reads up to 300, 20000 reads up to 8192, and a read may return fewer bytes.
                source.read(buffer, (e.response()?.errorBody()?.contentLength() ?: 0L).let { if (it < 0L) 8192L else minOf(8192L, it) })
                httpErrorMsg = buffer.readUtf8()
            }
        }
        // HttpException, the offline UnknownHostException and any other throwable all go through
        // ApiException to build the error model.
        val aErr = ApiException.from(e)
        val errorModel = aErr.toResponse<Any>()
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to errorModel.code,
                "msg" to errorModel.msg,
                "httpMsg" to httpErrorMsg,
                "type" to aErr.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to location
            ),
            force = true
        )
        // 返回错误 BaseModel,不再让异常传播
        return errorModel
    }.run {
        // Phase 2 covers a response that arrived but carries a non-zero code, which is returned
        // unchanged after logging.
        if (this.code != 0) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to this.code,
                    "msg" to this.msg,
                    "reason" to this.reason,
                    "data" to this.data,
                    "xid" to (this.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to location
                ),
                force = true
            )
        }
        this
    }
}
