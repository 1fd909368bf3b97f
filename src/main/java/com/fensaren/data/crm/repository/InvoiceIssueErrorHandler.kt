/*
 * Creates an invoice through crmApi and turns every outcome into a BaseModel, so only coroutine
 * cancellation escapes to the caller as an exception. A lost network connection is logged as phase
 * 0 and then thrown as an UnknownHostException, so it takes the same catch path as a transport
 * failure. Any thrown error is mapped by ApiException into a response model and logged as phase 1;
 * an HTTP 401 first decides whether the current token gets invalidated. A call that succeeds but
 * carries a nonzero code is logged as phase 2 and still returned unchanged.
 */
package com.fensaren.data.crm.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.crm.model.InvoiceIssueModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun CRMRepository.invoiceIssue(
    stackTrace: String,
    model: InvoiceIssueModel,
): BaseModel<Any> {
    // Assigned only inside the try; the catch block always returns, so ret is definitely set when
    // execution reaches the code code check below.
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
            // Throwing here, instead of returning, sends the disconnect through the catch block
            // for the same ApiException mapping and phase 1 log.
            throw UnknownHostException("Network disconnect")
        }
        ret = crmApi.issueInvoice(model)
    } catch (e: Throwable) {
        // Rethrown so a cancelled coroutine stays cancelled rather than being turned into an error
        // response.
        if (e is CancellationException) throw e
        var httpMsg: String? = null
        var tid: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                // Outside the recent-refresh window a 401 always invalidates the token. Inside it,
                // the 401 is only logged when a refresh is requested or when the request carried a
                // token other than the current one.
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
                        // Example: the request went out with token A, and a refresh has since
                        // stored B; A != B marks a stale request, so B is kept. A missing
                        // Authorization header gives null, which also differs from a non-null
                        // current token.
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
            // The response's own tid is preferred; the phase 1 log falls back to TidInterceptor's
            // last tid when this stays null.
            tid = e.response()?.headers()?.get("x-tid")
            // The body read is capped at 8192 bytes: a length of 20000 reads 8192 and a length of
            // 300 reads 300. The use block closes the source afterwards.
            e.response()?.errorBody()?.source()?.use { source ->
                val length = e.response()?.errorBody()?.contentLength() ?: 0L
                // an unknown length (-1) would make read() throw, so read up to the cap instead
                val byteCount = if (length < 0) 8_192L else length.coerceAtMost(8_192)
                httpMsg = Buffer().apply {
                    source.read(this, byteCount)
                }.readUtf8()
            }
        }
        // Non-HTTP failures also get a code and message from this mapping, so the caller always
        // receives a model.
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
        // Returning early means the code check below runs only for calls that completed without
        // throwing.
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
    // Nonzero codes are not converted here; the caller receives the backend model as it came.
    return ret
}
