/*
 * Runs the unpaid order count request off the caller's thread and returns its BaseModel.
 */
package com.fensaren.data.order.repository

import com.fensaren.data.order.model.SubOrderQuantityModel
import com.fensaren.project_common.model.BaseModel
import app.log.LogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun OrderRepository.unpaidQuantityAsync(shopId: String): BaseModel<SubOrderQuantityModel> {
    // Captured on the calling thread, before switching dispatcher
    val stackTrace = LogUtils.callStack()
    return withContext(Dispatchers.IO) {
        // The handler does its network and logging work on the IO dispatcher.
        getUnpaidOrderQuantityHandler(stackTrace, shopId)
    }
}
