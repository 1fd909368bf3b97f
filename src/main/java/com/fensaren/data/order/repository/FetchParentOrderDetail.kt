/*
 * Loads a parent order's detail for one order and shop from the order API, always handing the
 * caller a BaseModel unless the coroutine is cancelled. Offline state and HTTP or other failures
 * are mapped by ApiException into an error response, logged as phase 1 and returned from the catch
 * block. A 401 may invalidate the shared TokenManager token. A returned body with a nonzero code
 * is logged as phase 2 but passed through as is.
 */
package com.fensaren.data.order.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun fetchParentOrderDetail(
    stackTrace: String,
    repository: OrderRepository,
    orderId: String,
    shopId: String,
): BaseModel<PhoneParentOrderDetailModel> {
    val response = try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), force = true)
            // Being offline is thrown as an UnknownHostException so the catch below converts it. It is
            // logged as phase 0 here and as phase 1 there.
            throw UnknownHostException("Network disconnect")
        }
        repository.orderApi.getPosParentOrderDetail(orderId, shopId)
    } catch (e: Throwable) {
        // Rethrowing keeps structured cancellation working. Swallowing it here would turn a
        // cancelled call into a logged error result.
        if (e is CancellationException) throw e
        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            // A 401 for a request sent with an outdated token is ignored; otherwise the token is invalidated
            if (e.code() == 401) {
                // The token is invalidated only when no refresh is recent, or when the 401 answers
                // a request sent with the current token and no refresh is requested.
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    } else {
                        val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        if (requestToken != TokenManager.getCurrentToken()) {
                            LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                        } else {
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    TokenManager.invalidateToken()
                }
            }
            // The x-tid response header ties the failure to the server-side call. When it is
            // absent, the log falls back to the last tid recorded by TidInterceptor.
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // With a null body length this is 0, so nothing is read and httpMsg becomes an
                // empty string. okio's read may return fewer bytes than requested.
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // An unknown length (-1) still reads up to 8192 bytes
                val peekLen = if (contentLength < 0L) 8192L else minOf(8192L, contentLength)
                source.read(buffer, peekLen)
                buffer.readUtf8()
            }
        }
        val exception = ApiException.from(e)
        val response = exception.toResponse<PhoneParentOrderDetailModel>()
        LogUtils.writeLog("apiError", mapOf(
            "phase" to 1, "exception" to e.javaClass.simpleName,
            "e.code" to if (e is HttpException) e.code() else "",
            "code" to response.code, "msg" to response.msg, "httpMsg" to httpMsg,
            "type" to exception.type.name, "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: TidInterceptor.getLastTid()), "stackTrace" to stackTrace,
        ), force = true)
        // Returning from inside the catch skips the phase 2 check, so that check only ever sees
        // responses the API call itself produced.
        return response
    }
    if (response.code != 0) {
        LogUtils.writeLog("apiError", mapOf(
            "phase" to 2, "code" to response.code, "msg" to response.msg,
            "reason" to response.reason, "data" to response.data,
            "xid" to (response.xid ?: TidInterceptor.getLastTid()), "stackTrace" to stackTrace,
        ), force = true)
    }
    return response
}
