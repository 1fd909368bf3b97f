/*
 * Runs the pre-checkout request for OnlinePayRepository and returns a BaseModel instead of
 * throwing. Only coroutine cancellation escapes. Being offline is logged as phase 0 and turned
 * into an exception, so it follows the same handleOnlinePayError path as real failures. A response
 * that arrives but has a nonzero code is logged as phase 2.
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

internal suspend fun OnlinePayRepository.preCheckoutErrorHandler(
    stackTrace: String,
    params: Map<String, Any>
): BaseModel<PreCheckoutModel> {
    return try {
        if (NetworkUtils.isConnected()) {
            onlinePayApi.preCheckout(params)
        } else {
            LogUtils.writeLog(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                force = true
            )
            // This is thrown inside the try, so the catch below converts it into an error result.
            throw UnknownHostException("Network disconnect")
        }
    } catch (e: Throwable) {
        // Cancellation is rethrown so that the coroutine stops instead of getting an error
        // response.
        if (e is CancellationException) throw e
        // Returning here skips the also block, so failures already logged as phase 1 are not
        // logged again as phase 2.
        return handleOnlinePayError(e, stackTrace)
    }.also {
        // Code 0 counts as success and is not logged.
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
