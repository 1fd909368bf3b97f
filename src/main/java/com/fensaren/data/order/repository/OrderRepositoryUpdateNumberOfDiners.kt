/*
 * Sends a diner-count update built from params to orderApi.updateDinerCount and reports the
 * outcome as a BaseModel<Any>. Any throwable other than cancellation becomes an error model
 * instead of escaping to the caller. The catch block handles 401 token invalidation, samples the
 * HTTP error body and converts the error through ApiException. Logs go out with force = true, a
 * phase field naming the failed stage and the caller's stackTrace string.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

suspend fun OrderRepository.updateNumberOfDiners(
    stackTrace: String,
    params: Map<String, Any>
): BaseModel<Any> {
    return try {
        // 判断网络是否可用
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                force = true
            )
            // This is thrown inside the try, so it reaches the catch below: the caller gets an
            // ApiException-derived model, and a phase 1 entry follows this phase 0 one.
            throw UnknownHostException("Network disconnect")
        }

        val response = orderApi.updateDinerCount(params)

        // The server answered but rejected the update; after logging, the response is returned as
        // it is.
        if (response.code != 0) {
            LogUtils.writeLog(
                "apiError",
                mapOf("phase" to 2, "code" to response.code, "msg" to response.msg, "reason" to response.reason, "data" to response.data, "xid" to (response.xid ?: TidInterceptor.getLastTid()), "stackTrace" to stackTrace),
                force = true
            )
        }

        response
    } catch (error: Throwable) {
        // Without this rethrow, cancelling the calling coroutine would be swallowed and returned
        // as an ordinary failure model.
        if (error is CancellationException) throw error
        if (error is HttpException) {
            if (error.code() == 401) {
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        // PIN登录进行中，静默处理旧请求的401错误
                        LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    } else {
                        // 不在PIN登录中，检查token一致性
                        val requestToken =
                            error.response()?.raw()?.request?.header("Authorization")
                        // Strips the scheme so the raw tokens can be compared, turning "Bearer t1"
                        // into "t1". An absent header gives null, which differs from any non-null
                        // current token.
                        val currentToken = requestToken?.removePrefix("Bearer ")
                        val tokenChanged = currentToken != TokenManager.getCurrentToken()

                        if (tokenChanged) {
                            // 宽限期内的请求，忽略401错误但返回业务异常
                            LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                        } else {
                            // token一致，正常处理401
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    // 宽限期外的401，正常处理
                    TokenManager.invalidateToken()
                }
            }
        }
        // Samples up to 8192 bytes of the error body, and use closes the source afterwards. With
        // no body, httpError is null, and a 120-byte body limits the read to 120 bytes.
        val httpError =
            (error as? HttpException)?.response()?.errorBody()?.source()?.use { s ->
                val b = Buffer()
                val len = ((error as HttpException)?.response()?.errorBody()?.contentLength() ?: 0L)
                // an unknown content length (-1) is read up to the same 8192-byte cap
                s.read(b, kotlin.math.min(8192L, if (len < 0L) 8192L else len))
                b.readUtf8()
            }
        val apiException = ApiException.from(error)
        val resp = apiException.toResponse<Any>()
        // For non-HTTP errors, e.code is logged as an empty string and xid falls back to
        // TidInterceptor, since there is no x-tid header to read.
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to error.javaClass.simpleName,
                "e.code" to ((error as? HttpException)?.code() ?: ""),
                "code" to resp.code,
                "msg" to resp.msg,
                "httpMsg" to httpError,
                "type" to apiException.type.name,
                "cause" to (error.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (((error as? HttpException)?.response()?.headers()?.get("x-tid"))
                    ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        resp
    }
}
