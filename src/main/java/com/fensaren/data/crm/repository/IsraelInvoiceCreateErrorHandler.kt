/*
 * Sends an Israel invoice creation request for a shop and converts every outcome into a BaseModel;
 * only coroutine cancellation propagates as an exception. When there is no network connection, the
 * code logs phase 0 and throws UnknownHostException, so that failure joins the catch path used for
 * transport errors. Thrown errors become a response model through ApiException and are logged as
 * phase 1; an HTTP 401 may invalidate the stored token first. Completed calls with a nonzero code
 * are logged as phase 2 and returned unchanged.
 */
package com.fensaren.data.crm.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.crm.model.IsraelInvoiceCreateModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun CRMRepository.israelInvoiceCreate(
    stackTrace: String,
    shopId: String,
    model: IsraelInvoiceCreateModel,
): BaseModel<Any> {
    // Set only in the try; because the catch block always returns, ret is guaranteed assigned
    // after it.
    val ret: BaseModel<Any>
    try {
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
            // Thrown inside the try so the disconnect is mapped and logged as phase 1 like any
            // other failure.
            throw UnknownHostException("Network disconnect")
        }
        ret = crmApi.createIsraelInvoice(shopId, model)
    } catch (e: Throwable) {
        // Rethrowing preserves cancellation; catching it as Throwable would otherwise produce an
        // error model for a cancelled coroutine.
        if (e is CancellationException) throw e
        var httpMsg: String? = null
        var tid: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                // Outside the recent-refresh window every 401 invalidates the token. Within it,
                // the 401 is just logged if a refresh is requested or the request's token no
                // longer matches the current one.
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf(
                                "msg" to "PIN\u767b\u5f55\u8fdb\u884c\u4e2d\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        val requestToken = e.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        val currentToken = TokenManager.getCurrentToken()
                        // Example: the request used token A while the current token is now B, so
                        // this stale 401 leaves B intact. Only a 401 carrying the current token,
                        // such as B, invalidates it.
                        if (requestToken != currentToken) {
                            LogUtils.writeLog(
                                "Exception",
                                mapOf(
                                    "msg" to "\u5bbd\u9650\u671f\u5185\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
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
            // Kept for the phase 1 log, which uses TidInterceptor.getLastTid() when the header is
            // absent.
            tid = e.response()?.headers()?.get("x-tid")
            // Reads at most 8192 bytes of the error body (length 50000 reads 8192, length 120
            // reads 120), and the source is closed by use.
            e.response()?.errorBody()?.source()?.use { source ->
                val length = e.response()?.errorBody()?.contentLength() ?: 0L
                // an unknown length (-1) would make read() throw, so read up to the cap instead
                val byteCount = if (length < 0) 8_192L else length.coerceAtMost(8_192)
                httpMsg = Buffer().apply {
                    source.read(this, byteCount)
                }.readUtf8()
            }
        }
        // Every Throwable, not only HttpException, is mapped here, so a code and message are
        // always available to return.
        val apiException = ApiException.from(e)
        val baseModel: BaseModel<Any> = apiException.toResponse()
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to baseModel.code,
                "msg" to baseModel.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.let { it::class.java.simpleName } ?: "null"),
                "xid" to (tid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
        // The early return limits the nonzero code check below to calls that did not throw.
        return baseModel
    }

    // 后端返回非 0 业务码
    if (ret.code != 0) {
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to ret.code,
                "msg" to ret.msg,
                "reason" to ret.reason,
                "data" to ret.data,
                "xid" to (ret.xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
    }
    // The backend model is returned as is, including nonzero codes, for the caller to interpret.
    return ret
}
