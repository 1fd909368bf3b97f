/*
 * Fetches version-4 order detail for one order and shop through orderApi and always returns a
 * BaseModel, so callers check its code instead of catching exceptions. Every outcome except
 * coroutine cancellation is logged under "apiError" with the caller's stackTrace. Phase 0 means
 * the device was offline, phase 2 means the server answered with a non-zero code, and phase 1
 * means a throwable was turned into a response through ApiException. An HTTP 401 also goes through
 * TokenManager, which decides whether the current token is invalidated.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.order.model.detail_v4.OrderDetailV4
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * stackTrace is never inspected; it is only copied into each log entry so a failure can be traced
 * back to its caller.
 */
suspend fun OrderRepository.getOrderDetailByOrderIdV4(stackTrace:String,orderId: String, shopId: String
): BaseModel<OrderDetailV4> {
    try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog("apiError", mapOf("phase" to 0,"msg" to "Network disconnect","stackTrace" to stackTrace), force = true)
            // This UnknownHostException goes through the catch below, so it is logged as phase 1 and
            // mapped like a real HTTP failure.
            throw UnknownHostException("Network disconnect")
        }
        val res = orderApi.getOrderDetailV4(orderId,shopId)
        // A non-zero code is only logged, and res is still returned unchanged; xid comes from the
        // server or, when that is null, from the last tid TidInterceptor recorded.
        if (res.code!=0){
            LogUtils.writeLog("apiError", mapOf("phase" to 2,"code" to res.code,"msg" to res.msg, "reason" to res.reason, "data" to res.data, "xid" to (res.xid ?: TidInterceptor.getLastTid()),"stackTrace" to stackTrace), force = true)
        }
        return res
    } catch (e: Throwable) {
        // Rethrowing keeps coroutine cancellation working; without it a cancelled call would be
        // swallowed and returned as an error model.
        if (e is CancellationException) throw e
        var xid: String? = null
        var httpMsg:String ?=null
        when (e) {
            is HttpException -> {
                if (e.code() == 401) {
                    if (TokenManager.isRecentlyRefreshed()) {
                        // token 刚刷新后收到 401
                        if (TokenManager.isRefreshRequested()) {
                            // PIN 登录进行中，忽略旧请求的 401
                            LogUtils.writeLog("Exception",
                                mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                            )
                        } else {
                            // 请求里的 token 和当前 token 不一样则忽略
                            val responseToken = e.response()
                                ?.raw()
                                ?.request
                                ?.header("Authorization")
                                ?.removePrefix("Bearer ")
                            // A request sent without an Authorization header gives a null
                            // responseToken, which differs from any non-null current token, so
                            // that 401 is ignored as well.
                            if (responseToken != TokenManager.getCurrentToken()) {
                                LogUtils.writeLog("Exception",
                                    mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                                )
                            } else {
                                // 当前 token 失效，需要登录
                                TokenManager.invalidateToken()
                            }
                        }
                    } else {
                        // 收到 401，需要登录
                        TokenManager.invalidateToken()
                    }
                }
                xid = e.response()?.headers()?.get("x-tid")
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // A single read takes at most 8192 bytes. A length of 300 reads 300, while
                    // 20000 or an unknown length of -1 reads 8192, and 0 leaves httpMsg empty.
                    val peek = if (contentLength < 0L) 8192L else minOf(8192L, contentLength)
                    source.read(buffer, peek)
                    httpMsg = buffer.readUtf8()
                }
            }
        }
        // Any throwable, HTTP or not, is converted here, and the resulting res is returned rather
        // than rethrown.
        val apiException = ApiException.from(e)
        var res =apiException.toResponse<OrderDetailV4>()
        LogUtils.writeLog("apiError", mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to if (e is HttpException) e.code() else "",
            "code" to res.code,
            "msg" to res.msg,
            "httpMsg" to httpMsg,
            "type" to apiException.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: TidInterceptor.getLastTid()), // 获取xid，没取到就取最近的
            "stackTrace" to stackTrace
        ), force = true)

        return res
    }

}
