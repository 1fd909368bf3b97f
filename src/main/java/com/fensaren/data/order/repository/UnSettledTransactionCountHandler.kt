/*
 * Counts unsettled transactions for a shop between startTime and endTime, which go to the API
 * unchecked, and turns every outcome except coroutine cancellation into a BaseModel. A failed
 * call, including the offline case, is mapped by ApiException, logged as phase 1 and returned at
 * once from the catch. A reply that arrives with a nonzero code is logged as phase 2 in the also
 * block. The 401 branch uses TokenManager's state to decide whether the stored token is
 * invalidated.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.order.model.UnclosedCountModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun OrderRepository.getUnSettledTransactionCountHandler(stackTrace: String, shopId: String, startTime: Long, endTime: Long): BaseModel<UnclosedCountModel> {
    return try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog("apiError", mapOf<String, Any?>("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true)
            throw UnknownHostException("Network disconnect")
        }
        orderApi.countUnsettledTransactions(mapOf("shop_id" to shopId, "start_time" to startTime, "end_time" to endTime))
    } catch (e: Throwable) {
        // Cancellation must propagate, so it is the one failure not converted into a model.
        if (e is CancellationException) throw e
        val (xid, responseBodyString) = if (e is HttpException) {
            if (e.code() == 401) {
                // Outside the refresh grace period, any 401 invalidates the token. Inside it, the
                // token is kept when a refresh is requested or when the failing request carried a
                // token other than the current one.
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            "Exception", mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        // A 401 for a request sent with an outdated token is ignored
                        val simpleRequestCurrentToken =
                            e.response()?.raw()
                                ?.request?.header("Authorization")?.removePrefix("Bearer ")
                        if (simpleRequestCurrentToken != TokenManager.getCurrentToken()) {
                            LogUtils.writeLog(
                                "Exception", mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    TokenManager.invalidateToken()
                }
            }
            val xid = e.response()?.headers()?.get("x-tid")
            // use closes the error body source once the text is read.
            val responseBodyString = e.response()?.errorBody()?.source()?.use {
                val buffer = Buffer()
                val maxResponseSize = 8 * 1024L
                val max = e.response()?.errorBody()?.contentLength() ?: 0L
                // contentLength is -1 when unknown, which reads up to 8192 bytes, while a 500-byte
                // body reads up to 500. read may return fewer bytes, so the logged body can be
                // partial.
                it.read(buffer, if (max < 0) maxResponseSize else minOf(maxResponseSize, max))
                buffer.readUtf8()
            }
            xid to responseBodyString
        } else {
            null to null
        }
        val exception = ApiException.from(e)
        val baseModel = exception.toResponse<UnclosedCountModel>()
        val causeType = e.cause?.javaClass?.simpleName
        val logMap = mapOf<String, Any?>(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to if (e is HttpException) e.code() else "",
            "code" to baseModel.code,
            "msg" to baseModel.msg,
            "httpMsg" to responseBodyString,
            "type" to exception.type.name,
            "cause" to (causeType ?: "null"),
            "xid" to (xid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
        )
        LogUtils.writeLog("apiError", logMap, force = true)
        // A non-local return, so error models built here skip the phase 2 logging below.
        return baseModel
    }.also {
        if (it.code != 0) {
            val xid = it.xid
            LogUtils.writeLog("apiError", mapOf<String, Any?>("phase" to 2, "code" to it.code, "msg" to it.msg, "reason" to it.reason, "data" to it.data, "xid" to (xid ?: TidInterceptor.getLastTid()), "stackTrace" to stackTrace), force = true)
        }
    }
}
