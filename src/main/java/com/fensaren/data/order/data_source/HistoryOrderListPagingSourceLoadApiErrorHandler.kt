/*
 * Fetches one page of order history for HistoryOrderListPagingSource, using its repository and the
 * params map that load fills in, and returns a BaseModel in every case except coroutine
 * cancellation. No network, a nonzero business code and thrown errors are each force-logged as
 * phase 0, 2 and 1. Thrown errors pass through 401 token handling and a bounded error-body read,
 * then ApiException builds the error model whose code load then checks.
 */
package com.fensaren.data.order.data_source

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.order.model.OrderModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun HistoryOrderListPagingSource.apiErrorHandler(stackTrace: String): BaseModel<OrderModel> {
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
            // Caught just below and converted into an error model, so load never sees this
            // exception.
            throw UnknownHostException("Network disconnect")
        }

        // params already holds page_num, page_size and, if a user is present, shop_id, all written
        // by load.
        val response = repository.getOrderHistory(params)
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
        // Rethrown so cancellation of the paging load propagates instead of becoming an error
        // page.
        if (e is CancellationException) throw e
        var xTid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                val isRefreshed = TokenManager.isRecentlyRefreshed()
                // With a recent refresh, a 401 is ignored if a refresh is requested or if the
                // request's bearer token differs from the current one, marking it stale; a 401 for
                // the current token, or any 401 without a recent refresh, invalidates the token.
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
                // Reads at most 8192 bytes, defaulting to 8192 when contentLength is negative
                // (unknown); a 500-byte body reads up to 500 bytes.
                val size = e.response()?.errorBody()?.contentLength()?.takeIf { it >= 0 } ?: 8192L
                it.read(buffer, minOf(8192, size))
                buffer.readUtf8()
            }
        }

        // Also maps the disconnect exception thrown above.
        var apiException = ApiException.from(e)
        val data = apiException.toResponse<OrderModel>()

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
