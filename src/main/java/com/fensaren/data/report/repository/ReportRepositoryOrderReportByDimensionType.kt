/*
 * Requests the order report by dimension type and, when the network is down or the call throws,
 * hands back an error BaseModel from ApiException instead of propagating the failure, unless it is
 * a cancellation. Failures go to the "apiError" log tagged phase 0 (offline), 1 (thrown) or 2
 * (reply with non-zero code). A 401 is checked against TokenManager's refresh state and the
 * request's own token before the current token is invalidated.
 */
package com.fensaren.data.report.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.report.model.OrderReportByDimensionTypeModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

suspend fun ReportRepository.getOrderReportByDimensionType(params: Map<String, Any?>): BaseModel<OrderReportByDimensionTypeModel> {
    // Taken before the first suspension so logs point to the code that called this function.
    val __stackTrace = Throwable().stackTraceToString()

    return try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to __stackTrace), force = true)
            // Sent to the catch so an offline device also gets an error BaseModel.
            throw UnknownHostException("Network disconnect")
        }
        reportApi.getOrderReportByDimensionType(params)
    } catch (e: Throwable) {
        // Cancellation must keep propagating, so it skips the error conversion and logging.
        if (e is CancellationException) throw e
        val httpE = e as? HttpException
        if (httpE?.code() == 401) {
            // A 401 from a request sent with an outdated token is ignored instead of invalidating the current one
            if (TokenManager.isRecentlyRefreshed()) {
                if (TokenManager.isRefreshRequested()) {
                    LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to __stackTrace))
                } else {
                    // The token this request sent, without its "Bearer " prefix; if it differs
                    // from the current one, the 401 belongs to a token already replaced and is
                    // ignored.
                    val req401Token = httpE?.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    if (req401Token != TokenManager.getCurrentToken()) {
                        LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to __stackTrace))
                    } else {
                        TokenManager.invalidateToken()
                    }
                }
            } else {
                TokenManager.invalidateToken()
            }
        }
        // A transaction id from the response; when absent, the log falls back to TidInterceptor's
        // last id.
        val tid = httpE?.response()?.headers()?.get("x-tid")
        val httpMsg = httpE?.response()?.errorBody()?.source()?.use { source ->
            val buffer = okio.Buffer()
            // The read is capped at 8192 bytes; with a contentLength of -1 the takeIf gives null
            // and 8192 is used.
            source.read(buffer, minOf(8192L, httpE.response()?.errorBody()?.contentLength()?.takeIf { it >= 0 } ?: 8192L))
            buffer.readUtf8()
        }
        val apiException = ApiException.from(e)
        val errorRsp = apiException.toResponse<OrderReportByDimensionTypeModel>()
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (httpE?.code() ?: ""),
                "code" to errorRsp.code,
                "msg" to errorRsp.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (tid ?: TidInterceptor.getLastTid()),
                "stackTrace" to __stackTrace,
            ),
            force = true
        )
        // Returns from the whole function, bypassing the phase 2 check below.
        return errorRsp
    }.apply {
        // Phase 2 logs replies that arrived but carry a non-zero code.
        if (code != 0) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to code,
                    "msg" to msg,
                    "reason" to reason,
                    "data" to data,
                    "xid" to (xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to __stackTrace,
                ),
                force = true
            )
        }
    }
}
