/*
 * Sends a new customer to the CRM create endpoint and returns the API's BaseModel, or one built
 * from the failure when anything throws. An offline check first raises UnknownHostException so
 * that this case shares the catch path and is logged as phase 0. The catch path logs phase 1 and
 * returns at once, while a returned result with a nonzero code is logged as phase 2. On HTTP 401
 * the code checks TokenManager's refresh state before deciding whether to invalidate the token.
 */
package com.fensaren.data.crm.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun createCustomerApiErrorHandler(
    stackTrace: String,
    repository: CRMRepository,
    customerModel: CustomerModel
): BaseModel<CustomerModel> {
    return try {
        //离线直接抛错
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                force = true
            )
            throw UnknownHostException("Network disconnect")
        }

        // Only this call's outcome reaches the apply block, because the catch returns from the
        // function itself.
        repository.crmApi.createCustomer(customerModel)
    } catch (e: Throwable) {
        // CancellationException must propagate so the coroutine that launched the request stops;
        // every other Throwable, including Errors, is converted to a response.
        if (e is CancellationException) throw e
        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                // Example: a 401 that arrives just after a refresh, while a refresh is still
                // requested, is only logged. After the window, or when the request's token equals
                // the current one, the token is invalidated.
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        val requestToken =
                            e.response()?.raw()?.request?.header("Authorization")
                                ?.removePrefix("Bearer ")
                        if (requestToken != TokenManager.getCurrentToken()) {
                            LogUtils.writeLog(
                                "Exception",
                                mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            TokenManager.invalidateToken()
                        }
                    }
                } else TokenManager.invalidateToken()
            }
            // The x-tid header identifies the failed request in the log; without it, the last id
            // seen by TidInterceptor is used.
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = e.response()?.errorBody()?.source()?.use {
                val buffer = okio.Buffer()
                // Caps the read at 8192 bytes. An unknown length (-1) reads up to 8192 bytes.
                // use closes the source afterwards.
                val peekSize = minOf(8192L, e.response()?.errorBody()?.contentLength()?.takeIf { it >= 0L } ?: 8192L).coerceAtLeast(0L)
                it.read(buffer, peekSize)
                buffer.readUtf8()
            }
        }

        // The returned BaseModel<CustomerModel> comes from the exception mapping, so its code and
        // msg reflect how ApiException classified the throwable.
        val exception = ApiException.from(e)
        val response = exception.toResponse<CustomerModel>()
    //接口异常
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to exception.type.name,
                "cause" to (e.cause?.let { it::class.java.simpleName } ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace,
            ),
            force = true
        )
        return response
    }.apply {
    //接口异常
        if (this.code != 0) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to code,
                    "msg" to msg,
                    "reason" to reason,
                    "data" to data,
                    "xid" to (xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace,
                ),
                force = true
            )
        }
    }
}
