/*
 * Runs a suspending API call and turns any failure into a BaseModel response instead of an
 * exception. Logging happens in phases: 0 when the device is offline, 1 for a caught error, and 2
 * for a normally returned response whose code is not 0. An HTTP 401 may also invalidate the stored
 * token through TokenManager. Coroutine cancellation passes through, and the typed overload
 * captures the caller's stack before delegating.
 */
package com.fensaren.project_common.net

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import retrofit2.Response
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun apiErrorHandler(
    stackTrace: String,
    call: suspend CoroutineScope.() -> BaseModel<Any?>
) = coroutineScope {
    try {
        // The offline check throws into this function's own catch, so call never runs and the
        // result is whatever ApiException builds for UnknownHostException.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                force = true
            )
            throw UnknownHostException("Network disconnect")
        }
        call()
    } catch (e: Throwable) {
        // Rethrowing keeps cancellation working; turning it into a response would let a cancelled
        // coroutine carry on.
        if (e is CancellationException) throw e
        // 捕获服务端返回的信息
        val (xid, httpMsg) = if (e is HttpException) {
            if (e.code() == 401) {
                // A 401 invalidates the token unless a refresh happened recently and either a PIN
                // login is in progress or the request carried a token other than the current one;
                // those cases are only logged.
                val tokenManager = TokenManager
                if (tokenManager.isRecentlyRefreshed()) {
                    if (tokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        // If the response or header is absent, requestToken is null and is treated
                        // as an old request unless the current token is also null.
                        val requestToken = e.response()?.raw()?.request
                            ?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        // 请求的token和当前token对比
                        if (requestToken != tokenManager.getCurrentToken()) {
                            LogUtils.writeLog(
                                "Exception",
                                mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            tokenManager.invalidateToken()
                        }
                    }
                } else {
                    tokenManager.invalidateToken()
                }
            }
            val xid = e.response()?.headers()?.get("x-tid")
            val httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // At most 8192 bytes are read: an unknown length (-1) reads up to 8192, a 100-byte
                // body up to 100, and a 0 or absent length gives an empty string; use closes the
                // source.
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // contentLength 为 -1 表示长度未知
                source.read(buffer, if (contentLength < 0) 8192L else minOf(8192L, contentLength)) // 最多读取 8KB 数据
                buffer.readUtf8()
            }
            xid to httpMsg
        } else {
            null to null
        }
        val apiException = ApiException.from(e)
        val responseInfo = apiException.toResponse<Any?>()
        val cause = if (e.cause != null) {
            e.cause?.javaClass?.simpleName
        } else {
            null
        }

        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to responseInfo.code,
                "msg" to responseInfo.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (cause ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        // The labelled return exits the coroutineScope lambda, so the .also block runs only for
        // responses call returned, and errors are not logged again in phase 2.
        return@coroutineScope responseInfo
    } .also { // 处理服务器返回信息
        if (it.code != 0) {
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
}

/**
 * The same handling for a typed call, with the caller's stack taken here.
 */
@Suppress("UNCHECKED_CAST")
suspend fun <T> apiErrorHandler(call: suspend CoroutineScope.() -> BaseModel<T>): BaseModel<T> =
    apiErrorHandler(LogUtils.callStack()) { call() as BaseModel<Any?> } as BaseModel<T>
