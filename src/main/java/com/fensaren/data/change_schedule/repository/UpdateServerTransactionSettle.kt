/*
 * Sends the settlement request for a change schedule and returns a BaseModel<SettlementListModel>
 * instead of throwing, except when the coroutine is cancelled. ApiException turns each failure
 * into a model, and every failure is logged as a forced "apiError" entry with a phase number: 0
 * when offline, 1 for any thrown error and 2 when the server answers with a non-zero code. An HTTP
 * 401 may invalidate the token through TokenManager, unless it answers a request made before a
 * recent token refresh.
 */
package com.fensaren.data.change_schedule.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.change_schedule.model.SettlementListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun ChangeScheduleRepository.updateServerTransactionSettle(
    stackTrace: String, params: Map<String, Any?>
): BaseModel<SettlementListModel> {
    val result = try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mutableMapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                force = true
            )
            // Thrown so that the offline case also falls into the catch below, which logs it again
            // as phase 1 and returns a converted error model.
            throw UnknownHostException("Network disconnect")
        }
        api.settleTransactions(params as Map<String, Any>)
    } catch (e: CancellationException) {
        // This catch must stay ahead of the Throwable one, or a cancelled coroutine would be
        // swallowed and returned as an error model.
        throw e
    } catch (e: Throwable) {
        var xid: String? = null
        var httpBody: String? = null
        if (e is HttpException) {
            val code = e.code()

            if (code == 401) {
                // A 401 answering a request sent with an outdated token is only logged
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            "Exception",
                            mutableMapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        // The token the failed request actually carried, read from its
                        // Authorization header. If the header is missing this is null, so the 401
                        // is only logged unless the current token is also null.
                        val requestBeforeToken =
                            e.response()?.raw()
                                ?.request?.header("Authorization")
                                ?.removePrefix("Bearer ")
                        // Example: a request sent with token A fails after a refresh switched to
                        // token B, so A != B and the token is kept. Only a 401 on the
                        // still-current token invalidates it.
                        if (requestBeforeToken != TokenManager.getCurrentToken()) {
                            LogUtils.writeLog(
                                "Exception",
                                mutableMapOf(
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
            xid = e.response()?.headers()?.get("x-tid")
            val body = e.response()?.errorBody()
            // Reads at most the first 8 KB of the error body
            httpBody = body?.source()?.use { source ->
                val buffer = Buffer()
                val length = body.contentLength()
                // An unknown length (-1) reads up to 8192 bytes, 20000 reads 8192 and 300 reads
                // 300; a single read may return fewer bytes than asked.
                source.read(buffer, if (length < 0) 8192L else minOf(8192L, length))
                buffer.readUtf8()
            }
        }

        val apiException = ApiException.from(e)

        val baseModel = apiException.toResponse<SettlementListModel>()

        LogUtils.writeLog(
            "apiError",
            mutableMapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to baseModel.code,
                "msg" to baseModel.msg,
                "httpMsg" to httpBody,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        // The failure path returns here, so the phase 2 check below only sees models returned by
        // the call itself.
        return baseModel
    }
    // A non-zero code is logged, but the model is still returned for the caller to handle.
    if (result.code != 0) {
        LogUtils.writeLog(
            "apiError",
            mutableMapOf(
                "phase" to 2,
                "code" to result.code,
                "msg" to result.msg,
                "reason" to result.reason,
                "data" to result.data,
                "xid" to (result.xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
    }
    return result
}
