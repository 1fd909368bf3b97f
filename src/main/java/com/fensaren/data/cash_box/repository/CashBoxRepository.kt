/*
 * Wraps the cash drawer API calls in suspend functions that report success or failure and log
 * every failed call. Each public method captures a call stack, then runs its API call through
 * withApiErrorHandler on Dispatchers.IO. That handler checks connectivity, logs a non-zero
 * response code, and turns any thrown error into an error response, so only cancellation escapes
 * as an exception. It also invalidates the session token on a 401 unless that 401 is judged to
 * come from an older request. Most public methods then map the response code to a Result; the
 * settings update returns the raw response.
 */
package com.fensaren.data.cash_box.repository

import cashdrawer.api.CashDrawerApi
import java.net.UnknownHostException
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.cash_box.model.ClerkListModel
import com.fensaren.data.cash_box.model.PayInOutOptionModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.TokenManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

/**
 * All calls go through the injected CashDrawerApi, and the class holds no other state.
 */
class CashBoxRepository(private val cashBoxApi: CashDrawerApi) {
    suspend fun openCashBox(shopId: String): Result<Boolean> {
        val params = mapOf("shop_id" to shopId)
        // The stack is captured here, before withContext moves the call to Dispatchers.IO, and it
        // goes into every apiError log entry for this request.
        val stackTrace = LogUtils.callStack()
        val resp = withApiErrorHandler(stackTrace) { cashBoxApi.openCloudPrinterBox(params) }
        // Any code other than 0, including one on an error response built in the catch block,
        // becomes a CommonApiException with no code or message attached; those details reach only
        // the log.
        return if (resp.code == 0) {
            Result.success(true)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun getCashDrawerOperationSetting(shopId: String): Result<PayInOutOptionModel?> {
        val stackTrace = LogUtils.callStack()
        val resp = withApiErrorHandler(stackTrace) {
            cashBoxApi.getPayInOutOptions(shopId)
        }
        return if (resp.code == 0) {
            // Data that is null on a 0 code still counts as a success, so callers receive
            // Result.success(null).
            Result.success(resp.data)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun getClerkList(shopId: String): Result<ClerkListModel?> {
        val stackTrace = LogUtils.callStack()
        val resp = withApiErrorHandler(stackTrace) {
            cashBoxApi.getMerchantClerks(shopId)
        }
        return if (resp.code == 0) {
            Result.success(resp.data)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun operationCashBox(params: Map<String, Any?>): Result<Boolean> {
        val stackTrace = LogUtils.callStack()
        val resp = withApiErrorHandler(stackTrace) {
            cashBoxApi.operateCashDrawer(params)
        }
        return if (resp.code == 0) {
            Result.success(true)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * The response comes back unchanged, so the caller must check its code, and failures are not
     * mapped to a Result here.
     */
    suspend fun updateCashDrawerOperationSetting(params: Map<String, Any?>): BaseModel<Any?> {
        val stackTrace = LogUtils.callStack()
        return withApiErrorHandler(stackTrace) {
            cashBoxApi.updateCashDrawerSetting(params)
        }
    }

    private suspend fun <T> withApiErrorHandler(
        stackTrace: String,
        call: suspend () -> BaseModel<T>
    ): BaseModel<T> = withContext(Dispatchers.IO) {
        try {
            // The UnknownHostException thrown below is caught by this function's own catch block.
            // Going offline therefore logs phase 0 and then phase 1, and the call returns an error
            // response instead of throwing.
            if (!NetworkUtils.isConnected()) {
                LogUtils.writeLog(
                    tag = "apiError",
                    data =
                        mapOf(
                            "phase" to 0,
                            "msg" to "Network disconnect",
                            "stackTrace" to stackTrace
                        ),
                    force = true
                )
                throw UnknownHostException("Network disconnect")
            }
            val response = call()
            // A non-zero code is only logged, as phase 2, and the response is still returned to
            // the caller.
            if (response.code != 0) {
                LogUtils.writeLog(
                    tag = "apiError",
                    data =
                        mapOf(
                            "phase" to 2,
                            "code" to response.code,
                            "msg" to response.msg,
                            "reason" to response.reason,
                            "data" to response.data,
                            "xid" to (response.xid ?: TidInterceptor.getLastTid()),
                            "stackTrace" to stackTrace
                        ),
                    force = true
                )
            }
            response
        } catch (e: Throwable) {
            // Cancellation is rethrown so coroutine cancellation keeps propagating instead of
            // being turned into an error response.
            if (e is CancellationException) throw e
            var httpMsg: String? = null
            var xid: String? = null
            if (e is HttpException) {
                if (e.code() == 401) {
                    // The token is invalidated on a 401 outside the recent-refresh window. Inside
                    // that window, the 401 is ignored while a refresh is requested. Otherwise the
                    // token is invalidated only if the request carried the current token.
                    if (TokenManager.isRecentlyRefreshed()) {
                        if (TokenManager.isRefreshRequested()) {
                            LogUtils.writeLog(
                                tag = "Exception",
                                data = mapOf(
                                    "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            // If the request had no Authorization header, sendToken is null. It
                            // then differs from any non-null current token, and the 401 is logged
                            // and ignored.
                            val sendToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                            if (sendToken != TokenManager.getCurrentToken()) {
                                LogUtils.writeLog(
                                    tag = "Exception",
                                    data = mapOf(
                                        "msg" to "宽限期内收到旧请求的401，已忽略",
                                        "stackTrack" to stackTrace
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
                // The x-tid header becomes the xid in the log, and the last tid from
                // TidInterceptor is used when the header is absent.
                xid = e.response()?.headers()?.get("x-tid")
                // Read at most 8 KB of the error body for the log
                httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    // Reads at most min(8192, contentLength) bytes, e.g. a 20000-byte body logs
                    // only its first 8192 bytes; with no response the length is 0, and an unknown
                    // length (-1) reads up to 8192 bytes.
                    val length = e.response()?.errorBody()?.contentLength() ?: 0L
                    source.read(buffer, if (length < 0L) 8192L else minOf(8192L, length))
                    buffer.readUtf8()
                }
            }

            // 获取友好的错误对象
            val apiError = ApiException.from(e)
            // ApiException.from maps the throwable to a typed error, and toResponse turns it into
            // a BaseModel, so the caller receives a response object in place of the exception.
            val errorResponse = apiError.toResponse<T>()
            LogUtils.writeLog(
                tag = "apiError",
                data = mapOf(
                    "phase" to 1,
                    "exception" to e.javaClass.simpleName,
                    "e.code" to ((e as? HttpException)?.code() ?: ""),
                    "code" to errorResponse.code,
                    "msg" to errorResponse.msg,
                    "httpMsg" to httpMsg,
                    "type" to apiError.type.name,
                    "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ),
                force = true
            )
            // Phase 1 in the log above marks a thrown failure, while phase 0 marks no network and
            // phase 2 marks a non-zero code.
            errorResponse
        }
    }
}
