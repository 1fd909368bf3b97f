/*
 * Queries attendance status for one shop, supplier and user, and turns every result except
 * cancellation into a BaseModel. After a connectivity check, the three ids go to the API as one
 * parameter map. A reply with a nonzero code is logged with phase 2 and returned as is. A thrown
 * error may first invalidate the token on a 401. It is then converted into an error response
 * through ApiException and logged with phase 1, with up to 8192 bytes of the HTTP error body.
 */
package com.fensaren.data.change_schedule.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.change_schedule.model.AttendanceStatusModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Extension function providing error handling for queryAttendanceStatus API calls.
 */
suspend fun ChangeScheduleRepository.getAttendanceStatusWithErrorHandling(
    stackTrace: String,
    shopId: String,
    supplierId: String,
    userId: String
): BaseModel<AttendanceStatusModel> {
    // Every outcome except cancellation comes back as a BaseModel. Failures, including the disconnect case, become an
    // error response in the catch block, so callers never need to catch.
    return try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError", mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ), force = true
            )
            // Being offline writes the phase 0 entry here. The catch block then adds a phase 1
            // entry and builds the returned error response.
            throw UnknownHostException("Network disconnect")
        }

        // The ids are passed through unchanged under snake_case keys, and blank values are not
        // filtered.
        val params = mapOf(
            "shop_id" to shopId,
            "supplier_id" to supplierId,
            "user_id" to userId
        )

        val result = api.queryAttendanceStatus(params)

        // A nonzero code is logged, including the payload and an xid that falls back to
        // TidInterceptor's last tid. The reply is still returned to the caller.
        if (result.code != 0) {
            LogUtils.writeLog(
                "apiError", mapOf(
                    "phase" to 2,
                    "code" to result.code,
                    "msg" to result.msg,
                    "reason" to result.reason,
                    "data" to result.data,
                    "xid" to (result.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ), force = true
            )
        }

        result
    } catch (e: Throwable) {
        // Cancellation has to escape so the coroutine stops instead of receiving an error model.
        if (e is CancellationException) throw e
        if (e is HttpException && e.code() == 401) {
            // The token is invalidated on a 401 with no recent refresh. After a recent refresh, it
            // is kept when a refresh is requested or when the request's token no longer matches
            // the current one, and invalidated only when they match.
            val isTokenRecentlyRefreshed = TokenManager.isRecentlyRefreshed()
            if (isTokenRecentlyRefreshed) {
                if (TokenManager.isRefreshRequested()) {
                    LogUtils.writeLog(
                        "Exception",
                        mapOf(
                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace
                        )
                    )
                } else {
                    //从发出请求时，auth没有被修改，从这里重新获取auth判定是老请求
                    val responseAuth = e.response()?.raw()?.request?.header("Authorization")
                    val responseToken = responseAuth?.removePrefix("Bearer ")
                    val nowToken = TokenManager.getCurrentToken()
                    // Example: the request was sent with token A and a refresh then stored B. A
                    // differs from B, so the 401 came from a stale request and the token is kept.
                    if (responseToken != nowToken) {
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
            } else {
                TokenManager.invalidateToken()
            }
        }

        val tid = if (e is HttpException) e.response()?.headers()?.get("x-tid") else null
        var responseBody: String? = null
        if (e is HttpException) {
            // use closes the error body source after a single read of at most 8192 bytes. A length
            // of -1 means unknown and still allows 8192 bytes.
            e.response()?.errorBody()?.source()?.use { source ->
                val buffer = okio.Buffer()
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // An unknown length (-1) still reads up to the 8192-byte limit
                val bytesToRead = if (contentLength < 0) 8192L else minOf(8192L, contentLength)
                source.read(buffer, bytesToRead)
                responseBody = buffer.readUtf8()
            }
        }

        // The error response is typed for AttendanceStatusModel, so callers get the same return
        // type as on success. Its code and msg are the values written to the phase 1 log.
        val apiException = ApiException.from(e)
        val errorResponse = apiException.toResponse<AttendanceStatusModel>()

        LogUtils.writeLog(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to responseBody,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (tid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ), force = true
        )

        // This error response is what the caller receives. Beyond the logs, the only side effect
        // left by the failure is a possible token invalidation.
        errorResponse
    }
}
