/*
 * Fetches a customer by member card and shop, and returns a BaseModel in every case except
 * coroutine cancellation. Being offline, a non-zero server code and a thrown exception all lead to
 * a logged entry. Being offline throws into the same catch block as real call failures, so one
 * ApiException conversion builds every error response. A 401 may invalidate the token that
 * TokenManager shares with other requests.
 */
package com.fensaren.data.crm.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

/**
 * stackTrace comes from the caller and is only copied into each log entry, so a log line points at
 * the call site rather than at this helper.
 */
suspend fun customerDetailFromMemberCard(repository: CRMRepository, memberCard: String, shopId: String, stackTrace: String): BaseModel<CustomerModel> {
    return try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true)
            // It is thrown inside the try so that the offline case goes through the same
            // conversion and logging as a failed request.
            throw UnknownHostException("Network disconnect")
        }
        val response = repository.crmApi.getCustomerByMemberCard(memberCard, shopId)
        if (response.code != 0) {
            // If the response has no xid, the last transaction id that the interceptor recorded is
            // used instead.
            val xid = response.xid ?: TidInterceptor.getLastTid()
            LogUtils.writeLog("apiError", mapOf("phase" to 2,"code" to response.code, "msg" to response.msg,"reason" to response.reason, "data" to response.data,"xid" to xid, "stackTrace" to stackTrace), force = true)
        }
        // A non-zero code is only logged, and the server's response still goes to the caller
        // unchanged.
        response
    }
    catch (e: Throwable) {
        // It is rethrown so that cancelling the calling coroutine still stops it, instead of
        // turning into an error response.
        if (e is CancellationException) throw e
        var httpMsg:String? = null
        var xid:String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                when {
                    // Right after a refresh, a 401 may come from a request that was sent earlier.
                    // The token is then invalidated only if no refresh is requested and the
                    // request used the current token.
                    TokenManager.isRecentlyRefreshed() -> {
                        if (TokenManager.isRefreshRequested()) {
                            LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略","stackTrack" to stackTrace))
                        } else {
                            // A 401 for a request sent with another token than the current one is ignored
                            val usedToken = e.response()?.raw()
                                ?.request?.header("Authorization")?.removePrefix("Bearer ")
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
            // The x-tid header of the failed response takes priority over the interceptor's last
            // id in the log below.
            xid = e.response()?.headers()?.get("x-tid")
            val httpResp = e.response()
            httpMsg = httpResp?.errorBody()?.source()?.use { source ->
                val buffer = Buffer().also { b ->
                    // an unknown content length (-1) falls back to the 8192 byte cap
                    val contentLength = httpResp.errorBody()?.contentLength() ?: 0L
                    // A contentLength of 300 reads up to 300 bytes, and 20000 is capped at 8192.
                    // The use block closes the source afterwards.
                    source.read(b, minOf(8192L, if (contentLength < 0L) 8192L else contentLength))
                }
                buffer.readUtf8()
            }
        }
        // The converted response's code and msg are logged and then returned as the result.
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
        resp
    }
}
