/*
 * Calls the add-delivery-address endpoint and always returns a BaseModel instead of throwing,
 * except on coroutine cancellation. When the network is down it logs phase 0 and throws
 * UnknownHostException, so that case goes through the same catch as a real failure. Any other
 * thrown error is turned into a model by handleApiError, which logs phase 1. A response that
 * arrives but carries a nonzero code is logged as phase 2 and still returned unchanged.
 */
package com.fensaren.data.crm.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.crm.model.AddCustomerDeliveryAddress
import com.fensaren.project_common.model.BaseModel
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun CRMRepository.addDeliveryAddressHandled(
    stackTrace: String,
    address: AddCustomerDeliveryAddress
): BaseModel<Any> {
    val model = try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace,
                ),
                force = true
            )
            // 构造UnknownHostException，交由handleApiError统一处理
            throw UnknownHostException("Network disconnect")
        }
        crmApi.addDeliveryAddress(address)
    } catch (e: Throwable) {
        // Rethrowing cancellation lets the coroutine stop normally; without it a cancelled call
        // would come back as an error model.
        if (e is CancellationException) throw e
        // This returns from the whole function, so the phase 2 check below never runs for thrown
        // errors.
        return handleApiError<Any>(e, stackTrace)
    }
    // Only code 0 counts as success; any other code is logged but not converted or thrown.
    if (model.code != 0) {
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to model.code,
                "msg" to model.msg,
                "reason" to model.reason,
                "data" to model.data,
                "xid" to (model.xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
    }
    return model
}
