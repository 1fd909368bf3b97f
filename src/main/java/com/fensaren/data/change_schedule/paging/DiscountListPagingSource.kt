/*
 * Loads pages of per-shift order discount statistics for Paging 3 by calling the shift settlement
 * API on the IO dispatcher. Callers must set api and request before the first load. loadedCount
 * adds up item counts across loads and decides when the last page has been reached. Network
 * failures, HTTP failures and non-zero response codes are logged with a captured call stack and
 * then returned as LoadResult.Error. A 401 may invalidate the shared token in TokenManager,
 * depending on its refresh state.
 */
package com.fensaren.data.change_schedule.paging

import androidx.paging.PagingSource
import java.net.UnknownHostException
import androidx.paging.PagingState
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.change_schedule.model.DishesStatisticsRequestModel
import com.fensaren.data.change_schedule.model.ShiftOrderDiscountStatistics
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.TokenManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.LogUtils
import app.log.TidInterceptor
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import app.shiftsettlement.api.ShiftSettlementApi
import kotlin.coroutines.cancellation.CancellationException

class DiscountListPagingSource : PagingSource<Int, ShiftOrderDiscountStatistics>() {
    lateinit var api: ShiftSettlementApi
    var request: DishesStatisticsRequestModel? = null
    /**
     * Running total of the items received so far. Nothing in this class resets it, so an instance
     * reused after a refresh keeps counting from its earlier total.
     */
    var loadedCount = 0

    /**
     * Returning null makes a refresh restart from the initial key, which load treats as page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, ShiftOrderDiscountStatistics>): Int? = null

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ShiftOrderDiscountStatistics> {
        // A missing request or an empty shiftId fails the load without any network call.
        val request = request ?: return LoadResult.Error(CommonApiException())
        if (request.shiftId.isNullOrEmpty()) return LoadResult.Error(CommonApiException())

        val pageIndex = params.key ?: 1
        val queryParams: Map<String, Any> = mapOf(
            "shop_id" to request.shopId,
            "shift_id" to request.shiftId,
            "page_num" to pageIndex,
            "page_size" to request.pageSize
        )
        // Captured before switching to IO, so the logged stack shows the caller that started the
        // load.
        val stackTrace = LogUtils.callStack()
        val model = withContext(Dispatchers.IO) {
            try {
                if (!NetworkUtils.isConnected()) {
                    LogUtils.writeLog(
                        "apiError",
                        mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                        force = true
                    )
                    // Thrown inside the try so that it takes the same catch path as real network
                    // errors: ApiException.from and the phase 1 log.
                    throw UnknownHostException("Network disconnect")
                }
                api.queryOrderDiscountStatistics(queryParams)
            } catch (e: Throwable) {
                // Rethrown so that coroutine cancellation is not turned into an error response.
                if (e is CancellationException) throw e
                // For HTTP failures this is the x-tid response header. Otherwise it is null, and
                // the log falls back to TidInterceptor.getLastTid.
                val tid = (e as? HttpException)?.run {
                    if (code() == 401) {
                        // A 401 from an outdated request is ignored while a PIN login or the token grace period is active
                        if (TokenManager.isRecentlyRefreshed()) {
                            if (TokenManager.isRefreshRequested()) {
                                LogUtils.writeLog(
                                    "Exception",
                                    mapOf(
                                        "msg" to "PIN\u767b\u5f55\u8fdb\u884c\u4e2d\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                        "stackTrack" to stackTrace
                                    )
                                )
                            } else {
                                // The Bearer prefix is removed so the token actually sent can be
                                // compared with the current one. Within the grace period, only a
                                // 401 for the current token invalidates it.
                                val token = response()?.raw()?.request?.header("Authorization")
                                    ?.removePrefix("Bearer ")
                                if (token != TokenManager.getCurrentToken()) {
                                    LogUtils.writeLog(
                                        "Exception",
                                        mapOf(
                                            "msg" to "\u5bbd\u9650\u671f\u5185\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                            "stackTrack" to stackTrace
                                        )
                                    )
                                } else {
                                    TokenManager.invalidateToken()
                                }
                            }
                        } else {
                            // Outside the recent-refresh window, every 401 invalidates the token.
                            TokenManager.invalidateToken()
                        }
                    }
                    response()?.headers()?.get("x-tid")
                }
                val httpMsg = (e as? HttpException)?.response()?.errorBody()?.source()?.use {
                    val buffer = Buffer()
                    // At most 8192 bytes of the error body are read. For example, a length of
                    // 20000 reads 8192, 300 reads 300, and an unknown length of -1 reads up to
                    // 8192.
                    val byteCount = ((e as HttpException).response()?.errorBody()?.contentLength() ?: 0L)
                        .let { if (it < 0L) 8192L else it }.coerceAtMost(8192L)
                    it.read(buffer, byteCount)
                    buffer.readUtf8()
                }
                val apiException = ApiException.from(e)
                // The exception becomes a response model, so both the success and failure paths
                // reach the code check below.
                val response = apiException.toResponse<BaseListModel<ShiftOrderDiscountStatistics>>()
                LogUtils.writeLog(
                    "apiError", mapOf(
                        "phase" to 1,
                        "exception" to e.javaClass.simpleName,
                        "e.code" to ((e as? HttpException)?.code() ?: ""),
                        "code" to response.code,
                        "msg" to response.msg,
                        "httpMsg" to httpMsg,
                        "type" to apiException.type.name,
                        "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                        "xid" to (tid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTrace
                    ),
                    force = true
                )
                return@withContext response
            }.also {
                // This runs for both real responses and converted exceptions. A converted
                // exception whose code is non-zero is therefore logged a second time, as phase 2.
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
        return if (model.code == 0) {
            // The count is updated before it is compared with total.
            loadedCount += model.data?.items?.size ?: 0
            LoadResult.Page(
                data = model.data?.items ?: emptyList(),
                prevKey = if (pageIndex == 1) null else pageIndex.minus(1),
                nextKey = if (loadedCount >= (model.data?.total ?: 0)) null else pageIndex.plus(1)
            )
        } else {
            // Any non-zero code becomes a generic error. The server's message appears only in the
            // log.
            LoadResult.Error(CommonApiException())
        }
    }
}
