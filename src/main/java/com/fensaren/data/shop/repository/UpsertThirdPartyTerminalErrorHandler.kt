/*
 * Sends a ThirdPartyTerminalItemModel through upsertThirdPartyTerminal and returns a
 * BaseModel<Any> for success, server error codes and thrown failures alike; only cancellation
 * escapes. A server reply whose code is not 0 is logged as phase 2 and still returned. With no
 * connection, phase 0 is logged and an UnknownHostException is raised into the local catch. The
 * catch applies the TokenManager rules to a 401, takes the x-tid header and a bounded piece of the
 * error body, maps the throwable through ApiException, logs phase 1 and returns the mapped
 * response.
 */
package com.fensaren.data.shop.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun ShopRepository.upsertThirdPartyTerminalErrorHandler(stackTrace: String, model: ThirdPartyTerminalItemModel) =
    try {
        // When offline, the API is never called, and the error path below supplies the result
        // instead.
        if (NetworkUtils.isConnected()) {
            shopApi.upsertThirdPartyTerminal(model).also {
                //api请求后返回结果判断
                if (it.code != 0) {
                    //服务器接口异常
                    LogUtils.writeLog(
                        "apiError",
                        mapOf(
                            "phase" to 2,
                            "code" to it.code,
                            "msg" to it.msg,
                            "reason" to it.reason,
                            "data" to it.data,
                            "xid" to (it.xid ?: TidInterceptor.getLastTid()),
                            "stackTrace" to stackTrace
                        ),
                        force = true
                    )

                }
            }
        } else {
            // 无网络：记录后按HTTP异常处理
            LogUtils.writeLog(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                force = true
            )
            // This throw is caught by the surrounding catch rather than leaving the function.
            throw UnknownHostException("Network disconnect")
        }
    } catch (exception: Throwable) {
        // Rethrowing keeps coroutine cancellation working instead of reporting it as an API error.
        if (exception is CancellationException) throw exception
        var xid: String? = null

        var httpMsg: String? = null

        if (exception is HttpException) {
            // 处理 401 异常
            if (exception.code() == 401) {
                // A stale 401 is one that arrives shortly after a refresh, either while a refresh
                // is still requested or with a request token other than the current one; only a
                // 401 that is not stale clears the token.
                when {
                    TokenManager.isRecentlyRefreshed() -> {
                        if (TokenManager.isRefreshRequested()) {
                            // PIN登录进行中：忽略旧请求的401
                            LogUtils.writeLog(
                                "Exception",
                                mapOf(
                                    "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            // 登录成功后的宽限期内：只有携带当前token的请求返回401，才使token失效
                            val requestToken = exception.response()?.raw()
                                ?.request?.header("Authorization")
                                ?.removePrefix("Bearer ")
                            // A null header value counts as different from a non-null current
                            // token, so such a request leaves the token intact.
                            if (requestToken != TokenManager.getCurrentToken()) {
                                LogUtils.writeLog(
                                    "Exception",
                                    mapOf(
                                        "msg" to "宽限期内收到旧请求的401，已忽略",
                                        "stackTrack" to stackTrace
                                    )
                                )
                            } else {
                                // Here the rejected token is the current one, so it is invalidated
                                // even inside the grace period.
                                TokenManager.invalidateToken()
                            }
                        }
                    }
                    // 普通情况，标记失效
                    else -> {
                        TokenManager.invalidateToken()
                    }
                }
            }

            // 请求id (x-tid)
            xid = exception.response()?.headers()?.get("x-tid")
            // 读取服务器返回的错误内容
            httpMsg = exception.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // 最多读取前8KB数据
                val maxBytes = 8192L // 8KB
                // If contentLength is 0, nothing is read and httpMsg is empty. If it is -1, up to
                // 8192 bytes are read, and any larger value is capped at 8192.
                val contentLength = exception.response()?.errorBody()?.contentLength() ?: 0L
                // 长度未知（-1）时按上限读取
                val bytesToRead = if (contentLength < 0) maxBytes else minOf(maxBytes, contentLength)
                source.read(buffer, bytesToRead)
                // 按UTF-8读取字符串
                buffer.readUtf8()
            }
        }
        // 异常处理流程
        val apiException = ApiException.from(exception)
        // The Any type parameter matches the BaseModel<Any> that the whole expression is cast to.
        val apiExceptionResponse = apiException.toResponse<Any>()
        // 统一的异常捕获流程
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to exception::class.java.simpleName,
                "e.code" to if (exception is HttpException) exception.code() else "",
                "code" to apiExceptionResponse.code,
                "msg" to apiExceptionResponse.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (exception.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )

        // The logged apiExceptionResponse is also the value the caller receives for this failure.
        apiExceptionResponse
    } as BaseModel<Any>
