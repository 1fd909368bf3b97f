/*
 * Calls the cloud-print temporary-code endpoint through repository.api and hands back its
 * BaseModel, turning every thrown error except cancellation into a model built by
 * handleTableApiError. Log entries go under "apiError", marked phase 0 for no network, 1 for
 * exceptions and 2 for a non-zero server code.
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

internal suspend fun cloudPrintTemporaryCodeCall(
    stackTrace: String,
    repository: TableRepository,
    params: Map<String, Any?>,
): BaseModel<Any> {
    val result = try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                force = true
            )
            // The catch below handles this exception too, so an offline device gets an error model
            // rather than an exception.
            throw UnknownHostException("Network disconnect")
        }
        repository.api.cloudPrintTemporaryCode(params)
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        return handleTableApiError(e, stackTrace)
    }
    // A non-zero code is still returned to the caller; it is only logged here, with
    // TidInterceptor's last tid used when the body has no xid.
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
