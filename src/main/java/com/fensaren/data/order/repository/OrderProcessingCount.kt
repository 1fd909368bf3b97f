/*
 * Asks orderApi for the count of orders still being processed, passing the caller's params map
 * through untouched, and returns a BaseModel in every case except cancellation. Connectivity is
 * checked before the call. Afterwards a non-zero code is logged but returned unchanged, and any
 * throwable is converted by ApiException into a BaseModel of the same type. Logging uses the
 * "apiError" key with phase 0 for offline, phase 2 for server-reported and phase 1 for thrown
 * failures, and 401 responses are routed through TokenManager.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.order.model.OngoingOrderCountModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun OrderRepository.getOrderProcessingCount(stackTrace:String,params: Map<String, Any>): BaseModel<OngoingOrderCountModel> {
    try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog("apiError", mapOf("phase" to 0,"msg" to "Network disconnect","stackTrace" to stackTrace), force = true)
            // Thrown on purpose so the catch block logs it again as phase 1 and builds the
            // response through ApiException, the same way as a real network failure.
            throw UnknownHostException("Network disconnect")
        }
        val res = orderApi.countProcessingOrders(params)
        if (res.code!=0){
            LogUtils.writeLog("apiError", mapOf("phase" to 2,"code" to res.code,"msg" to res.msg, "reason" to res.reason, "data" to res.data, "xid" to (res.xid ?: TidInterceptor.getLastTid()),"stackTrace" to stackTrace), force = true)
        }
        return res
    } catch (e: Throwable) {
        // Cancellation must propagate to the coroutine; every other throwable becomes a returned
        // model.
        if (e is CancellationException) throw e
        var xid: String? = null
        var httpMsg:String ?=null
        when (e) {
            is HttpException -> {
                if (e.code() == 401) {
                    // 401s are filtered only inside the recent-refresh window; outside it, any 401
                    // invalidates the token at once.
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
                            // The token is cleared only when the rejected request carried the same
                            // token, so a 401 answering an older token does not invalidate the one
                            // now in use.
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
                // When the x-tid header is missing, the log below falls back to TidInterceptor's
                // last tid.
                xid = e.response()?.headers()?.get("x-tid")
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // For example, a contentLength of 50 gives a peek of 50, while -1 (unknown) or
                    // 9000 gives 8192.
                    val peek = if (contentLength < 0L) 8192L else minOf(8192L, contentLength)
                    source.read(buffer, peek)
                    httpMsg = buffer.readUtf8()
                }
            }
        }
        val apiException = ApiException.from(e)
        var res =apiException.toResponse<OngoingOrderCountModel> ()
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
