/*
 * Fetches one online order's detail from orderApi and returns a BaseModel on failure as well as on
 * success; cancellation is the one error rethrown. The try block checks connectivity, makes the
 * call and checks the business code. The catch block may invalidate the token on a 401, samples
 * the HTTP error body and maps the throwable through ApiException into an error model. Each
 * failure stage is force-logged under "apiError" with a phase: 0 for offline, 1 for an exception
 * and 2 for a nonzero code.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.order.model.OnlineOrderDetailModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

suspend fun OrderRepository.getOnlineOrderDetail(
    stackTrace: String,
    orderId: String
): BaseModel<OnlineOrderDetailModel> {
    return try {
        // The exception thrown below is caught by this function's own catch, so an offline call
        // also gets a phase 1 log and returns an error model.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                force = true
            )
            throw UnknownHostException("Network disconnect")
        }

        val response = orderApi.getOnlineOrderDetail(orderId)

        // A nonzero code is only logged here, and the response still goes back unchanged.
        if (response.code != 0) {
            LogUtils.writeLog(
                "apiError",
                mapOf("phase" to 2, "code" to response.code, "msg" to response.msg, "reason" to response.reason, "data" to response.data, "xid" to (response.xid ?: TidInterceptor.getLastTid()), "stackTrace" to stackTrace),
                force = true
            )
        }

        response
    } catch (error: Throwable) {
        // This is rethrown so that cancelling the coroutine is not reported as an API error.
        if (error is CancellationException) throw error
        if (error is HttpException) {
            if (error.code() == 401) {
                // A 401 inside the recent-refresh window invalidates the token only if no refresh
                // is requested and the request carried the current token.
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    } else {
                        val requestToken = error.response()?.raw()?.request?.header("Authorization")
                        val currentToken = requestToken?.removePrefix("Bearer ")
                        // For example, a request sent with "Bearer abc" after the token became
                        // "xyz" counts as changed and is ignored. A missing header gives null,
                        // which also counts as changed when a current token exists.
                        val tokenChanged = currentToken != TokenManager.getCurrentToken()
                        if (tokenChanged) {
                            LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                        } else {
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    TokenManager.invalidateToken()
                }
            }
        }
        // This reads at most 8192 bytes of the error body for the log, so a declared length of 120
        // reads 120 bytes; if there is no body, httpError stays null.
        val httpError = (error as? HttpException)?.response()?.errorBody()?.source()?.use { s ->
            val b = Buffer()
            val len = ((error as HttpException).response()?.errorBody()?.contentLength() ?: 0L)
            // an unknown content length (-1) is read up to the same 8192-byte cap
            s.read(b, kotlin.math.min(8192L, if (len < 0L) 8192L else len))
            b.readUtf8()
        }
        val apiException = ApiException.from(error)
        val resp = apiException.toResponse<OnlineOrderDetailModel>()
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to error.javaClass.simpleName,
                "e.code" to ((error as? HttpException)?.code() ?: ""),
                "code" to resp.code,
                "msg" to resp.msg,
                "httpMsg" to httpError,
                "type" to apiException.type.name,
                "cause" to (error.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (((error as? HttpException)?.response()?.headers()?.get("x-tid"))
                    ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        resp
    }
}
