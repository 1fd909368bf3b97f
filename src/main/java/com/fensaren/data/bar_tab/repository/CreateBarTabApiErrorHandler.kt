/*
 * Runs `createBarTab` with a connectivity check, error conversion and logging. Thrown failures are
 * converted by `handleApiError` (phase 1), an offline device is logged as phase 0, and a business
 * code other than 0 is logged as phase 2. The result is a `BaseModel` in every case, so failures
 * never escape as exceptions except cancellation.
 */
package com.fensaren.data.bar_tab.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.bar_tab.model.CreateBarTabResp
import com.fensaren.project_common.model.BaseModel
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

/**
 * 网络校验 + API 调用 + 错误转换
 * 用于 createBarTab 接口，包含日志上报
 */
internal suspend fun BarTabRepository.createBarTabWithErrorHandler(
    stackTrace: String,
    params: Map<String, Any>
): BaseModel<CreateBarTabResp> {
    val response = try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                force = true
            )
            // Throwing here sends the offline case through the same catch, so `handleApiError`
            // converts it like a real host-lookup failure.
            throw UnknownHostException("Network disconnect")
        }
        val api = barTabApi
        api.createBarTab(params)
    } catch (e: Throwable) {
        // Rethrowing keeps coroutine cancellation from being turned into an error model.
        if (e is CancellationException) throw e
        return handleApiError(e, stackTrace)
    }
    // 业务错误检查（code != 0）
    if (response.code != 0) {
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to (response.xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to stackTrace
            ),
            force = true
        )
    }
    // A non-zero code is only logged, so the caller must still inspect `code`.
    return response
}
