/*
 * Requests the unentered-tips model and hides failures behind a BaseModel, passing only coroutine
 * cancellation on as an exception. The order is: a connectivity check, the API call, logging of
 * non-zero codes, then a catch block. That block handles a 401 by invalidating the token or
 * ignoring it, reads part of the error body and builds an error response through ApiException.
 * Each outcome is written under the "apiError" tag with a phase value: 0 for offline, 1 for a
 * thrown error and 2 for a failure code.
 */
package com.fensaren.data.change_schedule.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.change_schedule.model.UnEnterTipsModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import kotlin.math.min
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun ChangeScheduleRepository.queryUnEnterTipsListWithErrorHandler(
    stackTrace: String,
    params: MutableMap<String, Any>
): BaseModel<UnEnterTipsModel> {
    return try {
        // Being offline is signalled by throwing, so the catch block below also produces the
        // returned model for this case.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                tag = "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace,
                ),
                force = true,
            )

            throw UnknownHostException("Network disconnect")
        }

        val result = api.listUnEnterTips(params)
        // A business error in an otherwise successful reply is not converted. It is logged and
        // handed back as received.
        if (result.code != 0) {
            LogUtils.writeLog(
                tag = "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to result.code,
                    "msg" to result.msg,
                    "reason" to result.reason,
                    "data" to result.data,
                    "xid" to (result.xid ?: TidInterceptor.getLastTid()), // 如果服务器没有返回xid，就用客户端拦截器的
                    "stackTrace" to stackTrace,
                ),
                force = true,
            )
        }

        return result
    } catch (e: Throwable) {
        // Cancellation must escape so the calling coroutine stops, rather than getting an error
        // model.
        if (e is CancellationException) throw e
        var xid: String? = null
        val httpMsg = if (e is HttpException) {
            // 检测401状态码, 401表示token过期
            if (e.code() == 401) {
                // The token is invalidated on a 401 outside the recent-refresh window. Inside the
                // window it is invalidated only if no refresh is requested and the failed request
                // used the current token.
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            tag = "Exception",
                            mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace,
                            ),
                        )
                    } else {
                        val usedToken =
                            e.response()?.raw()?.request?.header("Authorization")
                                ?.removePrefix("Bearer ")
                        // A mismatch means the request left with an older token, so its 401 says
                        // nothing about the current token and is ignored.
                        if (usedToken != TokenManager.getCurrentToken()) {
                            LogUtils.writeLog(
                                tag = "Exception",
                                mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace,
                                ),
                            )
                        } else {
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    TokenManager.invalidateToken()
                }
            }

            // The server's "x-tid" header takes precedence in the log, and TidInterceptor's last
            // tid is used when it is absent.
            xid = e.response()?.headers()?.get("x-tid")
            // 响应体
            val source = e.response()?.errorBody()?.source()
            source.use {
                it ?: return@use null

                val buffer = Buffer()
                // The read length is capped at 8 KiB. An unknown length of -1 reads 8192, a length
                // of 5000 reads 5000, and 20000 reads 8192.
                it.read(
                    buffer,
                    (e.response()?.errorBody()?.contentLength() ?: 0L).let { len ->
                        if (len < 0L) 8 * 1024L else min(8 * 1024L, len)
                    },
                )
                buffer.readUtf8()
            }
        } else {
            null
        }

        // 转换为 BaseModel
        val exception = ApiException.from(e)
        // The response is derived from the converted exception, so its code and msg match what is
        // logged below.
        val response = exception.toResponse<UnEnterTipsModel>()
        val causeClass = e.cause?.javaClass?.simpleName // e.g. "UnknownHostException"

        // The cause field logs the wrapped exception's class name, or the text "null" when there
        // is none.
        LogUtils.writeLog(
            tag = "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to exception.type.name,
                "cause" to (causeClass ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace,
            ),
            force = true,
        )

        response
    }
}
