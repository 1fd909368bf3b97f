/*
 * Fetches the coupon visit count and always returns a BaseModel<CountModel> instead of throwing,
 * except on coroutine cancellation. A disconnected network is logged as phase 0 and surfaced as
 * UnknownHostException, so it takes the same path as other thrown errors into handleApiError
 * (phase 1). A response that arrives with a nonzero code is logged as phase 2 and returned as is.
 */
package com.fensaren.data.crm.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.crm.model.CountModel
import com.fensaren.project_common.model.BaseModel
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun CRMRepository.getVisitCountHandled(
    stackTrace: String,
    params: Map<String, Any?>
): BaseModel<CountModel> {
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
        // Generic types are erased at runtime, so this cast is not checked, and entries with null
        // values are passed on unchanged.
        crmApi.countCouponVisits(params as Map<String, Any>)
    } catch (e: Throwable) {
        // Cancellation must keep propagating, so it is the one error not turned into a model.
        if (e is CancellationException) throw e
        return handleApiError<CountModel>(e, stackTrace)
    }
    // A nonzero code is logged with the model's xid, or the interceptor's last tid when that is
    // null, but the model is still returned.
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
