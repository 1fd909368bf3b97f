/*
 * Sends print-task status parameters to the sync API when the network is connected, passes any
 * non-cancellation failure with the stack trace to handleApiError, and logs responses whose code
 * is non-zero.
 */
package com.fensaren.data.printer.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.project_common.model.BaseModel
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

suspend fun PrinterRepository.syncPrintTaskStatusErrorHandler(
    stackTrace: String,
    params: Map<String, Any>
): BaseModel<Map<String, Any>> {
    return try {
        if (NetworkUtils.isConnected()) {
            printerApi.syncPrintTaskStatus(params)
        } else {
            LogUtils.writeLog(
                tag = "apiError",
                data = mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                force = true
            )
            // The offline case throws so the catch below handles it the same way as a failed
            // request.
            throw UnknownHostException("Network disconnect")
        }
    } catch (e: Throwable) {
        // Cancellation must propagate so the calling coroutine actually stops.
        if (e is CancellationException) throw e
        // This return bypasses apply, so only a real API response can trigger the phase 2 log.
        return handleApiError(e, stackTrace)
    }.apply { 
        if (code != 0) {
            LogUtils.writeLog(
                tag = "apiError",
                data = mapOf(
                    "phase" to 2,
                    "code" to code,
                    "msg" to msg,
                    "reason" to reason,
                    "data" to data,
                    "xid" to (xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stackTrace
                ),
                force = true
            )
        }
    }
}
