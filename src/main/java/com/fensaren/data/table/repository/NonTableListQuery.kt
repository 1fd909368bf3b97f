/*
 * Calls the non-table item list endpoint and hands back a BaseModel, without throwing, for
 * failures other than coroutine cancellation. Being offline, a transport or HTTP failure, and a
 * nonzero business code are logged as phases 0, 1 and 2. Failures are converted through
 * ApiException into an error response, and a 401 may invalidate the token held by TokenManager.
 */
package com.fensaren.data.table.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.table.model.NonTableListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun TableRepository.getLayoutNonTableItemListWithErrorHandling(
    stackTrace: String,
    params: Map<String, String>,
): BaseModel<NonTableListModel> {
    // The catch block always returns early, so model only ever holds a response the API actually
    // delivered.
    val model = try {
        // An offline device is logged as phase 0 and then raised as UnknownHostException, so it
        // goes through the same conversion and logging as a real lookup failure.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true)
            throw UnknownHostException("Network disconnect")
        }
        api.getLayoutNonTableItemList(params)
    } catch (e: Throwable) {
        // Cancellation is rethrown so the coroutine really stops instead of being turned into an
        // error response.
        if (e is CancellationException) throw e
        // A 401 from a request sent with an outdated token is ignored instead of invalidating the current one
        if ((e as? HttpException)?.code() == 401) {
            // Within the recent-refresh window, the token is invalidated only when no refresh is
            // requested and the 401 was sent with the current token; otherwise the 401 is only
            // logged. Outside the window any 401 invalidates.
            if (TokenManager.isRecentlyRefreshed()) {
                if (!TokenManager.isRefreshRequested()) {
                    // This is the bearer token that the failed request actually carried, read from
                    // the raw OkHttp request.
                    val usedToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    if (usedToken != TokenManager.getCurrentToken()) {
                        LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    } else {
                        TokenManager.invalidateToken()
                    }
                } else {
                    LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                }
            } else {
                TokenManager.invalidateToken()
            }
        }
        val httpException = e as? HttpException
        val xTid = httpException?.response()?.headers()?.get("x-tid")
        // Reads at most 8192 bytes of the error body in one read: a length of 300 reads up to 300,
        // a length of 20000 is capped at 8192, and an unknown length of -1 also uses 8192.
        val rawBody = httpException?.response()?.errorBody()?.source()?.use { s ->
            Buffer().also { buffer -> s.read(buffer, minOf(8192L, (httpException.response()?.errorBody()?.contentLength() ?: 0L).let { if (it < 0L) 8192L else it })) }.readUtf8()
        }
        val apiEx = ApiException.from(e)
        // This error response is what the caller receives in place of a result.
        val errorResp = apiEx.toResponse<NonTableListModel>()
        // xid prefers the server's x-tid header and falls back to the last tid seen by
        // TidInterceptor.
        LogUtils.writeLog("apiError", mapOf("phase" to 1, "exception" to e.javaClass.simpleName, "e.code" to (httpException?.code() ?: ""), "code" to errorResp.code, "msg" to errorResp.msg, "httpMsg" to rawBody, "type" to apiEx.type.name, "cause" to (e.cause?.javaClass?.simpleName ?: "null"), "xid" to (xTid ?: TidInterceptor.getLastTid()), "stackTrace" to stackTrace), force = true)
        return errorResp
    }
    return model.also {
        // A delivered response with a nonzero code is logged as phase 2 but still returned
        // unchanged.
        if (it.code != 0) LogUtils.writeLog("apiError", mapOf("phase" to 2, "code" to it.code, "msg" to it.msg, "reason" to it.reason, "data" to it.data, "xid" to (it.xid ?: TidInterceptor.getLastTid()), "stackTrace" to stackTrace), force = true)
    }
}
