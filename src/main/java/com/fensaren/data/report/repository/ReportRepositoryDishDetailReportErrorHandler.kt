/*
 * Wraps the dish detail report call so that errors come back as a BaseModel and are logged, and
 * only coroutine cancellation propagates. The flow runs a connectivity check (phase 0), then the
 * request, then a catch that handles 401 token logic, reads part of the error body and logs phase
 * 1. A successful call whose body carries a non-zero code is logged as phase 2 before it is
 * returned.
 */
package com.fensaren.data.report.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.report.model.DishDetailReportModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun ReportRepository.getDishDetailReportErrorHandler(stackTrace: String, params: Map<String, Any?>): BaseModel<DishDetailReportModel> {
    val response = try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true)
            // The thrown exception is caught just below, so an offline call also ends up as a
            // converted error response.
            throw UnknownHostException("Network disconnect")
        }
        reportApi.getDishDetailReport(params)
    } catch (e: Throwable) {
        // Swallowing cancellation would keep a cancelled coroutine running, so it is rethrown
        // first.
        if (e is CancellationException) throw e
        if (e is HttpException && e.code() == 401) {
            if (TokenManager.isRecentlyRefreshed()) {
                // While a refresh is requested, a 401 is only logged and the token is left in
                // place.
                if (TokenManager.isRefreshRequested()) {
                    LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                } else {
                    // The Authorization header of the request that failed is compared with the
                    // current token, so a stale request cannot invalidate a fresh token.
                    val requestAuth = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    if (requestAuth != TokenManager.getCurrentToken()) {
                        LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    } else {
                        TokenManager.invalidateToken()
                    }
                }
            } else {
                TokenManager.invalidateToken()
            }
        }
        val xApiTid: String? = if(e is HttpException) e.response()?.headers()?.get("x-tid") else null
        val content : String? = if(e is HttpException) e.response()?.errorBody()?.source()?.use { source ->
            val buffer = Buffer()
            // A declared length of -1 means unknown and reads up to 8192 bytes; a 300-byte body
            // reads at most 300.
            val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
            // An unknown length (-1) is read as up to 8192 bytes
            source.read(buffer, if (contentLength < 0L) 8192L else minOf(8192L, contentLength))
            buffer.readUtf8()
        } else null
        val exception = ApiException.from(e)
        val errorResponse = exception.toResponse<DishDetailReportModel>()
        // Both the raw HTTP code and the converted code are logged, with an empty string when the
        // error is not HTTP.
        LogUtils.writeLog("apiError", mapOf("phase" to 1, "exception" to e.javaClass.simpleName, "e.code" to (if(e is HttpException) e.code() else ""), "code" to errorResponse.code, "msg" to errorResponse.msg, "httpMsg" to content, "type" to exception.type.name, "cause" to (e.cause?.javaClass?.simpleName?:"null"), "xid" to (xApiTid?:TidInterceptor.getLastTid()), "stackTrace" to stackTrace), force = true)
        return errorResponse
    }
    // Only code 0 counts as success; any other code is logged but not turned into an error.
    if(response.code!=0){
        LogUtils.writeLog("apiError", mapOf("phase" to 2, "code" to response.code, "msg" to response.msg, "reason" to response.reason, "data" to response.data, "xid" to (response.xid?:TidInterceptor.getLastTid()), "stackTrace" to stackTrace), force = true)
    }
    return response
}
