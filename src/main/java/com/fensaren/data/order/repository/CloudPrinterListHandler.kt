/*
 * Loads the cloud printer list by passing params to cloudPrinterApi.listCloudPrinters, using the
 * same three-phase error handling as the auto-print setting handler. Failures never surface as
 * exceptions, except cancellation. They are converted through ApiException into a
 * BaseModel<CloudPrinterListModel> and logged with the HTTP status, the start of the error body
 * and a trace id. A 401 response can invalidate the token shared through TokenManager, unless it
 * is recognised as belonging to a request made before a recent refresh.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.order.model.cloud_print.CloudPrinterListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import kotlin.coroutines.cancellation.CancellationException

/**
 * Internal handler: [getCloudPrinterList] with full error handling.
 */
internal suspend fun CloudPrinterRepository.getCloudPrinterListWithErrorHandling(
    stackTrace: String,
    params: Map<String, Any>,
): BaseModel<CloudPrinterListModel> {

    // A val without an initialiser: the compiler accepts the return at the end because the catch
    // branch always returns early.
    val data: BaseModel<CloudPrinterListModel>
    try {
        // Raising UnknownHostException lets ApiException.from classify the offline case like any
        // other host-resolution failure.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                force = true,
            )
            // 网络断开时以网络异常抛出，交由下方统一处理
            throw UnknownHostException("Network disconnect")
        }
        data = cloudPrinterApi.listCloudPrinters(params)
    } catch (e: Throwable) {
        // Without this rethrow, cancelling the caller's scope would be logged as apiError and
        // return an error model.
        if (e is CancellationException) throw e
        // 判断是否为HTTP异常来获取x-tid
        val isHttpException = e is retrofit2.HttpException
        var xTid: String? = null

        var httpMsg: String? = null
        // 如果是HTTP异常，获取响应头中的x-tid
        if (isHttpException) {
            val httpException = e as retrofit2.HttpException
            // 处理401错误
            if (httpException.code() == 401) {
                val tm = TokenManager
                // Within the refresh window, a pending refresh request means the 401 is expected
                // and is only logged. Outside the window, any 401 invalidates the token
                // immediately.
                if (tm.isRecentlyRefreshed()) {
                    if (tm.isRefreshRequested()) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace),
                        )
                    } else {
                        // 检查Token是否已更新
                        val requestToken =
                            httpException.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        val currentToken = tm.getCurrentToken()

                        // Comparing against the token the failed request actually sent separates a
                        // stale request (mismatch, ignored) from a genuinely rejected current
                        // token (match, invalidated).
                        if (requestToken != currentToken) {
                            LogUtils.writeLog(
                                "Exception",
                                mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace),
                            )

                        } else {
                            tm.invalidateToken()
                        }
                    }
                } else {
                    tm.invalidateToken()
                }
            }

            xTid = httpException.response()?.headers()?.get("x-tid")
            val errorBody = httpException.response()?.errorBody()

            // use closes the body source once the preview has been read, whether or not reading
            // throws.
            errorBody?.source()?.use {
                val buffer = Buffer()
                // The read is bounded: for example, a 50-byte body reads 50 bytes, while a
                // 9000-byte or unknown-length body reads at most 8192.
                val contentLength = errorBody?.contentLength() ?: 0L
                // 长度未知(-1)时最多读取8192字节
                it.read(buffer, if (contentLength < 0) 8192L else minOf(8192L, contentLength))
                httpMsg = buffer.readUtf8()
            }

        }

        // 获取转换后的API异常
        val ae = ApiException.from(e)
        // Building the model from the converted exception gives callers a code and msg in the same
        // shape as a server reply.
        val model: BaseModel<CloudPrinterListModel> = ae.toResponse()
        // e.code is the HTTP status only for HttpException and an empty string otherwise. xid
        // prefers the response header.
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (isHttpException) (e as retrofit2.HttpException).code() else "",
                "code" to model.code,
                "msg" to model.msg,
                "httpMsg" to httpMsg,
                "type" to ae.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xTid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace,
            ),
            force = true,
        )
        return model
    }
    // Code 0 is treated as success. Any other code is logged with reason, data and xid, and the
    // model is still passed back as-is.
    if (data.code != 0) {
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to data.code,
                "msg" to data.msg,
                "reason" to data.reason,
                "data" to data.data,
                "xid" to (data.xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace,
            ),
            force = true,
        )
    }
    return data
}
