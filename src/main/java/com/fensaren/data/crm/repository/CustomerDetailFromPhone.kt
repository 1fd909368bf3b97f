/*
 * Looks up a customer by phone number and shop, wrapping the result in a BaseModel. The steps are
 * an offline check, the API call, then a catch block that handles HTTP 401s against the shared
 * TokenManager state. The catch block reads a bounded part of the error body and the x-tid header,
 * then converts the exception through ApiException. Every branch writes a forced apiError log that
 * includes the caller's stackTrace string.
 */
package com.fensaren.data.crm.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import java.net.UnknownHostException
import kotlin.coroutines.cancellation.CancellationException
import retrofit2.HttpException
import retrofit2.Response

/**
 * Always returns a BaseModel and never rethrows, except cancellation. Logged phase 0 means offline, 1 means a caught
 * exception and 2 means a non-zero server code.
 */
suspend fun customerDetailFromPhone(repository: CRMRepository, phone: String, shopId: String, stackTrace: String): BaseModel<CustomerModel> {
    return try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true)
            // Being offline is reported as UnknownHostException, so ApiException.from classifies
            // it the same way as a failed DNS lookup.
            throw UnknownHostException("Network disconnect")
        }
        // No retry is made here, so a failure ends in exactly one log entry and one response.
        val response = repository.crmApi.getCustomerByPhone(phone, shopId)
        if (response.code != 0) {
            // The response's own xid comes first, and the last transaction id the interceptor saw
            // is the fallback.
            val xid = response.xid ?: TidInterceptor.getLastTid()
            LogUtils.writeLog("apiError", mapOf("phase" to 2, "code" to response.code, "msg" to response.msg, "reason" to response.reason, "data" to response.data, "xid" to xid, "stackTrace" to stackTrace), force = true)
        }
        response
    }
    catch (e: Throwable) {
        // Cancellation must propagate to the caller's coroutine scope, so it bypasses the
        // conversion below.
        if (e is CancellationException) throw e
        var httpMsg:String? = null
        var xid:String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                when {
                    // Inside the grace period after a refresh, a 401 is ignored while a PIN login
                    // refresh is requested, or when the request carried an older token. Outside
                    // that period, any 401 invalidates the token.
                    TokenManager.isRecentlyRefreshed() -> {
                        if (TokenManager.isRefreshRequested()) {
                            LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略","stackTrack" to stackTrace))
                        } else {
                            // A 401 for a request sent with another token than the current one is ignored
                            val usedToken = e.response()?.raw()
                                ?.request?.header("Authorization")?.removePrefix("Bearer ")
                            // The token is compared with the Bearer prefix removed, so a request
                            // sent as "Bearer abc" matches a current token of "abc".
                            if (usedToken != TokenManager.getCurrentToken()) {
                                LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略","stackTrack" to stackTrace))
                            } else {
                                TokenManager.invalidateToken()
                            }
                        }
                    }
                    else -> {
                        TokenManager.invalidateToken()
                    }
                }
            }
            // This header is null when the response has no x-tid. The log then falls back to
            // TidInterceptor.getLastTid().
            xid = e.response()?.headers()?.get("x-tid")
            val httpResp = e.response()
            httpMsg = httpResp?.errorBody()?.source()?.use { source ->
                val buffer = Buffer().also { b ->
                    // an unknown content length (-1) falls back to the 8192 byte cap
                    val contentLength = httpResp.errorBody()?.contentLength() ?: 0L
                    // A single read takes at most min(8192, contentLength) bytes. For example,
                    // contentLength 500 gives 500, and 10000 gives 8192.
                    source.read(b, minOf(8192L, if (contentLength < 0L) 8192L else contentLength))
                }
                buffer.readUtf8()
            }
        }
        // Both HTTP failures and other exceptions end here, and ApiException.from produces the
        // code, msg and type that are logged.
        val apiEx = ApiException.from(e)
        val resp = apiEx.toResponse<CustomerModel>()
        LogUtils.writeLog("apiError", mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to (if (e is HttpException) e.code() else ""),
            "code" to resp.code, "msg" to resp.msg,
            "httpMsg" to httpMsg,
            "type" to apiEx.type.name,
            "cause" to (e.cause?.let { it.javaClass.simpleName } ?: "null"),
            "xid" to (xid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
        ), force = true)
        // This converted error response reaches the caller in place of the exception.
        resp
    }
}
