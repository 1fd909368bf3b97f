/*
 * Calls the table status count endpoint and returns a BaseModel in every case instead of throwing,
 * except for coroutine cancellation. Being offline and any thrown error are logged as phase 1 and
 * turned into a failure model through ApiException. A 401 may also invalidate the stored token,
 * depending on TokenManager's refresh state. A response that comes back with a nonzero code is
 * logged as phase 2.
 */
package com.fensaren.data.table.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.table.model.TableStatusListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

suspend fun queryTableStatusCount(
    stackTrace: String, repository: TableRepository, shopId: String
): BaseModel<TableStatusListModel> {
    return try {
        // Checking first makes an offline device fail fast with a phase 0 entry, and the catch
        // below then adds phase 1 and builds the error model.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ), force = true
            )
            throw UnknownHostException("Network disconnect")
        }
        repository.tableApi.queryStatusCount(shopId)
    } catch (e: Throwable) {
        // Rethrowing stops a cancelled coroutine from being turned into an error model.
        if (e is CancellationException) throw e
        if (e is HttpException && e.code() == 401) {
            // Inside the refresh grace period, a 401 may come from a request sent with an older
            // token, so the token is not invalidated outright.
            if (TokenManager.isRecentlyRefreshed()) {
                if (TokenManager.isRefreshRequested()) {
                    LogUtils.writeLog(
                        "Exception",
                        mapOf(
                            Pair("msg", "PIN登录进行中收到旧请求的401，已忽略"),
                            Pair("stackTrack", stackTrace),
                        )
                    )
                } else {
                    val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    val currentToken = TokenManager.getCurrentToken()

                    // Example: a request sent with token A gets a 401 after the refresh stored
                    // token B, so A != B and the 401 is ignored; a 401 for the current token
                    // invalidates it.
                    if (requestToken != currentToken) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf(
                                Pair("msg", "宽限期内收到旧请求的401，已忽略"),
                                Pair("stackTrack", stackTrace),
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
        // Only HTTP errors carry headers and a body, so other throwables give null for both, and
        // xid falls back to the last tid.
        val (xid, httpMsg) = if (e is HttpException) {
            val xid = e.response()?.headers()?.get("x-tid")
            val httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // Example: a 20000 byte body reads 8192 bytes, while a 300 byte body reads 300.
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // An unknown length is reported as -1; read at most 8192 bytes then
                source.read(buffer, if (contentLength < 0) 8192L else minOf(8192L, contentLength))
                buffer.readUtf8()
            }
            xid to httpMsg
        } else null to null

        // The caller gets this failure model, so it checks code instead of catching.
        val apiEx = ApiException.from(e)
        val res = apiEx.toResponse<TableStatusListModel>()

        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to res.code,
                "msg" to res.msg,
                "httpMsg" to httpMsg,
                "type" to apiEx.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ), force = true
        )
        // This returns from the function, so the apply block below runs only on responses the API
        // actually returned.
        return res
    }.apply {
        // A nonzero code marks a failure inside a successful HTTP response; xid here is read from
        // the response model.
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
                    "stackTrace" to stackTrace
                ), force = true
            )
        }
    }
}
