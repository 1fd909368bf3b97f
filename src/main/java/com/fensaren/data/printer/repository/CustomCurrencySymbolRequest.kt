/*
 * Fetches a shop's custom currency symbol and, unless the coroutine is cancelled, always returns a
 * BaseModel. When the device is offline, the call is logged as phase 0 and throws
 * UnknownHostException. That exception is caught below and goes through handleApiError like any
 * other failure. A response whose code is nonzero is logged as phase 2 but returned unchanged.
 */
package com.fensaren.data.printer.repository

import com.blankj.utilcode.util.NetworkUtils
import java.net.UnknownHostException
import com.fensaren.data.printer.model.CustomCurrencySymbolModel
import com.fensaren.project_common.model.BaseModel
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun PrinterRepository.requestCustomCurrencySymbol(
  shopId: String,
  stackTrace: String,
): BaseModel<CustomCurrencySymbolModel> {
  return try {
    if (!NetworkUtils.isConnected()) {
      LogUtils.writeLog(
        "apiError",
        mapOf(
          "phase" to 0,
          "msg" to "Network disconnect",
          "stackTrace" to stackTrace,
        ),
        force = true,
      )
      throw UnknownHostException("Network disconnect")
    }
    val response = printerApi.getCustomCurrencySymbol(shopId)
    if (response.code != 0) {
      // The xid reported by the server is preferred; otherwise the interceptor's last tid is used.
      val xid = response.xid ?: TidInterceptor.getLastTid()
      LogUtils.writeLog(
        "apiError",
        mapOf(
          "phase" to 2,
          "code" to response.code,
          "msg" to response.msg,
          "reason" to response.reason,
          "data" to response.data,
          "xid" to xid,
          "stackTrace" to stackTrace,
        ),
        force = true,
      )
    }
    response
  } catch (e: Throwable) {
    // Cancellation is rethrown so it keeps propagating instead of becoming an error model.
    if (e is CancellationException) throw e
    handleApiError(e, stackTrace)
  }
}
