/*
 * Calls queryThirdPartyPlatforms for one country and turns every failure except cancellation into
 * a BaseModel<DeliveryPlatformListModel> instead of throwing. A reply with a nonzero code is
 * returned as is and logged as phase 2. A missing network is logged as phase 0 and then thrown, so
 * it reaches the same catch block. There, a 401 may invalidate the token through TokenManager, the
 * x-tid header and up to 8192 bytes of the error body are collected, and ApiException builds the
 * response that is logged as phase 1 and returned.
 */
package com.fensaren.data.shop.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.shop.model.DeliveryPlatformListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * 获取第三方平台
 */
internal suspend fun ShopRepository.deliveryPlatformListErrorHandler(stackTrace: String, country: String) =
    try {
        // Connectivity is checked first, so an offline device never calls shopApi; whichever
        // branch runs gives the value of the whole try.
        if (NetworkUtils.isConnected()) {
            shopApi.queryThirdPartyPlatforms(
                params = mapOf(
                    "country" to country
                )
            ).also {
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
            // This is thrown inside the try, so the catch below turns it into an error response
            // like any other failure.
            throw UnknownHostException("Network disconnect")
        }
    } catch (exception: Throwable) {
        // Cancellation is rethrown so the coroutine stops rather than being turned into an error
        // model.
        if (exception is CancellationException) throw exception
        var xid: String? = null

        var httpMsg: String? = null

        if (exception is HttpException) {
            // 处理 401 异常
            if (exception.code() == 401) {
                // A 401 invalidates the token unless it arrives during the recent-refresh window
                // and looks stale: either a refresh is still requested, or the request's Bearer
                // token differs from the current one.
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
                            // Example: a request sent with token A that fails after the current
                            // token became B is ignored. A request with no Authorization header
                            // gives null and is also ignored, unless the current token is null as
                            // well.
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
                // Example: a length of 20000 reads 8192 bytes, a length of 300 reads 300, and an
                // unknown length of -1 reads 8192. A single read call may return fewer bytes, so
                // httpMsg can be only a prefix of the body.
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
        // This one response object is both logged and returned, so the caller's code and msg come
        // from the ApiException mapping.
        val apiExceptionResponse = apiException.toResponse<DeliveryPlatformListModel>()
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

        apiExceptionResponse
    } as BaseModel<DeliveryPlatformListModel>
