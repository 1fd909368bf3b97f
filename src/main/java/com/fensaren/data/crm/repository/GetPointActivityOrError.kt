/*
 * Loads the points activity for one supplier through crmApi and hands every failure back as a
 * BaseModel instead of throwing; only coroutine cancellation escapes. With no connection it logs
 * phase 0 and throws UnknownHostException into its own catch block, so the offline case is
 * converted like any network error. A server reply whose code is nonzero is logged as phase 2 and
 * still returned. Thrown errors are logged as phase 1 with the HTTP code, an excerpt of the body
 * and a tid, and then mapped through ApiException. On a 401, TokenManager state decides whether
 * the token is invalidated or the error is only logged.
 */
package com.fensaren.data.crm.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.crm.model.PointsActivityModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun CRMRepository.getPointActivityOrError(stackTrace: String, supplierId: String): BaseModel<PointsActivityModel> {
    try {
        // The check runs before the request so that no call is attempted while offline; the
        // resulting throw is caught below like any other failure.
        val netConnect = NetworkUtils.isConnected()
        if (!netConnect) {
            LogUtils.writeLog("apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                force = true
            )
            throw UnknownHostException("Network disconnect")
        }
        val model = crmApi.getPointsActivity(
            mapOf(
                "supplier_id" to supplierId
            )
        )
        // A nonzero code counts as a server-side failure without an exception, so it is logged
        // with model.xid, or the last tid when that is null, and returned to the caller unchanged.
        if (model.code != 0) {
            LogUtils.writeLog("apiError",
                mapOf(
                    "phase" to 2,
                    "code" to model.code,
                    "msg" to model.msg,
                    "reason" to model.reason,
                    "data" to model.data,
                    "xid" to (model.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ),
                force = true
            )
        }
        return model
    } catch (e: Throwable) {
        // Rethrown so structured cancellation still works; turning it into an error model would
        // hide the cancellation from the caller.
        if (e is CancellationException) throw e
        var tid: String? = null
        var responseBody: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                // A 401 from a request sent with an outdated token is ignored instead of invalidating the current one
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog("Exception",
                            mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        // Compared with the current token: if they differ, the 401 belongs to a
                        // request sent before the refresh and is only logged. If they match, the
                        // current token itself was rejected and is invalidated.
                        val oldCid =
                            e.response()?.raw()?.request?.header("Authorization")
                                ?.removePrefix("Bearer ")
                        if (oldCid != TokenManager.getCurrentToken()) {
                            LogUtils.writeLog("Exception",
                                mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    // Without a recent refresh there is no older token the 401 could belong to, so
                    // the token is invalidated.
                    TokenManager.invalidateToken()
                }
            }
            // Read from the error response so that the log can tie the failure to the server
            // request, with the last tid seen as the fallback.
            tid = e.response()?.headers()?.get("x-tid")
            responseBody = e.response()?.errorBody()?.source()?.use { source ->
                val bufferSize = 8192L
                val buffer = okio.Buffer()
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // contentLength is -1 when the length is unknown
                source.read(buffer, if (contentLength < 0) bufferSize else minOf(bufferSize, contentLength))
                buffer.readUtf8()
            }
        }
        // The throwable's classification supplies both the logged type and the code and msg of the
        // model returned below.
        val ex = ApiException.from(e)
        val errorResponse = ex.toResponse<PointsActivityModel>()
        LogUtils.writeLog("apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to responseBody,
                "type" to ex.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (tid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        return errorResponse
    }
}
