/*
 * Calls updateEnterTips and, except for coroutine cancellation, reports every failure as a
 * returned BaseModel instead of throwing. When the device is offline it logs phase 0 and throws
 * UnknownHostException into its own catch, so offline and real network errors both go through
 * handleApiError, which logs phase 1. A response that arrives with a non-zero code is logged at
 * phase 2 and still returned unchanged.
 */
package com.fensaren.data.change_schedule.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import retrofit2.Response
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun updateEnterTipsWithErrorHandling(
    repository: ChangeScheduleRepository,
    stackTrace: String,
    params: Map<String, Any?>
): BaseModel<Any> {

    val result = try {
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
        repository.api.updateEnterTips(params as Map<String, Any>)
    } catch (e: Throwable) {
        // Cancellation is rethrown so the calling coroutine stops instead of receiving an error
        // model.
        if (e is CancellationException) throw e
        // Returning here skips the phase 2 check, which only looks at responses that actually
        // arrived.
        return handleApiError(e, stackTrace)
    }
    // Only code 0 counts as success.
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
                "stackTrace" to stackTrace,
            ),
            force = true
        )
    }
    return result
}
