/*
 * Calls the top-up order endpoint with the same connectivity check, failure handling and logging
 * as the tag creation call. An offline state becomes an UnknownHostException that handleApiError
 * converts. Any non-cancellation error also yields a BaseModel, and a nonzero body code is logged
 * as phase 2.
 */
package com.fensaren.data.crm.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun CRMRepository.createTopUpOrderWithErrorHandling(params: Map<String, Any?>, stackTrace: String): BaseModel<Any> {
    val result = try {
        if (NetworkUtils.isConnected()) {
            crmApi.createTopUp(params as Map<String, Any>)
        } else {
            LogUtils.writeLog(
                "apiError", mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ), force = true
            )
            throw UnknownHostException("Network disconnect")
        }
    } catch (e: Throwable) {
        // Cancellation must propagate rather than become an error model, or the caller's coroutine
        // would keep running.
        if (e is CancellationException) throw e
        return handleApiError(e, stackTrace)
    }
    // The result is returned even when the code is nonzero; this branch only adds the log entry,
    // with xid falling back to the last recorded tid.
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
    return result
}
