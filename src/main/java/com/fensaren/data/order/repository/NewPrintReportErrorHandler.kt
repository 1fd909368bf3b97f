/*
 * Runs the print-delivery-order call through one wrapper so that a missing network, an HTTP error
 * or any other throwable comes back as an error BaseModel, while a call that returns normally is
 * passed on as is. Each problem is logged with a "phase" number and the caller's stackTrace: 0 for
 * no network, 1 for a thrown failure and 2 for a response whose code is not 0. On a 401,
 * TokenManager state decides whether the current token is invalidated.
 */
package com.fensaren.data.order.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

/**
 * 打印配送单请求的异常处理
 *
 * 检查网络、执行请求并记录错误日志，返回统一的响应结果
 *
 * @param stackTrace 调用栈信息，用于日志记录和错误追踪
 * @param repository 提供打印接口的仓库
 * @param params 请求参数
 * @return BaseModel<Any> 统一的响应模型，包含请求结果或错误信息
 */
suspend fun printDeliveryOrderErrorHandler(
    stackTrace: String,
    repository: CloudPrinterRepository,
    params: Map<String, Any>,
): BaseModel<Any> {
    // The network check sits inside runCatching so its UnknownHostException takes the same failure
    // path as a real request error and is also logged in phase 1.
    val model = runCatching {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog("apiError", mapOf(
                "phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace
            ), force = true)
            throw UnknownHostException("Network disconnect")
        }

        repository.cloudPrinterApi.printDeliveryOrder(params)
    }.getOrElse { e ->
        if (e is CancellationException) throw e
        var httpMsg: String? = null
        var xid: String? = null
        if (e is HttpException) {
            // A 401 invalidates the token in two cases: no refresh happened recently, or the
            // request carried the token that is current now. A 401 that arrives while a refresh is
            // requested, or that was sent with another token, is only logged.
            if (e.code() == 401) {
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog("Exception", mapOf(
                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace,
                        ))
                        // 这是旧请求的401，登录正在进行，忽略
                    } else {
                        // 宽限期内，判断是哪个token的旧请求
                        val requestToken = e.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")

                        val currentToken = TokenManager.getCurrentToken()
                        if (requestToken != currentToken) {
                            LogUtils.writeLog("Exception", mapOf(
                                "msg" to "宽限期内收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace,
                            ))
                        } else {
                            // token匹配但已经在宽限期
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    TokenManager.invalidateToken()
                }
            }
            xid = e.response()?.headers()?.get("x-tid")
            // At most 8192 bytes of the error body are read for the log. An unknown length (-1)
            // asks for 8192 bytes, a 20000-byte body also asks for 8192, and a 300-byte body asks
            // for 300. use closes the source afterwards.
            httpMsg = e.response()?.errorBody()?.source()
                ?.use { source ->
                    val buffer = Buffer()
                    // 只读取前 8KB 避免大响应体
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    source.read(
                        buffer,
                        if (contentLength < 0) 8192L else minOf(8192L, contentLength)
                    )
                    buffer.readUtf8()
                }
        }
        // 处理 API 异常
        val apiException = ApiException.from(e)
        val errorResponse = apiException.toResponse<Any>()
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        // getOrElse is inline, so this return leaves printDeliveryOrderErrorHandler itself; the
        // phase 2 check below only runs for responses that came back without throwing.
        return errorResponse
    }

    // 手动检查 code != 0 的情况
    if (model.code != 0) {
        // A response with a code other than 0 is returned to the caller unchanged and only logged
        // here. The log prefers the model's own xid over the last tid recorded by TidInterceptor.
        LogUtils.writeLog("apiError", mapOf(
            "phase" to 2,
            "code" to model.code,
            "msg" to model.msg,
            "reason" to model.reason,
            "data" to model.data,
            "xid" to (model.xid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
        ), force = true)
    }

    return model
}
