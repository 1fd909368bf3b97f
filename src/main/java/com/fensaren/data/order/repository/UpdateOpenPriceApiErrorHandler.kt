/*
 * Sends the update-dishes request used for open prices and returns either the server's model or an
 * error model, so callers need no try/catch. Coroutine cancellation is the only exception
 * rethrown. The log entries mark the stage where things went wrong. Phase 0 is an offline check
 * made before sending, phase 1 is a thrown failure mapped through ApiException, and phase 2 is a
 * reply with a nonzero code. A 401 can also invalidate the shared token held by TokenManager.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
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
 * params allow null values and are forwarded as-is to updateDishes.
 */
suspend fun updateOpenPriceApiErrorHandler(
    stackTrace: String,
    orderRepository: OrderRepository,
    params: Map<String, Any?>
): BaseModel<Any> {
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
            // The offline case is raised as an exception so the catch block maps it and logs it
            // like any other failure.
            throw UnknownHostException("Network disconnect")
        }

        orderRepository.orderApi.updateDishes(params)
    } catch (e: Throwable) {
        // Rethrowing keeps structured cancellation working; without it a cancelled caller would
        // receive an error model.
        if (e is CancellationException) throw e
        // A 401 during the recent-refresh window is treated as stale when a refresh is requested
        // or when the request's bearer token no longer matches the current one. Only a matching
        // token, or any 401 outside the window, invalidates it.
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
                    TokenManager.invalidateToken()
                }
            } else {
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
                // Reading inside use releases the response source even if the read throws.
                source.use {
                    val buffer = Buffer()
                    val errorBody = e.response()?.errorBody()
                    val contentLength: Long = errorBody?.contentLength() ?: 0L
                    // read at most 8 KB; an unknown length (-1) also reads up to 8 KB
                    buffer.apply {
                        // The requested byte count is the declared length capped at 8192, so a
                        // 3000-byte body requests 3000.
                        source.read(this, if (contentLength < 0L || contentLength > 8 * 1024L) 8 * 1024L else contentLength)
                    }
                    buffer.readUtf8()
                }
            } else null
        } else {
            null
        }

        val apiException = ApiException.from(e)
        // The model is typed as Any because this endpoint's data payload is not decoded into a
        // specific type.
        val errorModel = apiException.toResponse<Any>()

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

        // Returning here skips the phase-2 check, which only applies to replies that arrived.
        return errorModel
    }

    // A nonzero code means the server rejected the update. The model is logged with the response
    // xid, or the last tid if it has none, and is then returned unchanged.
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
