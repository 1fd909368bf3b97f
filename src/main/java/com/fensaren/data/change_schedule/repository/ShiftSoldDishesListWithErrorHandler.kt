/*
 * Fetches the list of sold dishes for a shift and, like shiftSettlementSettleWithErrorHandler,
 * never throws except on cancellation. Instead it returns a BaseModel wrapping a BaseListModel of
 * ProductSkuModel. A disconnected network or any exception from api.listSoldDishes is turned into
 * an error model through ApiException. 401s may invalidate the session token through TokenManager.
 * Failures and nonzero response codes are written to the apiError log with a phase number and the
 * caller's stackTrace.
 */
package com.fensaren.data.change_schedule.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.change_schedule.model.ProductSkuModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun ChangeScheduleRepository.shiftSettlementSoldDishesListWithErrorHandler(stackTrace: String, params: Map<String, Any?>): BaseModel<BaseListModel<ProductSkuModel>> {
    var httpMsg: String? = null
    var xid: String? = null
    val model = try {
        // The offline check runs before the request, so no call is attempted without a connection.
        // The thrown UnknownHostException is caught just below and becomes a phase 1 error model.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog("apiError", hashMapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true)
            throw UnknownHostException("Network disconnect")
        }
        api.listSoldDishes(params as Map<String, Any>)
    } catch (e: Throwable) {
        // CancellationException must propagate so structured concurrency can cancel the caller; it
        // skips all logging.
        if (e is CancellationException) throw e
        // A 401 that arrives during a PIN login or the grace period may belong to a request sent with an old token
        if (e is HttpException && e.code() == 401) {
            // A 401 shortly after a token refresh may come from a request sent with the previous
            // token. It leads to invalidation only when that request's token equals
            // TokenManager.getCurrentToken() and no refresh is pending.
            if (TokenManager.isRecentlyRefreshed()) {
                if (TokenManager.isRefreshRequested()) {
                    LogUtils.writeLog("Exception", hashMapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                } else {
                    // The Authorization header of the original request is read with its "Bearer "
                    // prefix removed. A null header also counts as a mismatch and is ignored.
                    val token = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    if (token != TokenManager.getCurrentToken()) {
                        LogUtils.writeLog("Exception", hashMapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    } else {
                        TokenManager.invalidateToken()
                    }
                }
            } else {
                TokenManager.invalidateToken()
            }
        }
        xid = if (e is HttpException) e.response()?.headers()?.get("x-tid") else null
        // The error body is read once, capped at 8192 bytes. With contentLength 5000 it reads 5000
        // bytes; with -1 (unknown) it reads up to 8192.
        httpMsg = if (e is HttpException) e.response()?.errorBody()?.source()?.use {
            Buffer().let { buffer ->
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // contentLength is -1 when the body length is unknown
                it.read(buffer, if (contentLength < 0) 8*1024.toLong() else kotlin.math.min(8*1024.toLong(), contentLength))
                buffer.readUtf8()
            }
        } else null
        // ApiException.from classifies the throwable, and its type name goes into the log
        // alongside the HTTP code.
        val ae = ApiException.from(e)
        val model = ae.toResponse<BaseListModel<ProductSkuModel>>()
        LogUtils.writeLog("apiError", hashMapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to (if (e is HttpException) e.code() else ""),
            "code" to model.code,
            "msg" to model.msg,
            "httpMsg" to httpMsg,
            "type" to ae.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace), force = true)
        return model
    }
    // A successful HTTP call can still carry a nonzero code. That case is logged with reason and
    // data, and the model is returned unchanged.
    if (model.code != 0) {
        xid = model.xid
        LogUtils.writeLog("apiError", hashMapOf("phase" to 2, "code" to model.code, "msg" to model.msg, "reason" to model.reason, "data" to model.data, "xid" to (xid ?: TidInterceptor.getLastTid()), "stackTrace" to stackTrace), force = true)
    }
    return model
}
