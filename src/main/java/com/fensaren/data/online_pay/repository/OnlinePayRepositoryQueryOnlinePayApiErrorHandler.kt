/*
 * Calls the online-pay query API and returns a BaseModel in every case except coroutine
 * cancellation, which is rethrown. No network, a nonzero business code and thrown errors are each
 * force-logged, tagged phase 0, 2 and 1 respectively. Thrown errors also go through 401 token
 * handling and a bounded error-body read before ApiException turns them into the returned error
 * model.
 */
package com.fensaren.data.online_pay.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.online_pay.model.QueryOnlinePayModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun OnlinePayRepository.queryOnlinePayWithErrorHandler(stackTrace: String, params: Map<String, Any>): BaseModel<QueryOnlinePayModel> {
    try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mutableMapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace,
                ),
                force = true
            )
            // Thrown inside the try, so the catch converts it into an error model rather than
            // letting it escape.
            throw UnknownHostException("Network disconnect")
        }

        val response = onlinePayApi.queryOnlinePay(params)
        // A nonzero code is only logged; the response is still returned unchanged.
        if(response.code != 0) {
            // 上报业务异常
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to response.code,
                    "msg" to response.msg,
                    "reason" to response.reason,
                    "data" to response.data,
                    "xid" to (response.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace,
                ),
                force = true
            )
        }
        return response
    } catch (e: Throwable) {
        // Rethrown so cancellation keeps propagating instead of becoming an error response.
        if (e is CancellationException) throw e
        var xTid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                val isRefreshed = TokenManager.isRecentlyRefreshed()
                // After a recent refresh, a 401 is ignored when a refresh is requested, or when
                // the request carried a bearer token other than the current one; only a 401 for
                // the current token, or any 401 with no recent refresh, clears the token.
                if (isRefreshed) {
                    val isExpErr = TokenManager.isRefreshRequested()

                    if (isExpErr) {
                        // 在登录接口时，忽略401错误
                        LogUtils.writeLog("Exception", mutableMapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    } else {

                        val curToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        val topToken = TokenManager.getCurrentToken()

                        if(curToken != topToken) {
                            LogUtils.writeLog("Exception", mutableMapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                        } else {
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    TokenManager.invalidateToken() // token已过期，所有401错误都清除
                }
            }
            xTid = e.response()?.headers()?.get("x-tid")
            httpMsg = e.response()?.errorBody()?.source()?.use {
                val buffer = Buffer()
                // Caps the read at 8192 bytes, using 8192 when the length is unknown (negative): a
                // 300-byte body reads at most 300 bytes, and a 20000-byte body reads only its
                // first 8192.
                val size = e.response()?.errorBody()?.contentLength()?.takeIf { it >= 0 } ?: 8192L
                it.read(buffer, minOf(8192, size))
                buffer.readUtf8()
            }
        }

        // Also maps the disconnect UnknownHostException thrown above; toResponse builds the model
        // returned below.
        var apiException = ApiException.from(e)
        val data = apiException.toResponse<QueryOnlinePayModel>()

        // 上报异常
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to if(e is HttpException) e.code() else "",
                "code" to data.code,
                "msg" to data.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.let { it::class.java.simpleName } ?: "null"),
                "xid" to (xTid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace,
            ),
            force = true
        )
        return data
    }
}
