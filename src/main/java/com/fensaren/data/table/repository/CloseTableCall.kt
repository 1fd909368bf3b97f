/*
 * Calls the close-table endpoint on repository.api and always returns a BaseModel rather than
 * throwing, except when the coroutine is cancelled. Problems are logged under "apiError" with a
 * phase: 0 when no network, phase 1 from handleTableApiError for anything thrown, and 2 when the
 * server replies with a non-zero code.
 */
package com.fensaren.data.table.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun closeTableCall(
    stackTrace: String,
    repository: TableRepository,
    params: Map<String, Any?>,
): BaseModel<Any> {
    val result = try {
        // Going offline is turned into an UnknownHostException so it ends in the same catch path
        // as a failed request.
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                force = true
            )
            throw UnknownHostException("Network disconnect")
        }
        repository.api.closeTable(params)
    } catch (e: Throwable) {
        // Cancellation is rethrown so the caller's coroutine still stops instead of receiving an
        // error model.
        if (e is CancellationException) throw e
        return handleTableApiError(e, stackTrace)
    }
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
