/*
 * Fetches the ongoing-shift info for one shop and always returns a BaseModel; only coroutine
 * cancellation escapes as an exception. When the device is offline, an UnknownHostException is
 * thrown on purpose so it takes the same catch path as network and HTTP failures. In that path, a
 * 401 may invalidate the shared TokenManager token. The x-tid header and up to 8 KiB of the error
 * body are captured, and the error model built by ApiException is logged and returned. A response
 * that arrives with a nonzero code is logged, then returned unchanged.
 */
package com.fensaren.data.change_schedule.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.change_schedule.model.CurrentShiftInfoModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import okhttp3.ResponseBody
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun ChangeScheduleRepository.getCurrentShiftInfo(
    stackTrace: String,
    shopId: String
): BaseModel<CurrentShiftInfoModel> {
    val result = try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                force = true
            )
            // handled below like any other failed request
            throw UnknownHostException("Network disconnect")
        }
        this.api.queryOngoingShiftToEnterTips(
            mapOf(
                "shop_id" to shopId
            )
        )
    } catch (e: Throwable) {
        // Cancellation must propagate. Swallowing it would turn a cancelled coroutine into an
        // ordinary error response.
        if (e is CancellationException) throw e
        var xid: String? = null
        var httpErr: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                // Outside the recent-refresh window, every 401 invalidates the token. Inside it,
                // the 401 is only logged while a refresh is requested, or when the request carried
                // a different token than the current one.
                if (!TokenManager.isRecentlyRefreshed()) {
                    TokenManager.invalidateToken()
                } else if (TokenManager.isRefreshRequested()) {
                    LogUtils.writeLog(
                        "Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                    )
                } else {
                    // a 401 for a request sent with an older token is ignored
                    val taskToken = e.response()?.raw()?.request?.header("Authorization")
                        ?.removePrefix("Bearer ")
                    // The header value minus its "Bearer " prefix is compared with the current
                    // token. A request with no Authorization header gives null here and goes
                    // through the same comparison.
                    if (taskToken != TokenManager.getCurrentToken()) {
                        LogUtils.writeLog(
                            "Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                        )
                    } else {
                        TokenManager.invalidateToken()
                    }
                }
            }
            // When this stays null, for example when the exception is not an HttpException, the
            // log falls back to TidInterceptor.getLastTid().
            xid = e.response()?.headers()?.get("x-tid")
            httpErr = e.response()?.errorBody()?.source()?.use { source ->
                val maxBytes = 8 * 1024L
                // For example, a length of 20000 asks for 8192 bytes, 300 asks for 300, and -1
                // asks for 8192. One read can return fewer bytes than asked, so the text may be
                // shorter.
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                val buffer = Buffer()
                // contentLength is -1 when the length is unknown
                source.read(buffer, if (contentLength < 0) maxBytes else minOf(maxBytes, contentLength))
                buffer.readUtf8()
            }
        }
        val apiException: ApiException = ApiException.from(e)
        val errorResponse: BaseModel<CurrentShiftInfoModel> = apiException.toResponse()
        // Phase 1 marks a thrown failure. Phase 0 is the offline notice and phase 2 is a nonzero
        // code in a received response.
        val log = mapOf<String, Any?>(
            "phase" to 1,
            "exception" to e::class.java.simpleName,
            "e.code" to if (e is HttpException) e.code() else "",
            "code" to errorResponse.code,
            "msg" to errorResponse.msg,
            "httpMsg" to httpErr,
            "type" to apiException.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: TidInterceptor.getLastTid()),
            "stackTrace" to stackTrace
        )
        LogUtils.writeLog("apiError", log, force = true)
        return errorResponse
    }
    // Code 0 is treated as success. Other codes are logged but still handed back, so the caller
    // decides what to do.
    if (result.code != 0) {
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to result.code,
                "msg" to result.msg,
                "reason" to result.reason,
                "data" to result.data,
                "xid" to (result.xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
    }
    return result
}
