/*
 * Sends a delivery-address update to the CRM API and turns any failure into a returned BaseModel
 * rather than a thrown exception, except for coroutine cancellation. The offline check comes first
 * and is logged as phase 0. A non-zero response code is logged as phase 2 but still returned. Any
 * thrown error goes to handleApiError along with the caller's stack string.
 */
package com.fensaren.data.crm.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.crm.model.UpdateCustomerDeliveryAddress
import com.fensaren.project_common.model.BaseModel
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun CRMRepository.updateDeliveryAddressOrError(
    stack: String,
    address: UpdateCustomerDeliveryAddress
): BaseModel<Any> {
    try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                tag = "apiError", data = mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stack
                ), force = true
            )
            // Throwing here sends the offline case through the same catch and handleApiError path
            // as a real network failure.
            throw UnknownHostException("Network disconnect")
        }
        val result = crmApi.updateDeliveryAddress(address)
        // A non-zero code is only logged, not converted, so the caller still sees the server's
        // code and msg; xid falls back to TidInterceptor.getLastTid() when the response carries
        // none.
        if (result.code != 0) {
            LogUtils.writeLog(
                tag = "apiError", data = mapOf(
                    "phase" to 2,
                    "code" to result.code,
                    "msg" to result.msg,
                    "reason" to result.reason,
                    "data" to result.data,
                    "xid" to (result.xid ?: TidInterceptor.getLastTid()),
                    "stackTrace" to stack
                ), force = true
            )
        }
        return result
    } catch (e: Throwable) {
        // Cancellation is rethrown so the coroutine actually stops instead of receiving an error
        // model.
        if (e is CancellationException) throw e
        return e.handleApiError(stack)
    }
}
