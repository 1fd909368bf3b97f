/*
 * Builds a dictionary query for entries whose business_code equals "OrderPin" and whose dict_code
 * equals operationValues, sends it through checkoutApi.queryDict and returns the
 * BaseModel<DictQueryModel>. Failures other than cancellation are converted with ApiException.from
 * and toResponse and returned instead of thrown. "apiError" events are uploaded by phase: 0 when
 * offline, 1 on a thrown error and 2 on a nonzero reply code. A 401 may invalidate the
 * TokenManager token, depending on the refresh grace period and the token the request carried.
 */
package com.fensaren.data.checkout.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.checkout.model.DictQueryModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun CheckoutRepository.getRecommendedListApiError(
    stackTrace: String,
    operationValues: String
): BaseModel<DictQueryModel> {
    val response = try {
        // When NetworkUtils.isConnected() returns false, the phase 0 event is uploaded and the throw below
        // goes straight to the catch, so the query is never sent.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError", mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                force = true
            )
            throw UnknownHostException("Network disconnect")
        }
        // Each filter is an "eq" string match on one value, and both sit under "where", so only
        // entries matching both codes are asked for. skip 0 and limit 20 request the first page of
        // at most 20 entries.
        val body = mapOf(
            "where" to mapOf(
                "business_code" to mapOf(
                    "operation" to listOf(
                        mapOf(
                            "value_type" to "string",
                            "opt" to "eq",
                            "values" to listOf("OrderPin")
                        )
                    )
                ),
                "dict_code" to mapOf(
                    "operation" to listOf(
                        mapOf(
                            "value_type" to "string",
                            "opt" to "eq",
                            "values" to listOf(operationValues)
                        )
                    )
                ),
            ),
            "skip" to 0,
            "limit" to 20
        )
        // A thrown error here, or the UnknownHostException above, lands in the catch; a reply that
        // arrives normally goes on to the code check below.
        checkoutApi.queryDict(body)
    } catch (e: Throwable) {
        // Rethrowing keeps coroutine cancellation from being reported as a failed query and
        // converted into an error model.
        if (e is CancellationException) throw e
        var httpCode = 0
        var xid: String? = null
        var errorMsg: String? = null
        if (e is HttpException) {
            httpCode = e.code()
            // With no recent refresh, a 401 invalidates the token straight away. Inside the grace
            // period, a pending refresh request or a mismatched token means the 401 only writes an
            // "Exception" log.
            if (httpCode == 401) {
                // 刷新宽限期内的401可能来自旧请求，需要先判断
                if (TokenManager
                        .isRecentlyRefreshed()
                ) {
                    if (TokenManager
                            .isRefreshRequested()
                    ) {
                        // PIN登录进行中，忽略旧请求的401
                        LogUtils.writeLog(
                            "Exception",
                            mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        // 判断请求实际token是否跟当前token相同
                        val newToken =
                            e.response()?.raw()?.request?.header("Authorization")
                                ?.removePrefix("Bearer ")
                        // For example, a query sent with token A that fails after the current
                        // token became B is only logged. A missing Authorization header gives
                        // null, which differs from any non-null current token.
                        if (newToken != TokenManager.getCurrentToken()) {
                            LogUtils.writeLog(
                                "Exception",
                                mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            TokenManager
                                .invalidateToken()
                        }
                    }
                } else {
                    TokenManager
                        .invalidateToken()
                }
            }
            // The x-tid header of the error response is preferred for the phase 1 log;
            // TidInterceptor.getLastTid() fills in when it is missing.
            xid = e.response()?.headers()?.get("x-tid")
            errorMsg = e.response()?.errorBody()?.let { body ->
                body.source().use { source ->
                    val buffer = Buffer()
                    // One read capped at 8192 bytes: a 500-byte body asks for 500, while an
                    // unknown length (-1) asks for 8192. use closes the source even if reading
                    // throws.
                    source.read(
                        buffer,
                        minOf(8192, body.contentLength().takeIf { it >= 0 } ?: 8192L)
                    )
                    buffer.readUtf8()
                }
            }
        }
        // Any Throwable reaches here, including the offline UnknownHostException, so the offline
        // path also produces an error model and a phase 1 event.
        val ex = ApiException.from(e)
        val errorResponse = ex.toResponse<DictQueryModel>()
        LogUtils.writeLog(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to errorMsg,
                "type" to ex.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        // This return exits the function, so the phase 2 check below runs only for replies that
        // arrived without an exception.
        return errorResponse
    }
    // 如果code异常，记录错误日志 (phase 2)
    if (response.code != 0) {
        // Code 0 counts as success and is not logged; any other code is logged with the reply's
        // reason, data and x-tid, or the last tid when x-tid is null.
        LogUtils.writeLog(
            "apiError", mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to (response.xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
    }
    // The reply is returned as received, so callers still see a nonzero code and must check it
    // themselves.
    return response
}
