/*
 * Sends the add-dishes request and turns its failures into a BaseModel error result, writing
 * diagnostic logs on the way. Only coroutine cancellation is rethrown. The log entries mark three
 * phases. Phase 0 is no network, checked before any request. Phase 1 is any thrown failure, where
 * a 401 may also invalidate the token. Phase 2 is a reply that arrived with a nonzero code. The
 * caller passes a stack trace string captured where it calls, so every log entry points back to
 * that call site.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.order.model.confirm.OrderCreateResultModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import okhttp3.Headers
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

/**
 * params go unchanged to addPosDishes. The result is either the server's model or an error model
 * built from the caught exception.
 */
suspend fun tableOrderAddDishesApiErrorHandler(stackTrace: String, orderRepository: OrderRepository, params: Map<String, Any>): BaseModel<OrderCreateResultModel> {
    val model = try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace,
                ),
                force = true
            )
            // Throwing here sends the offline case into the same catch block, so it is also mapped
            // to an error model and logged as phase 1.
            throw UnknownHostException("Network disconnect")
        }

        orderRepository.orderApi.addPosDishes(params)
    } catch (e: Throwable) {
        // Cancellation must keep propagating so the calling coroutine stops; turning it into an
        // error model would swallow it.
        if (e is CancellationException) throw e
        // Inside the recent-refresh window, a 401 is only logged and ignored when a refresh is
        // requested or when the bearer token on the rejected request differs from the current
        // token.
        if (e is HttpException && e.code() == 401) {
            if (TokenManager.isRecentlyRefreshed()) {
                if (TokenManager.isRefreshRequested()) {
                    LogUtils.writeLog(
                        "Exception",
                        mapOf(
                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace
                        )
                    )
                } else if (e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    != TokenManager.getCurrentToken()) {
                    LogUtils.writeLog(
                        "Exception",
                        mapOf(
                            "msg" to "宽限期内收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace
                        )
                    )
                } else {
                    // The rejected request used the current token, so the 401 is real even inside
                    // the refresh window.
                    TokenManager.invalidateToken()
                }
            } else {
                // Outside the refresh window every 401 invalidates the token.
                TokenManager.invalidateToken()
            }
        }

        val head: Headers? = if (e is HttpException) {
            e.response()?.headers()
        } else null
        val source = if (e is HttpException) {
            e.response()?.errorBody()?.source()
        } else null
        val errorText = if (e is HttpException) {
            if (source != null) {
                // use closes the error body source once the text has been read.
                source.use {
                    val buffer = Buffer()
                    val errorBody = e.response()?.errorBody()
                    val contentLength: Long = errorBody?.contentLength() ?: 0L
                    // read at most 8 KB; an unknown length (-1) also reads up to 8 KB
                    buffer.apply {
                        // For example, a 500-byte body asks for 500 bytes, a 20000-byte body asks
                        // for 8192, and a missing error body gives length 0.
                        source.read(this, if (contentLength < 0L || contentLength > 8 * 1024L) 8 * 1024L else contentLength)
                    }
                    buffer.readUtf8()
                }
            } else null
        } else {
            null
        }

        val apiException = ApiException.from(e)
        // The same model that is logged below is returned to the caller in place of a server
        // reply.
        val errorModel = apiException.toResponse<OrderCreateResultModel>()

        // xid prefers the x-tid header of the failed response and falls back to the interceptor's
        // last tid, for example when no HTTP response exists.
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to errorModel.code,
                "msg" to errorModel.msg,
                "httpMsg" to errorText,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (head?.get("x-tid") ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace,
            ),
            force = true
        )

        return errorModel
    }

    // Code 0 counts as success. A model with any other code is logged with its reason and data,
    // but it is still returned unchanged.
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
                "stackTrace" to stackTrace
            ),
            force = true
        )
    }

    return model
}
