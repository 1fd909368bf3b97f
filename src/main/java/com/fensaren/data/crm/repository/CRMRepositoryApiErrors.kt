/*
 * Turns any error thrown by an API call into the BaseModel response built by ApiException, and
 * writes a forced "apiError" log entry with phase 1. For an HTTP 401 it first decides, through
 * TokenManager, whether to invalidate the token. Inside the recent-refresh window, a 401 is
 * ignored while a refresh is requested, or when the failing request carried a token other than the
 * current one. For the log it gathers the response's x-tid header and at most 8 KiB of the error
 * body.
 */
package com.fensaren.data.crm.repository

import app.log.LogUtils
import app.log.TidInterceptor
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import kotlin.math.min
import okio.Buffer
import retrofit2.HttpException

/**
 * Logs a failed API call and converts the error into a response model.
 * A 401 may invalidate the current token.
 */
internal fun handleApiError(e: Throwable, stackTrace: String): BaseModel<Any> {
    if (e is HttpException && e.code() == 401) {
        // A request sent before a recent refresh can fail with the old token, so inside this
        // window only a 401 for the current token invalidates it.
        if (TokenManager.isRecentlyRefreshed()) {
            if (TokenManager.isRefreshRequested()) {
                LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
            } else {
                val header = e.response()?.raw()?.request?.header("Authorization")
                // A missing Authorization header gives null here, which counts as a mismatch
                // unless the current token is also null.
                val requestToken = header?.removePrefix("Bearer ")
                val currentToken = TokenManager.getCurrentToken()
                if (requestToken != currentToken) {
                    LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                } else {
                    TokenManager.invalidateToken()
                }
            }
        } else {
            // Outside the refresh window every 401 invalidates the token.
            TokenManager.invalidateToken()
        }
    }
    val xTid = if (e is HttpException) {
        e.response()?.headers()?.get("x-tid")
    } else {
        null
    }
    val httpMsg = if (e is HttpException) {
        // use closes the body source after reading. A non-HTTP error or a missing error body
        // leaves httpMsg null.
        e.response()?.errorBody()?.source()?.use {
            val buffer = Buffer()
            // Worked cap: a length of 200 asks for at most 200 bytes, 20000 is capped at 8192, and
            // 0 reads nothing and yields an empty string.
            val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
            // contentLength() is -1 when the length is unknown
            it.read(buffer, if (contentLength < 0) 8 * 1024L else min(8 * 1024L, contentLength))
            return@use buffer.readUtf8()
        }
    } else {
        null
    }
    val apiError = ApiException.from(e)
    val resp = apiError.toResponse()
    // The "xid" entry falls back to TidInterceptor.getLastTid() when the response had no x-tid
    // header.
    LogUtils.writeLog(
        "apiError", mapOf(
            "phase" to 1,
            "exception" to e::class.java.simpleName,
            "e.code" to ((e as? HttpException)?.code() ?: ""),
            "code" to resp.code,
            "msg" to resp.msg,
            "httpMsg" to httpMsg,
            "type" to apiError.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xTid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
        ), force = true
    )
    return resp
}
