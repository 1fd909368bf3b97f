/*
 * Sends a shop base-info update and returns a BaseModel<ShopModel> unless the coroutine is
 * cancelled. It follows the same three logging phases as the operate-setting updater: the offline
 * check, exceptions converted by the shared internalHandleUpdateError, and a non-zero code that is
 * logged but passed through.
 */
package com.fensaren.data.shop.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.shop.model.ShopModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.Response
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun updateShopNameErrorHandler(
    repository: ShopRepository,
    stackTrace: String,
    params: MutableMap<String, Any>
): BaseModel<ShopModel> {
    val data = try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.writeLog(
                "apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                force = true
            )
            throw UnknownHostException("Network disconnect")
        }
        repository.shopApi.updateShopBaseInfo(params)
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        // The shared handler applies the same 401 token-invalidation rules to this call.
        return internalHandleUpdateError(e, stackTrace)
    }
    if (data.code != 0) {
        LogUtils.writeLog(
            "apiError", mapOf(
                "phase" to 2, "code" to data.code, "msg" to data.msg, "reason" to data.reason, "data" to data.data,
                "xid" to (data.xid ?: TidInterceptor.getLastTid()), "stackTrace" to stackTrace
            ), force = true
        )
    }
    return data
}
