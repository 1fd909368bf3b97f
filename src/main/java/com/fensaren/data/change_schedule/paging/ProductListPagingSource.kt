/*
 * Serves product SKU statistics for one shift as numbered pages to the Paging library, fetching
 * each page through ShiftSettlementApi on the IO dispatcher. The caller sets request before
 * loading. load builds a query map from that request and the page key, then calls the API.
 * Failures and non-zero result codes are written to the log and turned into LoadResult.Error.
 * loadedCount is shared across every load of one instance and decides when paging ends.
 */
package com.fensaren.data.change_schedule.paging

import com.fensaren.project_common.model.BaseListModel
import java.net.UnknownHostException
import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.log.LogUtils
import app.log.TidInterceptor
import app.shiftsettlement.api.ShiftSettlementApi
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.change_schedule.model.DishesStatisticsRequestModel
import com.fensaren.data.change_schedule.model.ProductSkuModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.TokenManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

class ProductListPagingSource(private val api: ShiftSettlementApi) : PagingSource<Int, ProductSkuModel>() {

    /**
     * Running total of items received across all successful loads of this instance; nothing here
     * resets it, so a reused instance keeps counting from its previous value.
     */
    var loadedCount: Int = 0

    /**
     * Must be set before the first load; if it is null or its shiftId is null or empty, load
     * returns an error without calling the API.
     */
    var request: DishesStatisticsRequestModel? = null

    override fun getRefreshKey(state: PagingState<Int, ProductSkuModel>): Int? {
        // Returning null makes a refresh start again from a null key, which load treats as page 1.
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ProductSkuModel> {
        val page = params.key ?: 1
        val r = request

        if (r == null || r.shiftId.isNullOrEmpty()) {
            return LoadResult.Error(CommonApiException())
        }

        val map = mapOf(
            "shop_id" to r.shopId,
            "shift_id" to r.shiftId,
            "status" to r.status,
            "page_num" to page,
            "page_size" to r.pageSize
        )

        // Captured before switching to the IO dispatcher so each log entry points at the code that
        // requested the page.
        val stackTrace = LogUtils.callStack()
        val response = withContext(Dispatchers.IO) {
            val model = try {
                if (!NetworkUtils.isConnected()) {
                    LogUtils.writeLog(
                        "apiError",
                        mapOf(
                            "phase" to 0,
                            "msg" to "Network disconnect",
                            "stackTrace" to stackTrace
                        ),
                        force = true
                    )
                    // Thrown so that an offline device takes the same catch path as a failed call,
                    // giving both a phase 0 and a phase 1 log entry.
                    throw UnknownHostException("Network disconnect")
                }

                api.queryDishesStatistics(map)
            } catch (e: Throwable) {
                // Cancellation is rethrown so that a cancelled load stops instead of being
                // reported as an API error.
                if (e is CancellationException) throw e
                var xid: String? = null
                var body: String? = null
                if (e is HttpException) {
                    if (e.code() == 401) {
                        if (TokenManager.isRecentlyRefreshed()) {
                            // When both TokenManager checks are true, a 401 is only logged and the
                            // token is kept.
                            if (TokenManager.isRefreshRequested()) {
                                LogUtils.writeLog(
                                    "Exception",
                                    mapOf(
                                        "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                        "stackTrack" to stackTrace
                                    )
                                )
                            } else {
                                // If the request had no Authorization header this is null, which
                                // never equals a non-null current token, so the 401 is logged and
                                // ignored.
                                val tokenInHeader = e.response()?.raw()?.request
                                    ?.header("Authorization")
                                    ?.removePrefix("Bearer ")

                                if (tokenInHeader != TokenManager.getCurrentToken()) {
                                    LogUtils.writeLog(
                                        "Exception",
                                        mapOf(
                                            "msg" to "宽限期内收到旧请求的401，已忽略",
                                            "stackTrack" to stackTrace
                                        )
                                    )
                                } else {
                                    TokenManager.invalidateToken()
                                }
                            }
                        } else {
                            TokenManager.invalidateToken()
                        }
                    }

                    // May be null here; the log below then falls back to
                    // TidInterceptor.getLastTid().
                    xid = e.response()?.headers()?.get("x-tid")
                    body = e.response()?.errorBody()?.source()?.use { source ->
                        val buffer = Buffer()
                        val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                        // Caps the logged error body at 8192 bytes, for example a length of 300
                        // reads 300 bytes, 20000 reads 8192, and an unknown length of -1 reads up
                        // to 8192.
                        val limit = if (contentLength < 0L) 8192L else minOf(8192L, contentLength)
                        source.read(buffer, limit)
                        buffer.readUtf8()
                    }
                }
                val error = ApiException.from(e)
                // The exception is converted to the same model type as a real reply, so the code
                // check after withContext handles both cases alike.
                val response = error.toResponse<BaseListModel<ProductSkuModel>>()
                LogUtils.writeLog(
                    "apiError",
                    mapOf(
                        "phase" to 1,
                        "exception" to e::class.java.simpleName,
                        "e.code" to if (e is HttpException) e.code() else "",
                        "code" to response.code,
                        "msg" to response.msg,
                        "httpMsg" to body,
                        "type" to error.type.name,
                        "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                        "xid" to (xid ?: TidInterceptor.getLastTid()),
                        "stackTrace" to stackTrace
                    ),
                    force = true
                )
                // Returning here skips the phase 2 log, because this failure was already logged as
                // phase 1.
                return@withContext response
            }

            // Only responses that arrived from the server are logged here; failures were logged above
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
            model
        }

        return if (response.code == 0) {
            val data = response.data
            val newItems = data?.items
            // Pages with null items add zero.
            loadedCount += newItems?.size ?: 0

            // Worked example with a total of 45 and 20 items per page: after page 1 the count is
            // 20 and nextKey is 2, after page 2 it is 40 and nextKey is 3, after page 3 it is 45
            // and nextKey is null. If data is null, the total counts as 0, so paging stops.
            LoadResult.Page(
                data = newItems ?: listOf(),
                prevKey = if (page == 1) null else page - 1,
                nextKey = if (loadedCount >= (data?.total ?: 0)) null else page + 1
            )
        } else {
            // The specific failure is only in the logs, and the pager receives a generic
            // CommonApiException.
            LoadResult.Error(CommonApiException())
        }
    }
}
