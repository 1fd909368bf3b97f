/*
 * Calls the receipt-setting API for a shop only when the network is connected, hands any failure
 * except cancellation to handleApiError, and logs non-zero response codes.
 */
package com.fensaren.data.printer.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.printer.model.ReceiptTemplateModel
import com.fensaren.project_common.model.BaseModel
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

suspend fun PrinterRepository.queryReceiptSettingErrorHandler(
    stackTrace: String,
    shopId: String
): BaseModel<ReceiptTemplateModel> {
    return try {
        if (NetworkUtils.isConnected()) {
            printerApi.queryReceiptSetting(shopId)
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
            // Throwing sends the offline case through the catch below, so it reaches
            // handleApiError like a real request failure.
            throw UnknownHostException("Network disconnect")
        }
    } catch (e: Throwable) {
        // Rethrown so coroutine cancellation propagates instead of becoming an error model.
        if (e is CancellationException) throw e
        // Returning here skips the apply block, so phase 2 logging covers only responses from
        // printerApi.
        return handleApiError(e, stackTrace)
    }.apply { 
        // Phase 2 log; xid falls back to TidInterceptor.getLastTid() when the response has none.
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
