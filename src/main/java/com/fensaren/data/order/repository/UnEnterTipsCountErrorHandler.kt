/*
 * Requests the count of un-entered tips for a shop between startTime and endTime and returns a
 * BaseModel in every outcome except cancellation. Control runs through an offline check and the
 * API call, then takes one of two paths. The catch path may invalidate TokenManager's token on a
 * 401, extracts the trace id and a capped error body, and returns a model derived from
 * ApiException. The success path logs a nonzero business code. Each failure is written to the
 * apiError log with a phase number: 0 for offline, 1 for an exception, 2 for a business error.
 */
package com.fensaren.data.order.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.order.model.UnclosedCountModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

/**
 * 调用 countUnEnterTips 接口；网络断开、请求异常或业务错误码非 0 时记录 apiError 日志。
 */
suspend fun fetchUnEnterTipsCount(
    stackTrace: String,
    repository: OrderRepository,
    shopId: String,
    startTime: Long,
    endTime: Long
): BaseModel<UnclosedCountModel> {
    val model: BaseModel<UnclosedCountModel>
    try {
        if (!NetworkUtils.isConnected()) {
            val errorModel = mapOf(
                "phase" to 0,
                "msg" to "Network disconnect",
                "stackTrace" to stackTrace
            )
            LogUtils.writeLog("apiError", errorModel, force = true)
            throw UnknownHostException("Network disconnect")
        }
        // The map keys are the request's parameter names, and the times are passed as Long values
        // unchanged.
        model = repository.orderApi.countUnEnterTips(
            mapOf(
                "shop_id" to shopId,
                "start_time" to startTime,
                "end_time" to endTime
            )
        )
    } catch (e: Throwable) {
        // Cancellation must escape the catch-all; otherwise a cancelled coroutine would return an
        // error model and keep running.
        if (e is CancellationException) throw e
        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                        )
                    } else {
                        // The Authorization header of the failed request is compared with the
                        // current token; a mismatch means the 401 belongs to a request sent with
                        // an older token.
                        val bearerToken = e.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        if (bearerToken != TokenManager.getCurrentToken()) {
                            LogUtils.writeLog(
                                "Exception",
                                mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                            )
                        } else {
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    TokenManager.invalidateToken()
                }
            }

            // The trace id comes from the response header; when it is absent, the log falls back
            // to TidInterceptor's last tid.
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val maxSize = 8192L
                val buffer = Buffer()
                val bodyLength = e.response()?.errorBody()?.contentLength()?.takeIf { it >= 0 } ?: maxSize
                val toRead = minOf(maxSize, bodyLength)
                // read may return fewer bytes than requested; only what it delivers is decoded as
                // UTF-8.
                source.read(buffer, toRead)
                buffer.readUtf8()
            }
        }
        val apiEx = ApiException.from(e)
        val errorModel = apiEx.toResponse<UnclosedCountModel>()
        val data = mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to (if (e is HttpException) e.code() else ""),
            "code" to errorModel.code,
            "msg" to errorModel.msg,
            "httpMsg" to httpMsg,
            "type" to apiEx.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
        )
        LogUtils.writeLog("apiError", data, force = true)
        return errorModel
    }
    // Reached only when the call returned without throwing; code 0 means success and is not
    // logged.
    if (model.code != 0) {
        val data = mapOf(
            "phase" to 2,
            "code" to model.code,
            "msg" to model.msg,
            "reason" to model.reason,
            "data" to model.data,
            "xid" to (model.xid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
        )
        LogUtils.writeLog("apiError", data, force = true)
    }
    return model
}
