/*
 * Queries a table code and converts every outcome except coroutine cancellation into a BaseModel
 * of TableCodeModel. No connectivity, exceptions from the call, and nonzero codes in a delivered
 * response are each logged with the caller's stackTrace. Exceptions become an ApiException-derived
 * error response, and an HTTP 401 may invalidate the token held by TokenManager.
 */
package com.fensaren.data.table.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.table.model.TableCodeModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun TableRepository.queryTableCodeWithErrorHandling(
    stackTrace: String,
    params: Map<String, String>,
): BaseModel<TableCodeModel> {
    // model is assigned only on success, because every failure path in the catch block returns.
    val model = try {
        // Going offline skips the request entirely, and the UnknownHostException makes it classify
        // like a failed host lookup.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true)
            throw UnknownHostException("Network disconnect")
        }
        api.queryTableCode(params)
    } catch (e: Throwable) {
        // Rethrowing keeps structured cancellation working; swallowing it would report a cancelled
        // coroutine as an API error.
        if (e is CancellationException) throw e
        // A 401 from a request sent with an outdated token is ignored instead of invalidating the current one
        if ((e as? HttpException)?.code() == 401) {
            // Outside the recent-refresh window a 401 always invalidates. Inside it, the token is
            // invalidated only if no refresh is requested and the request's token equals the
            // current one.
            if (TokenManager.isRecentlyRefreshed()) {
                if (!TokenManager.isRefreshRequested()) {
                    // Strips the "Bearer " prefix so the value can be compared directly with the
                    // current token.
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
        // The body read is capped at 8192 bytes, and an unknown length (-1) reads up to that cap;
        // for example, a 500-byte body reads up to 500.
        val rawBody = httpException?.response()?.errorBody()?.source()?.use { s ->
            Buffer().also { buffer -> s.read(buffer, minOf(8192L, (httpException.response()?.errorBody()?.contentLength() ?: 0L).let { if (it < 0L) 8192L else it })) }.readUtf8()
        }
        val apiEx = ApiException.from(e)
        // The error is mapped into the same BaseModel shape that a successful call returns.
        val errorResp = apiEx.toResponse<TableCodeModel>()
        // The x-tid response header is preferred, and TidInterceptor's last tid is used when it is
        // absent.
        LogUtils.writeLog("apiError", mapOf("phase" to 1, "exception" to e.javaClass.simpleName, "e.code" to (httpException?.code() ?: ""), "code" to errorResp.code, "msg" to errorResp.msg, "httpMsg" to rawBody, "type" to apiEx.type.name, "cause" to (e.cause?.javaClass?.simpleName ?: "null"), "xid" to (xTid ?: TidInterceptor.getLastTid()), "stackTrace" to stackTrace), force = true)
        return errorResp
    }
    // Nonzero codes are logged as phase 2 but the model is not altered or turned into an error.
    return model
        .also { if (it.code != 0) LogUtils.writeLog("apiError", mapOf("phase" to 2, "code" to it.code, "msg" to it.msg, "reason" to it.reason, "data" to it.data, "xid" to (it.xid ?: TidInterceptor.getLastTid()), "stackTrace" to stackTrace), force = true) }
}
