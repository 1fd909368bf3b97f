/*
 * Fetches the staff on the ongoing shift for a shop, with the same guarded flow as the
 * delivery-setting call. It refuses to send a request when offline and logs that as phase 0. It
 * logs responses whose code is not 0 as phase 2. Any thrown failure except cancellation becomes an
 * error BaseModel, logged as phase 1. Each log entry carries the caller's stackTrace and a trace
 * id.
 */
package com.fensaren.data.shop.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.shop.model.OnGoingShiftStaffModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException
import java.net.HttpURLConnection

suspend fun ShopRepository.getOnGoingShiftStaffsWithErrorHandling(shopId: String, stackTrace: String): BaseModel<OnGoingShiftStaffModel> =
    runCatching {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                force = true,
            )
            throw UnknownHostException("Network disconnect")
        }
        // Runs only when a connection is reported, so an exception here comes from the request
        // itself.
        shopApi.getOnGoingShiftStaffs(shopId)
    }.onSuccess {
        // Failures carried in the body are logged but not converted; callers still have to check
        // code.
        if (it.code != 0) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to it.code,
                    "msg" to it.msg,
                    "reason" to it.reason,
                    "data" to it.data,
                    "xid" to (it.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace,
                ),
                force = true,
            )
        }
    }.recover {
        // Cancellation must escape; recovering it would keep a cancelled coroutine running with a
        // fake result.
        if (it is CancellationException) throw it
        if (it is HttpException) {
            if (it.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // A recent refresh opens a grace window in which stale 401s are ignored. During a
                // refresh requested for PIN login, every 401 is ignored. Otherwise the token is
                // invalidated only if the Authorization header of the failed request still matches
                // the current token.
                if (TokenManager.isRecentlyRefreshed()) {
                    if (TokenManager.isRefreshRequested()) {
                        LogUtils.writeLog(
                            "Exception",
                            mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                        )
                    } else {
                        val cur = it.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        if (cur != TokenManager.getCurrentToken()) {
                            LogUtils.writeLog(
                                "Exception",
                                mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                            )
                        } else {
                            // 仅当前令牌收到401时才使令牌失效
                            TokenManager.invalidateToken()
                        }
                    }
                } else {
                    TokenManager.invalidateToken()
                }
            }
        }

        // The x-tid header exists only for HTTP errors. Otherwise the log falls back to the last
        // id seen by TidInterceptor.
        val xid = it.let { e -> (e as? HttpException)?.response()?.headers()?.get("x-tid") }
        // A single okio read may return fewer bytes than requested, so httpMsg can be a truncated
        // body, or null for non-HTTP errors.
        val httpMsg = (it as? HttpException)?.let { e ->
            e.response()?.errorBody()?.source()?.use { source ->
                Buffer().let { buffer ->
                    // 长度未知时最多读取8192字节
                    source.read(
                        buffer,
                        e.response()?.errorBody()?.contentLength()?.let { length ->
                            if (length < 0L) 8192L else length.coerceAtMost(8192L)
                        } ?: 0L
                    )
                    buffer.readUtf8()
                }
            }
        }
        // The HTTP code and the converted code are both logged, because the converted one alone
        // may hide the status.
        val errors = ApiException.from(it)
        val response = errors.toResponse<OnGoingShiftStaffModel>()
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to it.javaClass.simpleName,
                "e.code" to ((it as? HttpException)?.code() ?: ""),
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to errors.type.name,
                "cause" to (it.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace,
            ),
            force = true,
        )
        response
    }.getOrThrow()
