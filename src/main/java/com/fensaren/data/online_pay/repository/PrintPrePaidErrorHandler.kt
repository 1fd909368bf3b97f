/*
 * Sends the print-prepaid request, choosing the phone or the regular endpoint by isPhone. It
 * returns a BaseModel rather than throwing, except on cancellation. Offline, it logs phase 0 and
 * throws into its own catch, and handleOnlinePayError turns that into an error result. A delivered
 * response with a nonzero code is logged as phase 2.
 */
package com.fensaren.data.online_pay.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun OnlinePayRepository.printPrePaidErrorHandler(
    stackTrace: String,
    isPhone: Boolean,
    params: Map<String, Any>
): BaseModel<PreCheckoutModel> {
    return try {
        if (NetworkUtils.isConnected()) {
            // Both endpoints take the same params and return the same model type. Only the API
            // called differs.
            if (isPhone) {
                onlinePayApi.phonePrintPrePaid(params)
            } else {
                onlinePayApi.printPrePaid(params)
            }
        } else {
            LogUtils.writeLog(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                force = true
            )
            // This is caught by the catch below, so callers never see it thrown.
            throw UnknownHostException("Network disconnect")
        }
    } catch (e: Throwable) {
        // Coroutine cancellation must propagate, so it is rethrown before any conversion.
        if (e is CancellationException) throw e
        // This return leaves the function directly, so the phase-2 logging in also runs only for
        // responses that arrived.
        return handleOnlinePayError(e, stackTrace)
    }.also {
        // Any code other than 0 is logged with its reason, its data and an xid, which falls back
        // to the last recorded tid.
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
                    "stackTrace" to stackTrace
                ),
                force = true
            )
        }
    }
}
